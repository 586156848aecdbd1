/*
 * Checks the admin commands that build sites and towers on the spot. One server with radiotowers
 * serves the whole class and is closed once at the end. Before each test the player moves 1000
 * blocks further along X, listener progress is reset and the sent log is cleared, so earlier
 * builds and sites do not leak in. Tests parse the coordinates out of the last chat line and
 * compare them with the stored PendingSites entries, the placed blocks and the entities near the
 * key position.
 */
package uk.co.pririlix.dead_air.commands;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.block.DeadAirBlocks;
import uk.co.pririlix.dead_air.broadcast.BroadcastProgress;
import uk.co.pririlix.dead_air.broadcast.PendingSites;
import uk.co.pririlix.dead_air.radio.StationRegistry;
import uk.co.pririlix.dead_air.radio.TowerManager;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;

/** M7, M8, M20–M22: admin commands that build sites and towers on the spot. */
class StructuresCommandTest {
    static TestServer s;
    /**
     * Grows by 1000 before each test, so each test builds on its own strip whatever order the
     * tests run in.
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

    @BeforeEach
    void fresh() {
        ox += 1000;
        // Reset clears pending sites as well as story progress, as ListenerAdminCommandTest m14
        // shows.
        s.run("/tp " + ox + " 64 0", "/deadair listener reset");
        // Clearing means last and saw only see this test's output.
        s.clearSent();
    }

    private static List<PendingSites.Site> sites() {
        return PendingSites.forOwner(s.server(), s.player().getUUID());
    }

    private static BroadcastProgress.PlayerProgress progress() {
        return BroadcastProgress.get(s.server()).get(s.player().getUUID());
    }

    /**
     * Counts entities of the type within 8 blocks of the block's box.
     */
    private static <T extends Entity> int near(Class<T> type, BlockPos at) {
        return s.level().getEntitiesOfClass(type, new AABB(at).inflate(8)).size();
    }

