/*
 * Builds a crash site around a center position. placeDebrisWreck lays a plus-shaped fuselage and
 * wings, random debris, fire, a coarse-dirt pad and a signal firepit, then calls placeLootAndScars
 * for the loot chest. Most block writes go through setSolid, which overwrites any block except
 * unbreakable ones. hasVisibleWreck checks whether a wreck still stands by counting its materials
 * near a center, and spawnLightHostiles adds a few mobs; both are separate calls, not part of
 * placement. Every step draws on the level's RandomSource, so two sites at the same center come
 * out differently.
 */
package uk.co.pririlix.dead_air.broadcast;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import uk.co.pririlix.dead_air.block.DeadAirBlocks;

/** Builds the downed-plane crash site: wreck, loot chest, signal firepit, debris scatter and scorch trail. */
public final class CrashSitePlacer {

    private CrashSitePlacer() {}

    public static void placeDebrisWreck(ServerLevel level, BlockPos center) {
        RandomSource rng = level.getRandom();
        // Fuselage: iron/concrete spine along z with bars on top; concrete wings along x with trapdoors near the tips.
        for (int z = -6; z <= 6; z++) {
            BlockPos spine = center.offset(0, 0, z);
            // Iron goes where z is a multiple of 3 (-6, -3, 0, 3, 6) and gray concrete elsewhere;
            // bars sit on top only for z from -4 to 4, so both ends stay bare.
            setSolid(level, spine, (z % 3 == 0) ? Blocks.IRON_BLOCK.defaultBlockState() : Blocks.GRAY_CONCRETE.defaultBlockState());
            if (Math.abs(z) < 5) setSolid(level, spine.above(), Blocks.IRON_BARS.defaultBlockState());
        }
        for (int x = -5; x <= 5; x++) {
            // x = 0 is skipped because the spine already holds that block.
            if (x == 0) continue;
            BlockPos wing = center.offset(x, 0, 0);
            setSolid(level, wing, Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState());
            if (Math.abs(x) >= 3) setSolid(level, wing.above(), Blocks.IRON_TRAPDOOR.defaultBlockState());
        }
        // Blast furnace at one end, coal blocks and iron bars just past the other.
        setSolid(level, center.offset(0, 1, -6), Blocks.BLAST_FURNACE.defaultBlockState());
        // These sit one block past the spine's end at z = 6.
        setSolid(level, center.offset(0, 0, 7), Blocks.COAL_BLOCK.defaultBlockState());
        setSolid(level, center.offset(0, 1, 7), Blocks.COAL_BLOCK.defaultBlockState());
        setSolid(level, center.offset(1, 0, 7), Blocks.IRON_BARS.defaultBlockState());
        setSolid(level, center.offset(-1, 0, 7), Blocks.IRON_BARS.defaultBlockState());
        // Scatter debris blocks, occasionally topped with a campfire or cobblestone.
        for (int i = 0; i < 18; i++) {
            // Offsets span x -5 to 5 and z -6 to 6, the same footprint as the wings and spine, so
            // debris can replace wreck blocks already placed.
            int dx = rng.nextInt(11) - 5;
            int dz = rng.nextInt(13) - 6;
            BlockPos p = center.offset(dx, 0, dz);
            // There are six equal outcomes and iron takes two, so iron has a 1/3 chance and each
            // other material 1/6.
            BlockState mat = switch (rng.nextInt(6)) {
                case 0, 1 -> Blocks.IRON_BLOCK.defaultBlockState();
                case 2 -> Blocks.BLAST_FURNACE.defaultBlockState();
                case 3 -> Blocks.COAL_BLOCK.defaultBlockState();
                case 4 -> Blocks.IRON_BARS.defaultBlockState();
                default -> Blocks.GRAY_CONCRETE.defaultBlockState();
            };
            setSolid(level, p, mat);
            if (rng.nextFloat() < 0.25f) {
                BlockPos above = p.above();
                // The topping goes only where the block above is air, so it never replaces
                // anything.
                if (level.getBlockState(above).isAir())
                    level.setBlock(above, rng.nextBoolean() ? Blocks.CAMPFIRE.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // Scorch trail: random fire outward in the four horizontal directions.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            for (int d = 2; d <= 5; d++) {
                BlockPos fp = center.relative(dir, d);
                // Fire only lands on positions that are still air at this point, after the wreck
                // blocks are placed, each with a 45% chance.
                if (level.getBlockState(fp).isAir() && rng.nextFloat() < 0.45f)
                    level.setBlock(fp, Blocks.FIRE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // Coarse-dirt scorch pad under the wreck (no raising).
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // Keeps offsets with x²+z² ≤ 10: (3,1) gives 10 and stays, (3,2) gives 13 and is
                // cut, so the pad is a rough disc of radius about 3.
                if (x * x + z * z > 10) continue;
                BlockPos g = center.offset(x, -1, z);
                // Air below is left as air, so a gap under the wreck stays open.
                if (!level.getBlockState(g).isAir())
                    level.setBlock(g, Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // Signal firepit beside the wreck.
        BlockPos pit = center.offset(4, 0, 3);
        // The firepit goes in only when the spot is air or replaceable; if debris landed at
        // (4,0,3), no firepit is placed.
        if (level.getBlockState(pit).canBeReplaced() || level.getBlockState(pit).isAir())
            setSolid(level, pit, DeadAirBlocks.SIGNAL_FIREPIT.get().defaultBlockState());
        placeLootAndScars(level, center);
    }

    public static void placeLootAndScars(ServerLevel level, BlockPos center) {
        BlockPos chestPos = center.offset(2, 0, 1);
        // When the first spot is occupied, the chest moves to the other side of the spine.
        if (!level.getBlockState(chestPos).canBeReplaced() && !level.getBlockState(chestPos).isAir())
            chestPos = center.offset(-2, 0, 2);
        if (!level.getBlockState(chestPos).canBeReplaced() && !level.getBlockState(chestPos).isAir())
            chestPos = center.above(2);
        // This setBlock bypasses setSolid, so the chest overwrites whatever is at chestPos,
        // including the last fallback two blocks above center, which is not checked.
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            // The loot table is only attached here; as with vanilla chests, the contents are
            // rolled when the chest is first opened.
            chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.fromNamespaceAndPath("dead_air", "chests/downed_plane")));
            // The flag sits in the block entity's persistent data, so it is saved with the chest.
            chest.getPersistentData().putBoolean("DeadAirCrashLoot", true);
        }
        // Optional compat loot; any failure is ignored.
        try {
            // Runs after the loot table is set. Catching Throwable also covers linkage errors; if
            // the first injector throws, the second is skipped, but the chest keeps its base
            // table.
            uk.co.pririlix.dead_air.compat.GunLootCompat.injectCrashChest(level, chestPos);
            uk.co.pririlix.dead_air.compat.ApocalypseLootCompat.injectCrashChest(level, chestPos);
        } catch (Throwable ignored) { }
    }

    public static boolean hasVisibleWreck(ServerLevel level, BlockPos center) {
        int hits = 0;
        boolean hasChest = false;
        // The box is 17 by 4 by 17 blocks (y 0 to 3 from center), so each call reads 1156
        // positions.
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-8, 0, -8), center.offset(8, 3, 8))) {
            BlockState s = level.getBlockState(p);
            if (s.is(Blocks.CHEST)) hasChest = true;
            if (s.is(Blocks.IRON_BLOCK) || s.is(Blocks.GRAY_CONCRETE) || s.is(Blocks.LIGHT_GRAY_CONCRETE)
                    || s.is(Blocks.COAL_BLOCK) || s.is(Blocks.BLAST_FURNACE) || s.is(Blocks.IRON_BARS))
                hits++;
        }
        // A complete wreck's spine alone has 13 counted blocks, so the threshold of 8 fails only
        // when much of it is gone; any chest in the box counts, not only the loot chest.
        return hasChest && hits >= 8;
    }

    public static void spawnLightHostiles(ServerLevel level, BlockPos center) {
        RandomSource rng = level.getRandom();
        // 2 + nextInt(3) gives 2, 3 or 4 mobs.
        int n = 2 + rng.nextInt(3);
        for (int i = 0; i < n; i++) {
            // Each mob is within 4 blocks on x and z at the center's height, with no check for
            // ground or free space.
            BlockPos at = center.offset(rng.nextInt(9) - 4, 0, rng.nextInt(9) - 4);
            // Husk, skeleton and zombie are equally likely.
            net.minecraft.world.entity.EntityType<?> type = switch (rng.nextInt(3)) {
                case 0 -> net.minecraft.world.entity.EntityType.HUSK;
                case 1 -> net.minecraft.world.entity.EntityType.SKELETON;
                default -> net.minecraft.world.entity.EntityType.ZOMBIE;
            };
            // The returned entity is not used, so a failed spawn just means one fewer mob.
            type.spawn(level, at, net.minecraft.world.entity.MobSpawnType.EVENT);
        }
    }

    private static void setSolid(ServerLevel level, BlockPos p, BlockState state) {
        BlockState cur = level.getBlockState(p);
        // Beyond bedrock, the next check also refuses any non-air, non-replaceable block whose
        // destroy speed is negative, which is how unbreakable blocks report; any breakable block
        // is overwritten.
        if (cur.is(Blocks.BEDROCK)) return;
        // UPDATE_CLIENTS sends the change to clients without triggering neighbour updates.
        if (cur.isAir() || cur.canBeReplaced() || cur.getDestroySpeed(level, p) >= 0)
            level.setBlock(p, state, Block.UPDATE_CLIENTS);
    }
}
