/*
 * Checks that when radiotowers is not counted as loaded, placing its panel fails, base set finds
 * no panel to use, and no base is stored for the player.
 */
package uk.co.pririlix.dead_air.base;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import uk.co.pririlix.dead_air.TestServer;

class NoRadioTowersBaseTest {

    @Test
    void b1_withoutRadioTowersThereIsNoPanelSoNoBase() {
        try (TestServer s = TestServer.boot()) {
            s.run("/dead_air structures spawntower", "/setblock 0 64 1 radiotowers:radio_panel", "/deadair base set");
            assertTrue(s.saw("[chat] Radio Towers is not loaded: no radiotowers:radio_panel block."));
            assertEquals("[chat] Look at a radio panel to set your base.", s.sent().get(s.sent().size() - 1));
            assertNull(PlayerBaseManager.getBase(s.server(), s.player().getUUID()));
        }
    }
}
