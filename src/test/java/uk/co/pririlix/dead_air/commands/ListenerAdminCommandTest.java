/*
 * Checks the /deadair listener admin commands. Each test boots its own server and closes it, then
 * reads chat and the player's persistent BroadcastProgress entry or their pending sites. The last
 * test stops and reloads the server to show that stage, the recorded relay and the hidden
 * frequency survive a restart.
 */
package uk.co.pririlix.dead_air.commands;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.broadcast.BroadcastProgress;
import uk.co.pririlix.dead_air.broadcast.PendingSites;

class ListenerAdminCommandTest {
    static BroadcastProgress.PlayerProgress progress(TestServer s) {
        return BroadcastProgress.get(s.server()).get(s.player().getUUID());
    }

    @Test
    void m1_progressPrintsStoryState() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener progress");
            assertTrue(s.saw("[chat] === Dead Air 3.0 progress: Dev ==="));
            assertTrue(s.saw("[chat] stage=0 (none) decoded=0"));
            assertTrue(s.saw("[chat] relaysFound=0 []"));
            assertTrue(s.saw(" hasT3=false canDecode=false"));
            assertTrue(s.saw("[chat] survivors=0"));
            assertTrue(s.saw("[chat] encounter=none"));
        }
    }

    @Test
    void m2_stageJumpRecordsARelayHere() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener stage 3");
            assertTrue(s.saw("[chat] Recorded your position as a found relay so Transmit works here."));
            assertTrue(s.saw("[chat] Stage set to 3 (first_survived)"));
            BroadcastProgress.PlayerProgress p = progress(s);
            // The stage jump records the block the player stands on at boot as a found relay.
            assertEquals(List.of(new BlockPos(0, 64, 0)), p.relaysFound);
            assertTrue(p.firstEncounterSurvived && p.bossModeUnlocked && !p.finalDefeated);
            s.run("/deadair listener stage 9");
            // The argument is capped at 4, so the command is rejected and the stage stays at 3.
            assertTrue(s.saw("[chat] Integer must not be more than 4, found 9"));
            assertEquals(3, p.stage);
        }
    }

    @Test
    void m3_broadcastCategorySendsTopEligible() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet3", "/deadair listener broadcast survivor");
            assertTrue(s.saw("[chat] [DISTRESS CALL]"));
            assertTrue(s.saw("[chat] Sent dead_air:"));
            assertFalse(s.saw("force_emergency_tune")); // only story and defense force the tune
            s.run("/deadair listener broadcast defense");
            assertTrue(s.saw("[chat] No DEFENSE broadcast can fire at this stage."));
        }
    }

    @Test
    void m4_broadcastByIdSkipsPrerequisites() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet3", "/deadair listener broadcast it_hears_you");
            assertTrue(s.saw("[chat] Forced dead_air:it_hears_you"));
            // Forcing it_hears_you moves the stage to 2 without the usual prerequisites.
            assertEquals(2, progress(s).stage);
            // Ids without a namespace get the dead_air: prefix, as the error shows.
            s.run("/deadair listener broadcast nonsense");
            assertTrue(s.saw("[chat] Unknown broadcast id: dead_air:nonsense"));
        }
    }

    @Test
    void m5_shortcutsForceSideEvents() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener convoy"); // no radio: forced past canTrigger
            assertTrue(s.saw("[chat] Forced dead_air:refugee_convoy"));
            // The forced convoy leaves a pending site of kind "convoy".
            assertEquals("convoy", PendingSites.forOwner(s.server(), s.player().getUUID()).get(0).kind);
            s.run("/deadair listener piratefm"); // no music pack installed
            assertTrue(s.saw("[chat] Cancelled dead_air:pirate_fm_interruption (event returned no lines"));
        }
    }

    @Test
    void m9_hiddenFrequencyIsFixedUntilSet() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener frequency", "/deadair listener frequency");
            List<String> lines = s.sent().stream().filter(l -> l.startsWith("[chat] Hidden frequency: ")).toList();
            // Two reads give the same value, so the frequency stays fixed until it is set.
            assertEquals(lines.get(0), lines.get(1));
            // Strips everything but digits and dots so the number parses.
            float f = Float.parseFloat(lines.get(0).replaceAll("[^0-9.]", ""));
            assertTrue(f >= 88.5f && f <= 108.5f, lines.get(0));
            s.run("/deadair listener frequency 101.3", "/deadair listener frequency 120");
            assertTrue(s.saw("[chat] Hidden frequency set to 101.3 MHz"));
            // The setter caps at 109.0, so 120 is rejected and 101.3 stays.
            assertTrue(s.saw("[chat] Float must not be more than 109.0, found 120.0"));
            assertEquals(101.3f, BroadcastProgress.get(s.server()).getHiddenFrequency(null));
        }
    }

    @Test
    void m14_resetForgetsStoryAndSites() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet3", "/deadair listener broadcast story", "/deadair listener reset");
            assertTrue(s.saw("[chat] Dead Air 3.0 progress reset for Dev"));
            assertEquals(0, progress(s).stage);
            assertTrue(PendingSites.forOwner(s.server(), s.player().getUUID()).isEmpty());
        }
    }

    @Test
    void restartKeepsStoryProgress() {
        // run returns the server, so steps chain, and restart returns the server to use
        // afterwards, which the finally block closes.
        TestServer s = TestServer.boot().run("/deadair listener stage 2", "/deadair listener frequency 101.3").restart();
        try {
            s.run("/deadair listener progress");
            assertTrue(s.saw("[chat] stage=2 (final_broadcast) decoded=0"));
            // The count is 1 because the stage jump recorded the player's position as a relay, as
            // m2 shows.
            assertTrue(s.saw("[chat] relaysFound=1 "));
            assertTrue(s.saw("[chat] hiddenFrequency=101.3 "));
        } finally {
            s.close();
        }
    }
}
