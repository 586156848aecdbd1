/*
 * Tests advancement awarding by running console commands and calling the award method directly,
 * then reading the award lines sent to the player. One test checks that a broadcast awards its
 * advancements and that an unknown id sends nothing. The other sets a story stage and gives the
 * radio and breaker items, then restarts and expects all of them to be awarded at the next login.
 */
package uk.co.pririlix.dead_air.advancement;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import uk.co.pririlix.dead_air.TestServer;

class AdvancementJobsTest {

    @Test
    void adv1_broadcastAwardsUnknownIdSkipped() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet3", "/deadair listener broadcast story");
            assertTrue(s.saw("(dead_air:eb/first)"));
            assertTrue(s.saw("(dead_air:story/relay_broadcast)"));
            s.clearSent();
            // The sent lines were cleared just before, so any advancement line here could only
            // come from this call; an id with no advancement behind it must be skipped.
            DeadAirAdvancements.award(s.player(), DeadAirAdvancements.id("no/such"));
            assertFalse(s.saw("[advancement]"));
        }
    }

    @Test
    void adv2_loginCatchesUpStoryAndInventory() {
        TestServer s = TestServer.boot();
        try {
            s.run("/deadair listener stage 3", "/deadair listener givet3", "/deadair listener givebreaker");
            assertFalse(s.saw("[advancement]"));
            s = s.restart();
            for (String id : new String[] {"eb/first", "story/relay_found", "story/it_hears_you",
                    "story/summon", "hidden/wrong_number"}) {
                assertTrue(s.saw("(dead_air:" + id + ")"), id);
            }
            assertFalse(s.saw("story/all_relays"));
            // the items come back with the saved player, so the same login awards them
            assertTrue(s.saw("(dead_air:radio/get_t3)"));
            assertTrue(s.saw("(dead_air:story/breaker)"));
        } finally {
            s.close();
        }
    }
}
