package uk.co.pririlix.dead_air.item;

/** Dimensional Relay: an item drawn with GeckoLib. */
public class DimensionalRelayItem extends GeoRenderedItem {

    public DimensionalRelayItem(Properties properties) {
        super(properties, "getDimensionalRelayRenderer");
    }
}
