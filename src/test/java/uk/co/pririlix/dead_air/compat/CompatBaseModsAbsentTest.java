/*
 * Boots a server with only Radio Towers loaded, places a radio panel and makes it the base once
 * for the whole class. The tests then check that setting the base adds no map waypoints or chunk
 * claims, and that a base attack skips the horde hook. Both tests read that one shared server and
 * its output, so they depend on the setup having run first.
 */
package uk.co.pririlix.dead_air.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.corosus.zombieawareness.ZAUtil;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import journeymap.client.JourneymapClient;
import org.junit.jupiter.api.*;
import uk.co.pririlix.dead_air.TestServer;
import xaero.common.XaeroMinimapSession;

/** Radio Towers only (for the base panel): the map, claim and raid modules stay out of B1 and B6. */
class CompatBaseModsAbsentTest {
    static TestServer s;

    @BeforeAll
    static void boot() {
        s = TestServer.boot("radiotowers");
        s.run("/setblock 2 64 0 radiotowers:radio_panel", "/deadair base set", "wait 2");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    @Test
    void b1_c5_c6_baseWithoutWaypointOrClaims() {
        assertTrue(s.saw("Base set at 2, 64, 0."));
        assertFalse(s.saw("compat_waypoint"));
        assertTrue(JourneymapClient.getInstance().getClientAPI().getAllWaypoints().isEmpty());
        assertTrue(XaeroMinimapSession.getCurrentSession().getWaypointsManager().getWaypoints().isEmpty());
        assertTrue(FTBChunksAPI.api().getManager().getAllClaimedChunks().isEmpty());
    }

    @Test
    void b6_c7_raidKeepsConfiguredSizeWithoutHordeMod() {
        s.run("/deadair listener baseattack");
        // Six is the unmodified raid size; with the horde mod loaded the same attack reports nine.
        assertTrue(s.saw("BASE UNDER ATTACK. 6 hostiles inbound."));
        assertTrue(ZAUtil.calls().isEmpty());
    }
}
