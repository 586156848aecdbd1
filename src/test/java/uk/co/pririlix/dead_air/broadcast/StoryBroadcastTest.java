/*
 * Follows the story chain. Story broadcasts point the player at relays, and using a relay gives
 * its log and records it. Three logs queue the hidden-frequency story, which moves the player to
 * stage 2. Each test boots its own server. relay() spawns a relay by command, parses its position
 * from the last sent message and uses it from one block above.
 */
package uk.co.pririlix.dead_air.broadcast;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.block.BrokenRelayBlock;
import uk.co.pririlix.dead_air.item.DeadAirItems;

class StoryBroadcastTest {
    /**
     * Returns the live progress record for the one test player.
     */
    static BroadcastProgress.PlayerProgress progress(TestServer s) {
        return BroadcastProgress.get(s.server()).get(s.player().getUUID());
    }

    /** Builds a relay near x (M7) and uses it; returns the relay block. */
    static BlockPos relay(TestServer s, int x) {
        s.run("/tp " + x + " 64 0", "/deadair listener spawnrelay");
        // Removes everything up to " at " and every comma from the last recorded message, leaving
        // "x y z". For example, "... at 12, 70, -4" becomes "12 70 -4".
        String at = s.sent().get(s.sent().size() - 1).replaceAll(".* at |,", "");
        String[] c = at.split(" ");
        BlockPos pos = new BlockPos(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
        s.run("/tp " + pos.getX() + " " + (pos.getY() + 1) + " " + pos.getZ(), "useon " + at); // within reach, as a player
        return pos;
    }

    @Test
    void s1_storySendsPlayerToTheNextRelay() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet3", "/deadair listener broadcast story");
            BlockPos t = progress(s).targetRelay;
            assertEquals(1, progress(s).stage);
            assertTrue(s.saw("[chat] OUR LAST RELAY LOG IS AT X " + t.getX() + "  Z " + t.getZ() + ". FIND IT."));
            List<PendingSites.Site> sites = PendingSites.forOwner(s.server(), s.player().getUUID());
            assertEquals("broken_relay/small", sites.get(0).template);
            double d = Math.sqrt(t.getX() * t.getX() + t.getZ() * t.getZ());
            assertTrue(d >= 299 && d <= 701, "distance " + d);
            relay(s, 0);
            s.run("/deadair listener broadcast story");
            t = progress(s).targetRelay;
            assertTrue(s.saw("[chat] SECOND RELAY: X " + t.getX() + "  Z " + t.getZ() + "."));
        }
    }

    @Test
    void s2_brokenRelayGivesItsLogOnce() {
        try (TestServer s = TestServer.boot()) {
            BlockPos at = relay(s, 0);
            assertTrue(s.saw("[chat] Relay log recovered (1/3)."));
            assertTrue(s.saw("[sound] dead_air:relay_ping"));
            assertTrue(s.player().getInventory().items.stream().anyMatch(i -> i.is(DeadAirItems.RELAY_LOG.get())));
            assertFalse(s.level().getBlockState(at).getValue(BrokenRelayBlock.ACTIVE));
            assertEquals(1, progress(s).stage);
            s.run("useon " + at.getX() + " " + at.getY() + " " + at.getZ());
            assertTrue(s.saw("[actionbar] You already have this relay's log."));
            assertEquals(List.of(at), progress(s).relaysFound);
        }
    }

    @Test
    void s3_allRelaysFoundRevealsTheHiddenFrequency() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet3", "/deadair listener frequency 101.3");
            relay(s, 0);
            relay(s, 60);
            relay(s, 120);
            assertTrue(s.saw("[chat] Every relay log recovered. Something listens on the hidden frequency."));
            assertTrue(progress(s).storyQueued);
            s.run("wait 40");
            assertTrue(s.saw("[chat] IT LISTENS ON 101.3 MHZ."));
            assertTrue(s.saw("(dead_air:story/it_hears_you)"));
            assertEquals(2, progress(s).stage);
        }
    }

    @Test
    void s12_afterFirstEncounterStoryHintsAtBreakerOnce() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet3", "/deadair listener stage 3", "/deadair listener broadcast story");
            assertTrue(s.saw("[chat] NOTHING WE MAKE CAN HURT IT. ONLY A BROKEN SIGNAL CAN."));
            assertTrue(progress(s).breakerHinted);
            s.run("/deadair listener broadcast story");
            assertTrue(s.saw("[chat] No STORY broadcast can fire at this stage."));
        }
    }
}
