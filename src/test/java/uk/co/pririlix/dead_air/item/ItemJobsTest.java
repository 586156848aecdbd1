/*
 * Tests two usable items. The first is the decoder, which turns a T2 Field Radio held in the other
 * hand into a T3 on the same station. The second is the relay log, which records an entry when
 * used on a relay block. The items are obtained and used through scripted commands on a booted
 * test server.
 */
package uk.co.pririlix.dead_air.item;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.radio.RadioManager;
import uk.co.pririlix.dead_air.radio.StationRegistry;

class ItemJobsTest {

    @Test
    void i1_decoderUpgradesT2InOtherHandKeepingItsData() {
        try (TestServer s = TestServer.boot()) {
            // The decoder is used with nothing in the off hand, which only produces the hint.
            s.run("/deadair listener decode", "use");
            assertTrue(s.saw("[actionbar] Hold a Field Radio in your other hand."));
            ItemStack t2 = new ItemStack(DeadAirItems.RADIO_T2.get());
            // The T2 is tuned before it goes into the off hand, so the test can check the station
            // survives the upgrade.
            RadioManager.tuneToStation(s.player(), StationRegistry.getStation(StationRegistry.EMERGENCY_BROADCAST_ID), t2);
            s.player().setItemInHand(InteractionHand.OFF_HAND, t2);
            s.run("wait 1", "use");
            ItemStack t3 = s.player().getOffhandItem();
            assertTrue(t3.is(DeadAirItems.RADIO_T3.get()));
            assertEquals(StationRegistry.EMERGENCY_BROADCAST_ID, RadioManager.getTunedStationId(t3));
            assertTrue(s.player().getMainHandItem().isEmpty(), "decoder used up");
            assertTrue(s.saw("[actionbar] Radio upgraded. It decodes now."));
        }
    }

    @Test
    void i2_readTheRelayLogFromAnInvestigatedRelay() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener spawnrelay small");
            // The spawn command reports the block's position in its output. The pattern accepts
            // negative coordinates, and joining lines with newlines lets one search cover the
            // whole log.
            Matcher m = Pattern.compile("relay block at (-?\\d+), (-?\\d+), (-?\\d+)")
                    .matcher(String.join("\n", s.sent()));
            assertTrue(m.find());
            // Using the log on the relay block investigates it and records the first of three
            // entries.
            s.run("useon " + m.group(1) + " " + m.group(2) + " " + m.group(3), "wait 1");
            assertTrue(s.saw("Relay log recovered (1/3)."));
            s.clearSent();
            s.run("use");
            assertTrue(s.saw("[chat] RELAY LOG 1"));
            assertTrue(s.saw("[chat] Day 41. Towers keep catching a bell that isn't ours."));
            s.clearSent();
            // A freshly given log lands in slot 1 with no recorded entries, so reading it prints
            // the header but none of the entry's lines.
            s.run("/give @s dead_air:relay_log", "select 1", "use");
            assertTrue(s.saw("[chat] RELAY LOG 1"));
            assertFalse(s.saw("Day 41"), "a blank log has no lines");
        }
    }
}
