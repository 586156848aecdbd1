/*
 * Checks that a first Listener encounter ends when its only player dies, logs out or the server
 * stops, and that it removes its Listener and anchors. start launches the encounter, waits five
 * ticks and requires the radio to be jammed. It then returns the Listener found within 64 blocks
 * of the player. noAnchors checks the same radius for anchors.
 */
package uk.co.pririlix.dead_air.events;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.client.ListenerClientEffects;
import uk.co.pririlix.dead_air.encounter.ListenerEncounter;
import uk.co.pririlix.dead_air.entity.ListenerEntity;
import uk.co.pririlix.dead_air.entity.SignalAnchorEntity;

class ListenerEventsTest {

    private static ListenerEntity start(TestServer s) {
        s.run("/deadair listener start first", "wait 5");
        assertTrue(ListenerClientEffects.isJammed());
        return s.level().getEntitiesOfClass(ListenerEntity.class, s.player().getBoundingBox().inflate(64)).get(0);
    }

    private static boolean noAnchors(TestServer s) {
        return s.level().getEntitiesOfClass(SignalAnchorEntity.class, s.player().getBoundingBox().inflate(64)).isEmpty();
    }

    @Test
    void s13_dyingLeavesTheEncounterWhichFailsWhenEmpty() {
        try (TestServer s = TestServer.boot()) {
            ListenerEntity listener = start(s);
            s.clearSent();
            // With no target given, /kill kills the running player, who is the encounter's only
            // member.
            s.run("/kill");
            assertTrue(s.saw("[death] Dev died") && s.saw("[payload] dead_air:encounter_state"));
            assertTrue(s.saw("[chat] No one is left on the frequency."));
            // Failing the encounter also clears the client jam, the Listener, the anchors and the
            // encounter registry.
            assertFalse(ListenerClientEffects.isJammed());
            assertTrue(listener.isRemoved() && noAnchors(s) && ListenerEncounter.all().isEmpty());
            // A fresh start after the failure opens exactly one encounter, so nothing left over
            // from the failed one is still registered.
            s.run("/deadair listener start first");
            assertEquals(1, ListenerEncounter.all().size());
        }
    }

    @Test
    void s13_loggingOutEndsTheEncounter() {
        try (TestServer s = TestServer.boot()) {
            ListenerEntity listener = start(s);
            // Removing the player from the player list acts as the logout, and that alone ends the
            // encounter.
            s.server().getPlayerList().remove(s.player());
            assertTrue(listener.isRemoved() && ListenerEncounter.all().isEmpty());
        }
    }

    @Test
    void s14_serverStopAbortsEncountersAndRemovesTheirEntities() {
        TestServer s = TestServer.boot();
        ListenerEntity listener = start(s);
        // Read before the restart, because the check below is about the first server's output.
        List<String> sentBeforeStop = s.sent();
        try (TestServer again = s.restart()) {
            assertTrue(listener.isRemoved() && ListenerEncounter.all().isEmpty());
            // aborted at the stopping event, before the player's logout could fail it
            assertTrue(sentBeforeStop.stream().noneMatch(line -> line.contains("No one is left")));
            // The restarted world loads no Listener and no anchors, which shows the entities were
            // removed rather than saved.
            assertTrue(again.level().getEntitiesOfClass(ListenerEntity.class,
                    again.player().getBoundingBox().inflate(64)).isEmpty() && noAnchors(again));
        }
    }
}
