/*
 * Checks pending broadcast sites. A forced broadcast pins a site within a distance band of the
 * player, and teleporting within 60 blocks of it builds the structure or moves it. One server
 * serves the whole class with timed broadcasts off. Before each test the player moves a further
 * 5000 blocks along x and listener state is reset. Sites are read back from PendingSites by kind,
 * and tests write their fields directly to force drift, give-up, expiry and crowding cases.
 */
package uk.co.pririlix.dead_air.broadcast;

import static org.junit.jupiter.api.Assertions.*;


import org.junit.jupiter.api.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.block.BrokenRelayBlock;
import uk.co.pririlix.dead_air.block.DeadAirBlocks;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;

/** E1–E3, E7, E8: sites pinned by broadcasts, built when the player comes within 96 blocks. */
class EventSitesTest {
    static TestServer s;
    static int ox; // each test works around its own spot, far from the sites of the others

    @BeforeAll
    static void boot() throws Exception {
        // no broadcasts of their own: only the ones forced here create sites
        s = TestServer.withConfig("[broadcasts]\nbroadcastsEnabled = false\n");
        s.run("/deadair listener givet3");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    @BeforeEach
    void fresh() {
        home(5000);
        s.clearSent();
    }

    /**
     * Adds dx to the running offset, teleports there at z 0, then resets listener state. After two
     * tests ox is 10000, and home(2500) moves the player to 12500.
     */
    private static void home(int dx) {
        ox += dx;
        s.run("/tp " + ox + " 64 0", "/deadair listener reset");
    }

    /**
     * Returns the first pending site of this kind owned by the player, or null when there is none.
     * Tests keep reading the same object after approach and see placed and shifts change, and they
     * write to it to alter the stored site.
     */
    private static PendingSites.Site site(String kind) {
        return PendingSites.forOwner(s.server(), s.player().getUUID()).stream()
                .filter(x -> x.kind.equals(kind)).findFirst().orElse(null);
    }

    /**
     * Teleports 60 blocks east of the site centre, inside the 96-block build range, then waits 40
     * ticks so the site is built, moved or dropped.
     */
    private static void approach(PendingSites.Site site) {
        s.run("/tp " + (site.center.getX() + 60) + " 64 " + site.center.getZ(), "wait 40");
    }

    /**
     * Counts entities of the type in the block box at the spot, grown by r on every side.
     */
    private static <T extends Entity> int near(Class<T> type, BlockPos at, int r) {
        return s.level().getEntitiesOfClass(type, new AABB(at).inflate(r)).size();
    }

    /**
     * Scans a box r blocks out on x and z, from 2 below to 3 above the spot, and returns the first
     * chest found, or null.
     */
    private static ChestBlockEntity chest(BlockPos at, int r) {
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-r, -2, -r), at.offset(r, 3, r))) {
            if (s.level().getBlockEntity(p) instanceof ChestBlockEntity c) return c;
        }
        return null;
    }

    /**
     * The relay fix lands 300 to 700 blocks from the player, with 2 blocks of slack each way, and
     * is announced with its coordinates. It survives a server restart unbuilt, at the same centre.
     */
    @Test
    void e1_relayBroadcastPinsSiteInBandAndKeepsItOverRestart() {
        s.run("/deadair listener broadcast relay_transmission");
        PendingSites.Site r = site("relay");
        double d = Math.hypot(r.center.getX() - ox, r.center.getZ());
        assertTrue(d >= 298 && d <= 702, "relay distance " + d);
        assertFalse(r.placed);
        assertTrue(s.saw("[chat] Signal fix (relay): X " + r.center.getX() + " Z " + r.center.getZ() + "."));
        assertTrue(s.saw("[actionbar] Tune to the Emergency Broadcast to follow the signal."));
        BlockPos center = r.center;
        // The restarted server replaces the static one, so tier three is given again before the
        // test ends.
        s = s.restart();
        assertEquals(center, site("relay").center);
        assertFalse(site("relay").placed);
        s.run("/deadair listener givet3");
    }

    /**
     * After the broadcast and 40 ticks far away the camp is still unbuilt. After one approach it
     * is built, with one survivor within 6 blocks of its key position and a chest within 6 of its
     * centre.
     */
    @Test
    void e2_approachBuildsCampWithItsSurvivor() {
        s.run("/deadair listener broadcast distress_call", "wait 40");
        PendingSites.Site camp = site("camp");
        assertFalse(camp.placed, "far away: not built yet");
        approach(camp);
        assertTrue(camp.placed);
        assertEquals(1, near(SurvivorEntity.class, camp.keyPos, 6));
        assertNotNull(chest(camp.center, 6));
    }

    @Test
    void e2_blockedSiteDriftsLocksOrIsAbandoned() {
        s.run("/deadair listener broadcast distress_call");
        PendingSites.Site camp = site("camp");
        BlockPos first = camp.center;
        // a player's chest beside the spot: the site moves away, tells the player, then builds there
        s.run("/setblock " + first.getX() + " 64 " + (first.getZ() + 5) + " minecraft:chest");
        approach(camp);
        assertEquals(1, camp.shifts);
        assertFalse(camp.placed);
        assertNotEquals(first, camp.center);
        assertTrue(s.saw("[chat] The signal drifted. New fix: X " + camp.center.getX() + " Z " + camp.center.getZ()));
        approach(camp);
        assertTrue(camp.placed);
        assertTrue(s.saw("[chat] Signal locked: X " + camp.keyPos.getX() + " Z " + camp.keyPos.getZ()));
        // out of drifts: the site is given up
        home(2500);
        s.run("/deadair listener broadcast distress_call");
        camp = site("camp");
        // With the shift count already at 8, the next blocked approach gives the site up instead
        // of moving it.
        camp.shifts = 8;
        s.run("/setblock " + camp.center.getX() + " 64 " + (camp.center.getZ() + 5) + " minecraft:chest");
        approach(camp);
        assertNull(site("camp"));
        assertTrue(s.saw("[chat] Signal site abandoned."));
    }

    @Test
    void e2_unbuiltSideSitesExpireButRelaysStay() {
        long now = s.level().getDayTime();
        s.run("/deadair listener plane", "/deadair listener broadcast relay_transmission",
                "/time set " + (now + 4 * 24000), "wait 40");
        assertNotNull(site("crash"), "4 days: still pending");
        s.run("/time set " + (now + 5 * 24000), "wait 40");
        assertNull(site("crash"));
        assertTrue(s.saw("[chat] The signal went dead. Site lost."));
        assertNotNull(site("relay"));
    }

    @Test
    void e3_crowdedSiteDriftsAndTreesAreCleared() {
        s.run("/deadair listener plane", "/deadair listener broadcast relay_transmission");
        PendingSites.Site crash = site("crash");
        BlockPos at = crash.center;
        site("relay").center = at.offset(30, 0, 0); // a second site closer than ebSiteMinSeparation (64)
        approach(crash);
        assertEquals(1, crash.shifts);
        assertFalse(crash.placed);

        home(2500);
        s.run("/deadair listener broadcast distress_call");
        PendingSites.Site camp = site("camp");
        BlockPos tree = new BlockPos(camp.center.getX() + 3, 64, camp.center.getZ() - 3);
        for (int y = 64; y < 72; y++) {
            s.run("/setblock " + tree.getX() + " " + y + " " + tree.getZ() + " minecraft:oak_log");
        }
        approach(camp);
        assertTrue(camp.placed);
        // Logs at y 64 to 66 are not checked.
        for (int y = 67; y < 72; y++) {
            assertTrue(s.level().getBlockState(new BlockPos(tree.getX(), y, tree.getZ())).isAir(), "log left at y=" + y);
        }
    }

    @Test
    void e7_planeBroadcastBuildsWreckWithFlaggedLootChest() {
        s.run("/deadair listener plane");
        PendingSites.Site crash = site("crash");
        assertTrue(s.saw("[chat] [CRASH BEACON]"));
        assertTrue(s.saw("[chat] EMERGENCY LOCATOR. A SUPPLY PLANE NEVER MADE THE DROP."));
        assertTrue(s.saw("[chat] METAL AND SMOKE ON THE HORIZON. LOOT IF YOU DARE."));
        assertTrue(s.saw("[chat] CRASH FIX: X " + crash.center.getX() + "  Z " + crash.center.getZ() + "."));
        double d = Math.hypot(crash.center.getX() - ox, crash.center.getZ());
        assertTrue(d >= 178 && d <= 422, "crash distance " + d);
        approach(crash);
        assertTrue(crash.placed);
        assertTrue(CrashSitePlacer.hasVisibleWreck(s.level(), crash.keyPos));
        ChestBlockEntity loot = chest(crash.keyPos, 3);
        assertEquals("dead_air:chests/downed_plane", loot.getLootTable().location().toString());
        assertTrue(loot.getPersistentData().getBoolean("DeadAirCrashLoot"));
        int hostiles = near(Monster.class, crash.keyPos, 16);
        assertTrue(hostiles >= 2 && hostiles <= 4, "hostiles " + hostiles);
    }

    @Test
    void e8_relaySiteBuildsActiveBrokenRelayAndRetargets() {
        s.run("/deadair listener broadcast relay_transmission");
        PendingSites.Site relay = site("relay");
        approach(relay);
        assertTrue(relay.placed);
        var state = s.level().getBlockState(relay.keyPos);
        assertTrue(state.is(DeadAirBlocks.BROKEN_RELAY.get()));
        assertTrue(state.getValue(BrokenRelayBlock.ACTIVE));
        assertEquals(relay.keyPos, BroadcastProgress.get(s.server()).get(s.player().getUUID()).targetRelay);
        assertTrue(s.level().getBlockState(relay.keyPos.offset(3, 5, 0)).is(Blocks.LIGHTNING_ROD), "small mast");
    }
}
