/*
 * Checks the listener give commands and the compat status report. Each test runs in its own
 * server, booted with the tacz mod loaded and a config that turns compatXaero off, and closed by
 * try-with-resources. The give test also fills the inventory to check that an item with no room is
 * dropped in the world.
 */
package uk.co.pririlix.dead_air.commands;

import static org.junit.jupiter.api.Assertions.*;


import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.item.DeadAirItems;

class GiveAndCompatCommandTest {

    static TestServer boot() throws Exception {
        return TestServer.withConfig("[compat]\ncompatXaero = false\n", "tacz");
    }

    @Test
    void m6_giveCommandsFillTheInventoryThenDrop() throws Exception {
        try (TestServer s = boot()) {
            s.run("/deadair listener givet2", "/deadair listener givet3", "/deadair listener decode",
                    "/deadair listener givebreaker", "/deadair listener components");
            // The give commands put nothing in chat.
            assertTrue(s.sent().stream().noneMatch(l -> l.startsWith("[chat]")));
            for (Item i : new Item[] {DeadAirItems.RADIO_T2.get(), DeadAirItems.RADIO_T3.get(),
                    DeadAirItems.SIGNAL_DECODER.get(), DeadAirItems.SIGNAL_BREAKER.get(),
                    DeadAirItems.COMPONENT_DISTORTION_CORE.get(), DeadAirItems.COMPONENT_ECHO_CRYSTAL.get()}) {
                assertTrue(s.player().getInventory().contains(new ItemStack(i)), i.toString());
            }
            // Thirty-six stacks fill the 36 main slots, so the next give has no room.
            for (int i = 0; i < 36; i++) s.run("/give @s minecraft:stone 64");
            s.run("/deadair listener givet3");
            // The radio that did not fit is dropped as exactly one item entity within 4 blocks of
            // the player.
            assertTrue(s.level().getEntitiesOfClass(ItemEntity.class, new AABB(s.player().blockPosition()).inflate(4),
                    e -> e.getItem().is(DeadAirItems.RADIO_T3.get())).size() == 1);
        }
    }

    @Test
    void m15_compatStatusListsModules() throws Exception {
        try (TestServer s = boot()) {
            s.run("/deadair compat status");
            assertTrue(s.saw("[chat] Dead Air soft-compat:"));
            assertTrue(s.saw("[chat]   tacz [tacz] loaded+on \u00e2\u20ac\u201d survivor equip/shoot + guns loot"));
            assertTrue(s.saw("[chat]   journeymap [journeymap] missing"));
            assertTrue(s.saw("[chat]   xaero [xaerominimap/xaeroworldmap] off"));
            // Eleven chat lines in all, counting the header line.
            assertEquals(11, s.sent().stream().filter(l -> l.startsWith("[chat] ")).count());
        }
    }
}
