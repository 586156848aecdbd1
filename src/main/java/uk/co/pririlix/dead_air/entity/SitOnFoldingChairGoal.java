/*
 * AI goal that seats a mob on a nearby free folding chair for a while. canUse waits out a cooldown
 * and a 1-in-100 roll, then scans for the nearest unoccupied chair block and an open spot beside
 * it, storing both in chair and approach. start picks the stay length and starts walking there.
 * tick gives up if the approach takes too long, and otherwise asks SeatEntity.trySit to seat the
 * mob once it is close. stop dismounts from a SeatEntity, clears the stored positions and sets a
 * new cooldown.
 */
package uk.co.pririlix.dead_air.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.state.BlockState;

import uk.co.pririlix.dead_air.block.DeadAirBlocks;

/**
 * Mobs look for the nearest free folding chair, walk to an open spot beside
 * it, and sit for a while.
 */
public class SitOnFoldingChairGoal extends Goal {
    /**
     * Horizontal scan radius; with the vertical range of -1 to 2, findChair checks 25 × 4 × 25 =
     * 2500 blocks.
     */
    private static final int SEARCH = 12;
    /**
     * Together with STAY_MAX this gives an inclusive stay range of 100 to 240 ticks.
     */
    private static final int STAY_MIN = 100;
    private static final int STAY_MAX = 240;
    private static final int COOLDOWN = 500;
    /**
     * Counts only ticks spent more than 1.5 blocks from the approach spot.
     */
    private static final int APPROACH_TIMEOUT = 160;

    private final PathfinderMob mob;
    private BlockPos chair;
    private BlockPos approach;
    private int stayTicks;
    private int approachTicks;
    /**
     * Decremented once per canUse call, not per game tick, and set only in stop.
     */
    private int cooldown;

    public SitOnFoldingChairGoal(PathfinderMob mob) {
        this.mob = mob;
        // Claiming MOVE, LOOK and JUMP keeps other goals that use these flags from running
        // alongside this one.
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        if (mob.isPassenger() || mob.getTarget() != null || mob.isSleeping()) {
            return false;
        }
        // The random gate keeps the 2500-block scan rare; on average one in 100 eligible checks
        // goes on to search.
        if (mob.getRandom().nextInt(100) != 0) {
            return false;
        }
        BlockPos found = findChair(mob.blockPosition());
        if (found == null) {
            return false;
        }
        chair = found;
        // A chair with no free standing spot is rejected here; the stale chair value is
        // overwritten on the next successful search.
        approach = standBeside(found);
        return approach != null;
    }

    @Override
    public boolean canContinueToUse() {
        if (mob.getTarget() != null) {
            return false;
        }
        if (mob.isPassenger()) {
            // Once seated, only the remaining stay time matters.
            return stayTicks > 0;
        }
        return stayTicks > 0 && chair != null && approach != null;
    }

    @Override
    public void start() {
        // nextInt(141) yields 0 to 140, so stayTicks falls between 100 and 240 inclusive.
        stayTicks = STAY_MIN + mob.getRandom().nextInt(STAY_MAX - STAY_MIN + 1);
        approachTicks = APPROACH_TIMEOUT;
        mob.getNavigation().moveTo(approach.getX() + 0.5, approach.getY(), approach.getZ() + 0.5, 0.6);
    }

    @Override
    public void tick() {
        if (chair == null || approach == null) {
            return;
        }
        if (mob.isPassenger()) {
            stayTicks--;
            return;
        }
        double dist = mob.distanceToSqr(approach.getX() + 0.5, approach.getY(), approach.getZ() + 0.5);
        // 2.25 is 1.5 squared, so the mob counts as arrived within 1.5 blocks of the spot's
        // centre.
        if (dist > 2.25) {
            if (--approachTicks <= 0) {
                // Zeroing stayTicks makes canContinueToUse return false, which leads to stop and
                // the cooldown.
                stayTicks = 0;
                return;
            }
            // The path is reissued every tick so the mob keeps heading for the spot if it gets
            // pushed or blocked.
            mob.getNavigation().moveTo(approach.getX() + 0.5, approach.getY(), approach.getZ() + 0.5, 0.6);
            return;
        }
        mob.getNavigation().stop();
        BlockState state = mob.level().getBlockState(chair);
        if (!SeatEntity.trySit(mob.level(), chair, state, mob)) {
            // A failed sit ends the goal the same way as a timeout.
            stayTicks = 0;
            return;
        }
        stayTicks--;
    }

    @Override
    public void stop() {
        // Only a SeatEntity vehicle is left; any other vehicle is kept.
        if (mob.isPassenger() && mob.getVehicle() instanceof SeatEntity) {
            mob.stopRiding();
        }
        chair = null;
        approach = null;
        stayTicks = 0;
        approachTicks = 0;
        // The next search is held off for 500 to 699 canUse calls.
        cooldown = COOLDOWN + mob.getRandom().nextInt(200);
        mob.getNavigation().stop();
    }

    private BlockPos findChair(BlockPos origin) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Because the comparison is strict, the first chair found at the smallest distance wins,
        // in dx, then dy, then dz order.
        for (int dx = -SEARCH; dx <= SEARCH; dx++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dz = -SEARCH; dz <= SEARCH; dz++) {
                    m.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    if (!mob.level().getBlockState(m).is(DeadAirBlocks.FOLDING_CHAIR.get())) {
                        continue;
                    }
                    if (SeatEntity.isOccupied(mob.level(), m)) {
                        continue;
                    }
                    double d = m.distSqr(origin);
                    if (d < bestD) {
                        bestD = d;
                        // m is reused across iterations, so the winner is copied to keep it fixed.
                        best = m.immutable();
                    }
                }
            }
        }
        return best;
    }

    private BlockPos standBeside(BlockPos target) {
        // Side-adjacent spots are tried before diagonal ones, and the first match is used.
        int[][] offsets = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}};
        for (int[] o : offsets) {
            BlockPos p = target.offset(o[0], 0, o[1]);
            // The spot needs two air blocks for the mob's body and a non-air block underneath to
            // stand on.
            if (mob.level().getBlockState(p).isAir() && mob.level().getBlockState(p.above()).isAir()
                    && !mob.level().getBlockState(p.below()).isAir()) {
                return p;
            }
        }
        return null;
    }
}
