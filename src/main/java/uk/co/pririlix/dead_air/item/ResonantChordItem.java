package uk.co.pririlix.dead_air.item;

/** Resonant Chord: loot from the defeated Listener, drawn with GeckoLib. */
public class ResonantChordItem extends GeoRenderedItem {

    public ResonantChordItem(Properties properties) {
        super(properties, "getResonantChordRenderer");
    }
}
