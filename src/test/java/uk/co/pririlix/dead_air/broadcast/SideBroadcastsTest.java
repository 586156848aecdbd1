/*
 * Covers camp, auction, convoy and missing-recruit sites on one shared server with timed
 * broadcasts off. Before each test the player returns to 0 64 0 and listener state resets, but
 * earlier tests' sites stay. fix() checks the announced coordinates and distance band, then
 * follows the site until it is built. Survivors are spawned in place and sent SurvivorActionPacket
 * actions through DeadAirNet as the client would.
 */
package uk.co.pririlix.dead_air.broadcast;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.block.DeadAirBlocks;
import uk.co.pririlix.dead_air.entity.DeadAirEntities;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.SurvivorActionPacket;
import uk.co.pririlix.dead_air.survivor.AuctionBrokerEntity;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity.Profession;

/** E4–E6, V25: camp, auction and convoy sites, and the missing-recruit rescue. */
class SideBroadcastsTest {
    static TestServer s;

    @BeforeAll
    static void boot() throws Exception {
        s = TestServer.withConfig("[broadcasts]\nbroadcastsEnabled = false\n");
        s.run("/deadair listener givet3");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    @BeforeEach
    void fresh() {
        s.run("/tp 0 64 0", "/deadair listener reset");
        s.clearSent();
    }

    /**
     * Returns the first pending site of this kind for the player, or null, as the live object
     * whose placed flag tests watch.
     */
    private static PendingSites.Site site(String kind) {
        return PendingSites.forOwner(s.server(), s.player().getUUID()).stream()
                .filter(x -> x.kind.equals(kind)).findFirst().orElse(null);
    }

    /**
     * Lists entities of the type in the block box at the spot, grown by r on every side.
     */
    private static <T extends Entity> List<T> near(Class<T> type, BlockPos at, int r) {
        return s.level().getEntitiesOfClass(type, new AABB(at).inflate(r));
    }

    /**
     * Counts matching blocks r out on x and z, from 1 below to 2 above. For r 5 that is 11 × 11 ×
     * 4 = 484 cells.
     */
    private static int count(Block block, BlockPos at, int r) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-r, -1, -r), at.offset(r, 2, r))) {
            if (s.level().getBlockState(p).is(block)) n++;
        }
        return n;
    }

    /**
     * Asserts the chat line as the prefix plus "X n  Z m.", with two spaces between, and shows
     * every sent line on failure. The centre must lie within the band from the origin with 2
     * blocks of slack, and the site must still be unbuilt before up to 8 approaches, each 60
     * blocks east with a 40-tick wait.
     */
    private static void fix(String line, PendingSites.Site site, int min, int max) {
        assertTrue(s.saw("[chat] " + line + "X " + site.center.getX() + "  Z " + site.center.getZ() + "."), s.sent().toString());
        // Measured from the origin, because each test starts at 0 64 0.
        double d = Math.hypot(site.center.getX(), site.center.getZ());
        assertTrue(d >= min - 2 && d <= max + 2, "distance " + d);
        assertFalse(site.placed);
        for (int i = 0; i < 8 && !site.placed; i++) { // a fix next to an earlier test's site drifts: follow it
            s.run("/tp " + (site.center.getX() + 60) + " 64 " + site.center.getZ(), "wait 40");
        }
        assertTrue(site.placed);
    }

    /**
     * Spawns a survivor 1 east and 2 south of the player, randomises it, sets the profession, adds
     * it to the level and sends it action 0.
     */
    private static SurvivorEntity recruit(Profession p) {
        SurvivorEntity e = DeadAirEntities.SURVIVOR.get().create(s.level());
        e.moveTo(s.player().getX() + 1, 64, s.player().getZ() + 2, 0, 0);
        e.initRandom(s.level().random, null);
        e.setProfession(p);
        s.level().addFreshEntity(e);
        DeadAirNet.sendToServer(new SurvivorActionPacket(e.getId(), 0));
        return e;
    }

    @Test
    void e4_campCommandBuildsCampWithStrandedSurvivor() {
        s.run("/deadair listener camp");
        PendingSites.Site camp = site("camp");
        assertTrue(s.saw("[chat] Placed survivor camp at " + camp.center.toShortString()));
        assertTrue(camp.placed);
        BlockPos fire = new BlockPos(camp.center.getX(), 64, camp.center.getZ());
        assertTrue(s.level().getBlockState(fire).is(DeadAirBlocks.SIGNAL_FIREPIT.get()));
        assertTrue(count(DeadAirBlocks.SURVIVOR_TENT.get(), fire, 5) >= 2);
        assertTrue(count(DeadAirBlocks.FOLDING_CHAIR.get(), fire, 3) >= 1);
        ChestBlockEntity chest = (ChestBlockEntity) s.level().getBlockEntity(fire.offset(3, 0, 2));
        assertEquals("dead_air:chests/survivor_camp", chest.getLootTable().location().toString());
        SurvivorEntity lone = near(SurvivorEntity.class, camp.keyPos, 8).get(0);
        assertNull(lone.getOwnerUuid());
        assertEquals(0, lone.getSurvivorState());
    }

    @Test
    void e5_auctionBroadcastThenStallAndBroker() {
        s.run("/deadair listener auction");
        PendingSites.Site a = site("auction");
        assertTrue(s.saw("[chat] DEAD CHANNEL. SOMEONE IS SELLING SCRAP OFF THE GRID."));
        assertTrue(s.saw("[chat] THEY SAY THE STALL PACKS UP IN A FEW DAYS. BRING EMERALDS OR NOTES."));
        fix("AUCTION FIX: ", a, 120, 280);
        AuctionBrokerEntity b = near(AuctionBrokerEntity.class, a.keyPos, 8).get(0); // it may take the stall's chair (I4)
        assertTrue(b.getPersistentData().getBoolean("DeadAirAuctionTrader"));
        assertEquals(5, b.getOffers().size());
        assertEquals(1, count(DeadAirBlocks.SIGNAL_FIREPIT.get(), a.keyPos, 8));
        // the stall packs up after three days
        long day = s.level().getDayTime() / 24000L;
        // Starting on day 10, the clock is set to 289000, then to 313000. Each 100-tick wait lets
        // the check run at that time.
        s.run("/time set " + ((day + 2) * 24000 + 1000), "wait 100");
        assertTrue(b.isAlive());
        s.run("/time set " + ((day + 3) * 24000 + 1000), "wait 100");
        assertTrue(b.isRemoved());
    }

    @Test
    void e5_auctionWaitsForItsCooldownAndUnbuiltStall() {
        s.run("/deadair listener broadcast traders");
        assertTrue(s.saw("[chat] Sent dead_air:dead_channel_auction"));
        s.run("/deadair listener broadcast traders");
        assertTrue(s.saw("[chat] No TRADERS broadcast can fire at this stage."));
    }

    @Test
    void e6_convoyBroadcastThenSurvivors() {
        s.run("/deadair listener convoy");
        PendingSites.Site c = site("convoy");
        assertTrue(s.saw("[chat] MORE THAN ONE VOICE ON THIS CHANNEL."));
        assertTrue(s.saw("[chat] A CONVOY BROKE DOWN. TWO OR THREE STILL ANSWERING."));
        fix("CAMP FIX: ", c, 150, 350);
        List<SurvivorEntity> group = near(SurvivorEntity.class, c.keyPos, 6);
        assertTrue(group.size() >= 2 && group.size() <= 3, "survivors " + group.size());
        // recruiting one at the convoy earns eb/convoy
        SurvivorEntity one = group.get(0);
        s.run("/tp " + one.getX() + " 64 " + one.getZ());
        DeadAirNet.sendToServer(new SurvivorActionPacket(one.getId(), 0));
        assertTrue(s.saw("(dead_air:eb/convoy)"));
    }

    @Test
    void v25_missingRecruitBroadcastAndRescue() {
        SurvivorEntity pilot = recruit(Profession.PILOT);
        s.run("/deadair listener missing");
        assertTrue(s.saw("[chat] Cancelled dead_air:missing_recruit"), "pilots never go missing");
        SurvivorEntity e = recruit(Profession.MEDIC);
        DeadAirNet.sendToServer(new SurvivorActionPacket(e.getId(), 2));
        s.run("/deadair listener missing");
        PendingSites.Site m = site("missing");
        assertTrue(s.saw("[chat] [MISSING SIGNAL]"));
        assertTrue(s.saw("[chat] " + e.getIdentity().name.toUpperCase() + " HAS GONE QUIET ON THE ROSTER."));
        assertTrue(s.saw("[chat] LAST KNOWN PING BEFORE THE STATIC."));
        fix("SEARCH ", m, 80, 200);
        assertTrue(e.isMissing() && !pilot.isMissing());
        assertTrue(e.blockPosition().closerThan(m.keyPos, 6));
        assertEquals(e.getUUID(), BroadcastProgress.get(s.server()).get(s.player().getUUID()).missingSurvivorId);
        // found: Follow brings them back and clears the site
        s.run("/tp " + e.getX() + " 64 " + (e.getZ() + 2));
        DeadAirNet.sendToServer(new SurvivorActionPacket(e.getId(), 1));
        assertTrue(s.saw("[chat] Found " + e.getIdentity().name + "."));
        assertFalse(e.isMissing());
        assertNull(site("missing"));
        assertNull(BroadcastProgress.get(s.server()).get(s.player().getUUID()).missingSurvivorId);
    }
}
