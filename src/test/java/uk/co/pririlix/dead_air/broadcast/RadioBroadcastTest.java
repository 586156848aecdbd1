/*
 * Checks when emergency broadcasts reach a player and what they carry, using the PlayerProgress
 * fields and the payloads, chat and sounds the TestServer records. Each test boots its own server.
 * Tests set progress fields such as nextBroadcastDay and storyQueued directly, so a broadcast is
 * due or not at a chosen moment. Tier two gets scrambled lines and tier three gets decoded ones.
 */
package uk.co.pririlix.dead_air.broadcast;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.client.EbHuntClient;
import uk.co.pririlix.dead_air.radio.RadioManager;
import uk.co.pririlix.dead_air.radio.StationRegistry;

class RadioBroadcastTest {
    /**
     * Returns the live progress record for the one test player, so writes to it change server
     * state.
     */
    static BroadcastProgress.PlayerProgress progress(TestServer s) {
        return BroadcastProgress.get(s.server()).get(s.player().getUUID());
    }

    /** As the radio GUI (another mod) tunes the carried radio. */
    static void tuneEb(TestServer s) {
        RadioManager.tuneToStation(s.player(), StationRegistry.getStation(StationRegistry.EMERGENCY_BROADCAST_ID));
    }

    @Test
    void r1_cadenceReachesT3ListenerThenWaitsDays() {
        try (TestServer s = TestServer.boot()) {
            s.run("wait 40");
            assertFalse(s.saw("broadcast_message"));
            s.run("/deadair listener givet3", "wait 40");
            assertTrue(s.saw("[payload] dead_air:broadcast_message"));
            long next = progress(s).nextBroadcastDay;
            assertTrue(next >= 1 && next <= 3, "next day " + next);
            s.clearSent();
            s.run("wait 80");
            assertFalse(s.saw("broadcast_message"));
        }
    }

    @Test
    void criticalStoryWinsAndQueuedStoryIgnoresTheSwitch() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet3", "/deadair listener stage 2", "wait 40");
            assertTrue(s.saw("[chat] [IT HEARS YOU]"));
            // Config is static and outlives this server, so the finally block restores it even
            // when an assertion fails.
            Config.broadcastsEnabled = false;
            try {
                progress(s).nextBroadcastDay = 0;
                s.clearSent();
                s.run("wait 40");
                assertFalse(s.saw("broadcast_message"));
                progress(s).storyQueued = true;
                s.run("wait 40");
                assertTrue(s.saw("[chat] [IT HEARS YOU]"));
                assertFalse(progress(s).storyQueued);
            } finally {
                Config.broadcastsEnabled = true;
            }
        }
    }

    @Test
    void r2_withoutDecoderLinesArriveScrambled() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet2", "/deadair listener broadcast story");
            assertTrue(s.saw("[chat] Sent dead_air:relay_transmission"));
            assertTrue(s.saw("[chat] ...the signal breaks into static."));
            assertFalse(s.saw("THE NETWORK IS DOWN"));
            assertFalse(s.saw("broadcast_decoded"));
            assertEquals(0, progress(s).decodedCount);
            s.run("/deadair listener givet3", "/deadair listener broadcast story");
            assertTrue(s.saw("[chat] THIS IS RELAY STATION KILO-SEVEN. THE NETWORK IS DOWN."));
            assertTrue(s.saw("[sound] dead_air:broadcast_decoded"));
            assertTrue(s.saw("[payload] dead_air:force_emergency_tune"));
            assertEquals(1, progress(s).decodedCount);
        }
    }

    @Test
    void r3_travellingListenerCatchesATransmission() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet3", "wait 40"); // the cadence goes first; then it waits days
            BroadcastProgress.PlayerProgress p = progress(s);
            s.clearSent();
            for (int i = 1; i < 100 && !s.saw("broadcast_message"); i++) {
                while (s.server().getTickCount() % 200 != 99) s.run("wait 1");
                p.nextBroadcastDay = 0; // due on a tick that only the explore check sees
                s.clearSent();
                // i % 2 * 100 gives x 100 for odd i and x 0 for even i, so each pass is a
                // 100-block move from the last.
                s.run("/tp " + i % 2 * 100 + " 64 0", "wait 1");
                // When nothing fired, the due day is pushed far off, so the ticks stepped through
                // to the next aligned tick cannot send one.
                if (!s.saw("broadcast_message")) p.nextBroadcastDay = 99;
            }
            assertTrue(s.saw("[payload] dead_air:broadcast_message"));
            // Once caught, the broadcast reschedules on the normal 1 to 3 day spread.
            assertTrue(p.nextBroadcastDay >= 1 && p.nextBroadcastDay <= 3);
        }
    }

    @Test
    void r4_proximityPromptThenTuneInjects() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet3", "/deadair listener spawnrelay", "wait 40");
            assertTrue(s.saw("[payload] dead_air:eb_signal_prompt"));
            s.run("click Tune in");
            assertTrue(s.saw("[chat] [EMERGENCY PROXIMITY]"));
            assertTrue(s.saw("[chat] SIGNAL STRENGTH RISING. YOU ARE CLOSE."));
            assertTrue(RadioManager.isRadioTunedToStation(RadioManager.findListeningRadio(s.player()),
                    StationRegistry.EMERGENCY_BROADCAST_ID));
            assertEquals(1, progress(s).proximityInjected.size());
            s.clearSent();
            s.run("wait 80");
            assertFalse(s.saw("EMERGENCY PROXIMITY"));
        }
    }

    @Test
    void unansweredPromptCoolsDownButEbListenerIsPingedAtOnce() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet3", "/deadair listener spawnrelay", "wait 40");
            s.clearSent();
            s.run("wait 840");
            assertFalse(s.saw("eb_signal_prompt"));
            assertEquals(1, progress(s).proximityPromptCooldownUntil.size());
            tuneEb(s);
            s.run("wait 40");
            assertTrue(s.saw("[chat] [EMERGENCY PROXIMITY]"));
            assertFalse(s.saw("eb_signal_prompt"));
        }
    }

    @Test
    void r5_heldT3OnEbGetsHuntTarget() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet3", "/deadair listener broadcast story");
            tuneEb(s);
            s.clearSent();
            s.run("wait 10");
            assertTrue(s.saw("[payload] dead_air:eb_hunt_sync"));
            assertTrue(s.saw("[chat] ...relay static, louder now. It's close."));
            assertTrue(EbHuntClient.isActive());
            assertEquals(1, progress(s).huntVoPlayed.size());
            s.run("select 1", "wait 10"); // radio put away
            assertFalse(EbHuntClient.isActive());
        }
    }
}
