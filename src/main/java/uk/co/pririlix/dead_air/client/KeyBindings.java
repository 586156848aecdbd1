package uk.co.pririlix.dead_air.client;

import net.minecraft.client.KeyMapping;

/** Dead Air's key mappings; registered on the mod bus by {@link DeadAirEntityRenderers}. */
public final class KeyBindings {

    /** Opens the party-orders action wheel. Default key: G (GLFW key code 71). */
    public static final KeyMapping PARTY_ORDERS =
            new KeyMapping("key.dead_air.party_orders", 71, "key.categories.dead_air");

    private KeyBindings() {}
}
