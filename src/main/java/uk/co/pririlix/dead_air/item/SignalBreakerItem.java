package uk.co.pririlix.dead_air.item;

/** The Signal Breaker: the one melee weapon that hurts the Listener (its hits become acoustic damage). */
public class SignalBreakerItem extends GeoRenderedItem {

    public SignalBreakerItem(Properties properties) {
        super(properties, "getSignalBreakerRenderer");
    }
}
