/*
 * Runs a base raid from alarm to release. Each test boots a server with timed broadcasts off and
 * the radiotowers option, gives tier three, spawns a tower and sets the base at the player.
 * Raiders are found by the DeadAirBaseAttack persistent-data flag within 600 blocks of the panel.
 * A wave ends when its raiders are killed or discarded, after which the periodic check reports the
 * base secure and puts DEFEND survivors back to NONE. The static server is rebuilt before and
 * closed after every test.
 */
package uk.co.pririlix.dead_air.broadcast;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.*;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.entity.DeadAirEntities;
import uk.co.pririlix.dead_air.survivor.SurvivorDuty;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;

/** B6–B8: a raid on the base, its tracking, and the release of the defenders. */
class BaseAttackTest {
    static TestServer s;
    /**
     * The base position named in the "BASE AT X 0  Z 1" line, and the centre of every entity
     * search here.
     */
    static final BlockPos PANEL = new BlockPos(0, 64, 1);

    @BeforeEach
    void boot() throws Exception {
        s = TestServer.withConfig("[broadcasts]\nbroadcastsEnabled = false\n", "radiotowers");
        s.run("/deadair listener givet3", "/dead_air structures spawntower", "/deadair base set");
    }

    @AfterEach
    void stop() {
        s.close();
    }

    /**
     * Matches every Mob in a box reaching 600 blocks from the panel whose persistent data carries
     * the raid flag. Mobs without the flag are ignored.
     */
    private static List<Mob> raiders() {
        return s.level().getEntitiesOfClass(Mob.class, new AABB(PANEL).inflate(600),
                m -> m.getPersistentData().getBoolean("DeadAirBaseAttack"));
    }

    /**
     * Spawns a survivor at the base by command, then takes the last entry of the search result as
     * the new one. Throws if nothing is found.
     */
    private static SurvivorEntity defender() {
        s.run("/dead_air survivor atbase");
        List<SurvivorEntity> all = s.level().getEntitiesOfClass(SurvivorEntity.class, new AABB(PANEL).inflate(600));
        return all.get(all.size() - 1);
    }

    /** Kills every raider off the 20-tick check, then lets the check run. */
    private static void killRaiders() {
        // Waits until 5 ticks past the next multiple of 20. At tick 37, 37 % 20 is 17, so it waits
        // 8 and lands on tick 45. The kills then fall between checks, and the 40-tick wait lets
        // two checks see the empty wave.
        s.run("wait " + (25 - s.server().getTickCount() % 20));
        raiders().forEach(Entity::kill);
        s.run("wait 40");
    }

    /**
     * A raid announces itself in chat and by sound, spawns six flagged mobs all targeting the
     * player, and puts a base survivor on DEFEND. A second raid during the first is cancelled.
     * With the base unset, no DEFENSE broadcast can be picked.
     */
    @Test
    void b6_raidSpawnsTaggedWaveAndCallsDefenders() {
        SurvivorEntity d = defender();
        s.clearSent();
        s.run("/deadair listener baseattack");
        assertTrue(s.saw("[chat] [BASE ALERT]"));
        assertTrue(s.saw("[chat] YOUR PANEL IS SCREAMING. HOSTILES ON THE GRID."));
        assertTrue(s.saw("[chat] SETTLED SURVIVORS — IF ANY — ARE MOVING TO DEFEND."));
        assertTrue(s.saw("[chat] BASE AT X 0  Z 1. HOLD THE LINE."));
        assertTrue(s.saw("[chat] BASE UNDER ATTACK. 6 hostiles inbound."));
        assertTrue(s.saw("[sound] dead_air:base_under_attack"));
        assertEquals(6, raiders().size());
        assertTrue(raiders().stream().allMatch(m -> m.getTarget() == s.player()));
        assertEquals(SurvivorDuty.DEFEND, d.getDuty());
        // one wave at a time; none without a base
        s.run("/deadair listener baseattack");
        assertTrue(s.saw("[chat] Cancelled dead_air:base_under_attack"));
        killRaiders();
        s.run("/deadair base unset", "/deadair listener broadcast defense", "/deadair base set");
        assertTrue(s.saw("[chat] No DEFENSE broadcast can fire at this stage."));
    }

    /**
     * While the wave is up, the alarm sound recurs within 60 ticks. Only the kill path later in
     * the test earns eb/base_clear.
     */
    @Test
    void b7_raidTrackedUntilCleared() {
        s.run("/deadair listener baseattack");
        s.clearSent();
        s.run("wait 60");
        assertTrue(s.saw("[sound] dead_air:base_under_attack"), "alarm repeats every 3 s");
        // despawned raiders end the wave without the advancement
        raiders().forEach(Entity::discard);
        // 140 ticks spans several 20-tick checks, so the empty wave is seen.
        s.run("wait 140");
        assertTrue(s.saw("[chat] Base secure. The attack is over."));
        assertFalse(s.saw("(dead_air:eb/base_clear)"));
        s.clearSent();
        s.run("/deadair listener baseattack");
        killRaiders();
        assertTrue(s.saw("[chat] Base secure. The attack is over."));
        assertTrue(s.saw("(dead_air:eb/base_clear)"));
    }

    /**
     * One defender stays loaded while the other is saved and unloaded mid-wave. When the wave
     * ends, the loaded one drops to NONE with survivor state 2. The reloaded one starts from its
     * saved DEFEND duty and is released within 20 ticks of rejoining.
     */
    @Test
    void b8_defendersReleasedAfterTheWave() {
        SurvivorEntity d = defender();
        SurvivorEntity away = defender();
        s.run("/deadair listener baseattack");
        assertEquals(SurvivorDuty.DEFEND, away.getDuty());
        // The tag is taken while the duty is still DEFEND, so the entity built from it starts in
        // the state it had before the release.
        CompoundTag saved = away.saveWithoutId(new CompoundTag());
        away.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        killRaiders();
        assertEquals(SurvivorDuty.NONE, d.getDuty());
        assertEquals(2, d.getSurvivorState());
        // one that was unloaded takes the release when it comes back
        SurvivorEntity back = DeadAirEntities.SURVIVOR.get().create(s.level());
        back.load(saved);
        s.level().addFreshEntity(back);
        assertEquals(SurvivorDuty.DEFEND, back.getDuty());
        s.run("wait 20");
        assertEquals(SurvivorDuty.NONE, back.getDuty());
    }
}
