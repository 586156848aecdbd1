/*
 * Tests setting, moving, clearing, reporting and keeping a base on a radio panel, with one server
 * shared by the whole class. Tests run in method-name order. Before each test the base is unset
 * and the player moves 1000 blocks further along x, so towers from earlier tests are out of reach.
 * Results are read from the last chat line, from the stored base and from the level's forced
 * chunks.
 */
package uk.co.pririlix.dead_air.base;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.TestServer;

/** B1–B5, B9: a base on a Radio Towers panel (no map or claim mods loaded). */
@TestMethodOrder(MethodOrderer.MethodName.class) // b1 first: it earns the one-time base advancement
class PlayerBaseTest {
    static final String NO_PANEL = "[chat] Look at a radio panel to set your base.";
    static final String MAP = "[chat] map: tacz=missing, journeymap=missing, xaero=missing, ftbchunks=missing";
    /**
     * Reassigned when b5 restarts the server, so later tests and the AfterAll close use the new
     * server.
     */
    static TestServer s;
    /**
     * Grows by 1000 before each test, so b1 runs at x 1000, b2 at 2000, and so on.
     */
    static int ox;

    @BeforeAll
    static void boot() {
        s = TestServer.boot("radiotowers");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    /** Each test starts with no base, standing at a fresh spot facing south. */
    @BeforeEach
    void fresh() {
        ox += 1000;
        s.run("/deadair base unset", "/tp " + ox + " 64 0");
        s.clearSent();
    }

    private static PlayerBaseStorage.Base base() {
        return PlayerBaseManager.getBase(s.server(), s.player().getUUID());
    }

    private static boolean forced(BlockPos p) {
        // Converts the panel's x and z to chunk coordinates by shifting right by 4 and looks them
        // up in the forced set. For example, x 1000 and z 1 give chunk (62, 0).
        return s.level().getForcedChunks().contains(ChunkPos.asLong(p.getX() >> 4, p.getZ() >> 4));
    }

    private static String last() {
        return s.sent().get(s.sent().size() - 1);
    }

    /** Builds a tower in front of the player and sets the base on its panel; returns the panel. */
    private static BlockPos towerBase() {
        // The tower is built with its panel at z 1, in front of a player standing at z 0, and base
        // set then picks up that panel.
        s.run("/dead_air structures spawntower", "/deadair base set");
        return base().panelPos;
    }

    @Test
    void b1_setBaseOnNearbyPanelForceLoadsAndMovesIt() {
        s.run("/deadair base set");
        assertEquals(NO_PANEL, last());
        assertNull(base());

        BlockPos panel = towerBase();
        assertEquals(new BlockPos(ox, 64, 1), panel);
        assertTrue(s.saw("[chat] Base set at " + ox + ", 64, 1. Signal range: 2000 blocks."));
        assertTrue(s.saw("[advancement] Home Base (dead_air:survivor/base)"));
        assertTrue(forced(panel));

        s.run("/tp " + ox + " 64 12", "/deadair base set");
        // From z 12 the panel at z 1 is 11 blocks away, which is outside the distance base set
        // searches.
        assertEquals(NO_PANEL, last(), "11 blocks away");
        s.run("/tp " + (ox + 500) + " 64 0");
        BlockPos moved = towerBase();
        assertEquals(new BlockPos(ox + 500, 64, 1), moved);
        assertTrue(forced(moved));
        // Setting a base somewhere new releases the forced chunk of the old panel.
        assertFalse(forced(panel), "the old base's chunk is released");
    }

    @Test
    void b2_unsetRemovesBaseAndItsForceLoad() {
        s.run("/deadair base unset");
        assertEquals("[chat] No base set.", last());
        BlockPos panel = towerBase();
        s.run("/deadair base unset");
        assertEquals("[chat] Base cleared.", last());
        assertNull(base());
        assertFalse(forced(panel));
    }

    @Test
    void b3_statusShowsBaseOrNoneAndModuleStates() {
        s.run("/deadair base status");
        assertTrue(s.saw("[chat] No base set."));
        assertTrue(last().startsWith(MAP), last());
        towerBase();
        s.clearSent();
        s.run("/deadair base status");
        assertEquals("[chat] Base: " + ox + ", 64, 1 in minecraft:overworld. Signal range: 2000 blocks.", s.sent().get(0));
        assertTrue(last().startsWith(MAP));
    }

    @Test
    void b4_basePanelRemovedDropsBase() {
        BlockPos panel = towerBase();
        // Waits 100 ticks with the panel still in place to show the base is kept, then waits again
        // after removing the panel.
        s.run("wait 100");
        assertNotNull(base(), "panel still there");
        s.run("/setblock " + panel.getX() + " 64 1 minecraft:air", "wait 100");
        assertNull(base());
        assertTrue(s.saw("[chat] Your base radio panel is gone. Base cleared."));
        assertFalse(forced(panel));
    }

    @Test
    void b5_restartReappliesBaseForceLoad() {
        BlockPos panel = towerBase();
        // Restart saves the world and boots a new server on the same folder, and the base and its
        // forced chunk must be restored.
        s = s.restart();
        assertEquals(panel, base().panelPos);
        assertTrue(forced(panel));
    }

    @Test
    void b9_rangeFromTowerStationElseConfigElse375() {
        towerBase();
        assertTrue(s.saw("Signal range: 2000 blocks."), "Emergency Broadcast tower");
        // a bare panel that belongs to no tower
        s.run("/setblock " + ox + " 64 30 radiotowers:radio_panel", "/tp " + ox + " 64 28", "/deadair base set");
        // A bare panel that belongs to no tower station falls back to 375 blocks when the config
        // range is at its default.
        assertEquals("[chat] Base set at " + ox + ", 64, 30. Signal range: 375 blocks.", last());
        try {
            // A config range of 500 is reported as it is, while 0 falls back to 375. The finally
            // block restores 375 so later tests see the default.
            Config.musicStationRange = 500;
            s.run("/deadair base status");
            assertTrue(s.saw("Signal range: 500 blocks."));
            Config.musicStationRange = 0;
            s.run("/deadair base status");
            // Read from the second-last line because status always ends with the module line.
            assertTrue(s.sent().get(s.sent().size() - 2).endsWith("Signal range: 375 blocks."));
        } finally {
            Config.musicStationRange = 375;
        }
    }
}