    /**
     * Extracts the first "at x, y, z" triple from a chat line; for example "…at 1005, 64, -3 (…)"
     * gives BlockPos(1005, 64, -3). A line without one is left unchanged, so the parse throws.
     */
    private static BlockPos pos(String line) {
        String[] c = line.replaceAll(".* at (-?\\d+), (-?\\d+), (-?\\d+).*", "$1 $2 $3").split(" ");
        return new BlockPos(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
    }

    /**
     * Throws if nothing has been sent since the last clear.
     */
    private static String last() {
        return s.sent().get(s.sent().size() - 1);
    }

    @Test
    void m7_spawnrelayBuildsRelayNowAndTargetsIt() {
        s.run("/deadair listener spawnrelay medium");
        assertTrue(last().startsWith("[chat] Placed broken_relay/medium relay block at "), last());
        BlockPos relay = pos(last());
        assertTrue(s.level().getBlockState(relay).is(DeadAirBlocks.BROKEN_RELAY.get()));
        assertEquals(relay, progress().targetRelay);
        assertEquals(1, progress().stage);
        // The relay's loot chest sits 5 blocks east of the relay block and 1 block north.
        var chest = (ChestBlockEntity) s.level().getBlockEntity(relay.offset(5, 0, -1));
        assertEquals("dead_air:chests/broken_relay", chest.getLootTable().location().toString());

        s.run("/deadair listener spawnrelay huge");
        assertEquals("[chat] Variant must be small, medium or large.", last());
        // The rejected variant adds no site, so only the first relay is pending.
        assertEquals(1, sites().size());
        // Moves 500 blocks away and gives no variant, which falls back to small.
        s.run("/tp " + (ox + 500) + " 64 0", "/deadair listener spawnrelay");
        assertTrue(last().startsWith("[chat] Placed broken_relay/small relay block at "), "no relay found yet: small");
    }

    @Test
    void m8_campBuildsCampWithSurvivorNow() {
        s.run("/deadair listener camp");
        assertTrue(last().startsWith("[chat] Placed survivor camp at "), last());
        PendingSites.Site camp = sites().get(0);
        // The center in chat matches the stored site.
        assertEquals(camp.center, pos(last()));
        assertTrue(camp.placed);
        assertEquals(1, near(SurvivorEntity.class, camp.keyPos));
        // The firepit sits at y 64 under the camp center.
        assertTrue(s.level().getBlockState(new BlockPos(camp.center.getX(), 64, camp.center.getZ()))
                .is(DeadAirBlocks.SIGNAL_FIREPIT.get()));
    }

    @Test
    void m20_listShowsOnlyOwnSites() {
        s.run("/dead_air structures list");
        assertEquals("[chat] No pending EB sites. Casts fire any time of day; explore with T3 listening can discover.", last());
        s.run("/dead_air structures camp", "/dead_air structures list");
        PendingSites.Site camp = sites().get(0);
        assertTrue(s.saw("[chat] Your pending EB sites (listen on T3 tuned to EB for compass):"));
        assertEquals("[chat]   camp X=" + camp.center.getX() + " Z=" + camp.center.getZ() + " placed=true", last());
    }

    @Test
    void m21_structuresBuildsEachKindOnTheSpot() {
        s.run("/dead_air structures auction");
        PendingSites.Site a = sites().get(0);
        assertEquals("[chat] Placed auction (survivor_camp/auction) at " + a.center.toShortString()
                + " placed=true key=" + a.keyPos.toShortString(), last());
        assertEquals(1, near(WanderingTrader.class, a.keyPos));

        // Each kind is built 300 blocks further along X so the builds do not overlap.
        s.run("/tp " + (ox + 300) + " 64 0", "/dead_air structures convoy");
        PendingSites.Site c = sites().get(1);
        assertTrue(last().startsWith("[chat] Placed convoy (survivor_camp/convoy) at "));
        int survivors = near(SurvivorEntity.class, c.keyPos);
        // A convoy spawns two or three survivors.
        assertTrue(survivors >= 2 && survivors <= 3, "convoy survivors " + survivors);

        s.run("/tp " + (ox + 600) + " 64 0", "/dead_air structures crash");
        assertTrue(last().startsWith("[chat] Placed crash (procedural_crash) at ") && sites().get(2).placed, last());

        s.run("/dead_air structures relay huge");
        assertEquals("[chat] Variant must be small, medium or large.", last());
        s.run("/tp " + (ox + 900) + " 64 0", "/dead_air structures relay large");
        BlockPos relay = pos(last());
        assertTrue(s.level().getBlockState(relay).is(DeadAirBlocks.BROKEN_RELAY.get()));
        assertEquals(relay, progress().targetRelay);
    }

    @Test
    void m22_spawntowerBuildsMastAndPanelCarryingEmergency() {
        s.run("/dead_air structures spawntower");
        // After the player is moved to (ox, 64, 0), the tower is placed at z 2 and its panel at z
        // 1.
        BlockPos panel = new BlockPos(ox, 64, 1);
        assertEquals("[chat] Spawned radio tower at " + ox + ", 64, 2 (panel " + ox + ", 64, 1)", last());
        assertEquals("radiotowers:radio_panel", BuiltInRegistries.BLOCK.getKey(s.level().getBlockState(panel).getBlock()).toString());
        // A lightning rod sits 5 blocks above the panel and 1 block further along Z, over the
        // tower.
        assertTrue(s.level().getBlockState(panel.offset(0, 5, 1)).is(Blocks.LIGHTNING_ROD));
        // With no station argument the tower carries the emergency broadcast.
        assertEquals(StationRegistry.EMERGENCY_BROADCAST_ID,
                TowerManager.findTowerForPanel(s.level(), panel).getStation().getId());

        s.run("/dead_air structures spawntower foo:bar");
        assertEquals("[chat] Unknown station: foo:bar", last());
    }
}
