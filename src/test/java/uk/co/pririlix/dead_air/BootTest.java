/*
 * Checks that booting a server with a config file makes the loader run the mod: the mod is listed
 * as loaded, a registered item exists, a key set in the file is read, and a key the file leaves
 * out keeps its default.
 */
package uk.co.pririlix.dead_air;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

class BootTest {

    @Test
    void loaderConstructsTheModAndLoadsItsConfig() {
        try (TestServer s = TestServer.withConfig("[survivors]\nmaxPartySize = 6\n")) {
            assertTrue(ModList.get().isLoaded("dead_air"));
            // the constructor registered the mod's registers on the mod bus
            assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse("dead_air:signal_breaker")));
            assertEquals(6, Config.maxPartySize);
            // default where the file is silent
            assertEquals(375, Config.musicStationRange);
        }
    }
}
