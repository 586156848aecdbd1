/*
 * Builds one of four fixed site layouts (survivor camp, black market auction, road convoy stop or
 * broken signal relay) into the world above a site's column. place finds the surface, then picks a
 * builder by the site's kind. Each builder asks clearPad for a prepared pad and its working Y,
 * lays a floor one block below, then writes pieces at fixed offsets from that centre, with some
 * pieces gated by rolls on the level's RandomSource. Guarded helpers skip a piece when its cells
 * are occupied, so the order of calls decides which pieces win shared cells. The camp, auction and
 * convoy builders end by choosing a standing spot with standNear; the relay builder returns the
 * relay block itself.
 */
package uk.co.pririlix.dead_air.broadcast;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;

import uk.co.pririlix.dead_air.block.ClotheslineBlock;
import uk.co.pririlix.dead_air.block.DeadAirBlocks;
import uk.co.pririlix.dead_air.block.EbDecorBlock;
import uk.co.pririlix.dead_air.block.SurvivorTentBlock;

/**
 * Writes a survivor site (or signal relay) at a chosen position.
 *
 * <p>All builds are staged with plain {@code level.setBlock} and use only vanilla/Dead Air
 * blocks; a piece that cannot be placed just leaves a gap.
 */
public final class EventSitePlacer {

    /**
     * Holds only static builders, so it is never instantiated.
     */
    private EventSitePlacer() {}

    /** Place the given site, returning the spot the listener is pointed at. */
    @Nullable
    public static BlockPos place(ServerLevel level, PendingSites.Site site) {
        // The MOTION_BLOCKING_NO_LEAVES heightmap gives the first cell above the topmost solid
        // non-leaf block, so tree canopies don't lift the site. Only the centre's X and Z are
        // used; its stored Y is ignored.
        int topY = level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, site.center.getX(), site.center.getZ());
        BlockPos pos = new BlockPos(site.center.getX(), topY, site.center.getZ());
        // Any kind that matches none of the three named cases is built as a camp. Only the relay
        // builder receives the site's template.
        return switch (site.kind) {
            case PendingSites.KIND_RELAY -> placeRelay(level, pos, site.template);
            case PendingSites.KIND_CONVOY -> placeConvoy(level, pos);
            case PendingSites.KIND_AUCTION -> placeAuction(level, pos);
            default -> placeCamp(level, pos);
        };
    }

    // ── Survivor camp ──────────────────────────────────────────────────────────────────

    public static BlockPos placeCamp(ServerLevel level, BlockPos pos) {
        RandomSource rnd = level.getRandom();
        // The pad radius (6) is wider than the floor radius (4). pos is reassigned because
        // clearPad may move the working Y, and every later offset is taken from it.
        pos = clearPad(level, pos, 6);
        layCampFloor(level, pos, 4, Blocks.COARSE_DIRT.defaultBlockState(),
                Blocks.PODZOL.defaultBlockState());

        // The fire pit sits exactly on the pad centre, and every camp piece is placed relative to
        // it.
        BlockPos fire = pos;
        set(level, fire, DeadAirBlocks.SIGNAL_FIREPIT.get().defaultBlockState());
        set(level, fire.offset(2, 0, 0), Blocks.OAK_LOG.defaultBlockState());
        set(level, fire.offset(-2, 0, 1), Blocks.SPRUCE_LOG.defaultBlockState());
        set(level, fire.offset(0, 0, 2), Blocks.OAK_LOG.defaultBlockState());

        // Two or three survivor tents around the fire.
        placeTent(level, fire.offset(4, 0, 1), Direction.WEST);
        // placeTent checks its cells and may skip, so a camp can end up with fewer tents than
        // rolled.
        placeTent(level, fire.offset(-3, 0, 2), Direction.EAST);
        // Roughly half of camps roll a third tent on the north side.
        if (rnd.nextBoolean()) {
            placeTent(level, fire.offset(1, 0, -4), Direction.SOUTH);
        }

        // Folding chairs around the fire.
        placeChair(level, fire.offset(2, 0, 2), Direction.WEST);
        // The second chair is a 50% roll.
        if (rnd.nextBoolean()) {
            placeChair(level, fire.offset(-2, 0, 2), Direction.EAST);
        }

        // A camp table with a pack and a lantern near it.
        if (rnd.nextFloat() < 0.7F) placeBackpack(level, fire.offset(4, 0, -1), Direction.WEST);
        placeCampTable(level, fire.offset(3, 0, -1), Direction.WEST);
        // Lantern at 85%. Like the other decor helpers it overwrites whatever is in its cell.
        if (rnd.nextFloat() < 0.85F) placeCampLantern(level, fire.offset(-2, 0, -1), Direction.SOUTH);

        // Supplies: a jerrycan, a cooking pot, and a medical case.
        if (rnd.nextFloat() < 0.65F) placeJerrycan(level, fire.offset(1, 0, 3), Direction.NORTH);
        // The cooking pot is always placed, on the north side.
        placeCookingPot(level, fire.offset(0, 0, -3), Direction.SOUTH);
        // 55% roll for the medical case.
        if (rnd.nextFloat() < 0.55F) {
            placeMedicalCase(level, fire.offset(-3, 0, -2), Direction.EAST);
        }

        // Loot + scrap.
        placeLootChest(level, fire.offset(3, 0, 2), "chests/survivor_camp");
        // A 45% roll for a second chest on the west side.
        if (rnd.nextFloat() < 0.45F) {
            placeLootChest(level, fire.offset(-4, 0, -1), "chests/survivor_camp");
        }
        // Scrap is scattered after every fixed piece because fenceScrap only fills air cells.
        // Moving it earlier would let scrap take cells meant for tents and chests, which would
        // then be skipped.
        fenceScrap(level, fire, rnd, 7);
        // 70% roll. The clothesline at (-5,0,0) facing east also needs its north and south
        // neighbours, (-5,0,-1) and (-5,0,1), to be replaceable.
        if (rnd.nextFloat() < 0.7F) {
            placeClothesline(level, fire.offset(-5, 0, 0), Direction.EAST);
        }

        // Replaces the floor under the five cells south of the fire with dirt path.
        pathDots(level, fire, Direction.SOUTH, 5);
        // Called last, so the air checks see the finished layout.
        return standNear(level, fire);
    }

    // ── Black market auction ───────────────────────────────────────────────────────────

    public static BlockPos placeAuction(ServerLevel level, BlockPos pos) {
        RandomSource rnd = level.getRandom();
        // Pad radius 7, with a floor of radius 5 alternating smooth stone and cobblestone.
        pos = clearPad(level, pos, 7);
        layCampFloor(level, pos, 5, Blocks.SMOOTH_STONE.defaultBlockState(),
                Blocks.COBBLESTONE.defaultBlockState());

        BlockPos stall = pos;
        // Four-high fence corner posts, with a woolen awning roof on top.
        int[][] corners = {{-3, -3}, {3, -3}, {-3, 3}, {3, 3}};
        for (int[] c : corners) {
            for (int y = 0; y <= 3; y++) {
                set(level, stall.offset(c[0], y, c[1]), Blocks.OAK_FENCE.defaultBlockState());
            }
        }
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // Edge cells are always roofed. Inner cells are roofed only where |x|+|z| is even,
                // which leaves a checkered gap pattern: (1,0) stays open and (1,1) is covered.
                boolean edge = Math.abs(x) == 3 || Math.abs(z) == 3;
                if (edge || (Math.abs(x) + Math.abs(z)) % 2 == 0) {
                    // Roofed cells within the central 3x3 are white and the rest light grey. For
                    // example, (1,1) is white and (2,0) is grey.
                    Block roof = (Math.abs(x) <= 1 && Math.abs(z) <= 1)
                            ? Blocks.WHITE_WOOL : Blocks.LIGHT_GRAY_WOOL;
                    set(level, stall.offset(x, 4, z), roof.defaultBlockState());
                }
            }
        }

        // Counter along the front, a barrel, and a trader's kit behind it.
        for (int x = -2; x <= 2; x++) {
            set(level, stall.offset(x, 0, -1), Blocks.OAK_SLAB.defaultBlockState());
            set(level, stall.offset(x, 1, -1), Blocks.OAK_TRAPDOOR.defaultBlockState());
        }
        set(level, stall.offset(0, 0, 0), Blocks.BARREL.defaultBlockState());
        // The chests go behind the counter row at z=-1, flanking the barrel at the centre.
        placeLootChest(level, stall.offset(1, 0, 1), "chests/survivor_camp");
        placeLootChest(level, stall.offset(-1, 0, 1), "chests/survivor_camp");
        // The camp table and cartography table close the ends of the trader's row at x=±2.
        placeCampTable(level, stall.offset(2, 0, 0), Direction.WEST);
        set(level, stall.offset(-2, 0, 0), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());

        // A sign at the front edge and a lantern.
        set(level, stall.offset(0, 0, -3), Blocks.OAK_SIGN.defaultBlockState());
        placeCampLantern(level, stall.offset(1, 0, -3), Direction.NORTH);

        // Fire off to one side, a tent and a medical case on the other.
        BlockPos fire = stall.offset(5, 0, 2);
        set(level, fire, DeadAirBlocks.SIGNAL_FIREPIT.get().defaultBlockState());
        // The tent at (-5,0,1) faces east, so it also needs (-6,0,1) free.
        placeTent(level, stall.offset(-5, 0, 1), Direction.EAST);
        // The medical case at (-3,0,0) sits in the line of the west corner posts, beside the tent.
        placeMedicalCase(level, stall.offset(-3, 0, 0), Direction.EAST);

        // A folding chair for waiting buyers, a pack by the tent.
        placeChair(level, stall.offset(-1, 0, 3), Direction.NORTH);
        // The pack is a 60% roll.
        if (rnd.nextFloat() < 0.6F) placeBackpack(level, stall.offset(-4, 0, 2), Direction.EAST);

        // The dirt path runs north from the stall centre under z=-1 to -4, passing beneath the
        // counter's floor cell.
        pathDots(level, stall, Direction.NORTH, 4);
        // Searches outward from the stall centre, so the auction's spot is beside the stall rather
        // than the side fire.
        return standNear(level, stall);
    }

    // ── Road convoy stop ──────────────────────────────────────────────────────────────

    public static BlockPos placeConvoy(ServerLevel level, BlockPos pos) {
        RandomSource rnd = level.getRandom();
        // The largest pad (radius 8), with a floor of radius 5. The cones at (±2,0,5) still land
        // on it, since 4+25=29 is within 5.5²=30.25.
        pos = clearPad(level, pos, 8);
        layCampFloor(level, pos, 5, Blocks.DIRT_PATH.defaultBlockState(),
                Blocks.COARSE_DIRT.defaultBlockState());

        // Besides the fire pit, an unlit campfire sits at (2,0,0).
        BlockPos fire = pos;
        set(level, fire, DeadAirBlocks.SIGNAL_FIREPIT.get().defaultBlockState());
        set(level, fire.offset(2, 0, 0),
                Blocks.CAMPFIRE.defaultBlockState().setValue(BlockStateProperties.LIT, false));

        // A small tent camp: several tents, loot, a chair, a pack, jerrycans and cones.
        placeTent(level, fire.offset(4, 0, 2), Direction.WEST);
        // Three tents are always attempted and a fourth is a 50% roll. Each one can still be
        // skipped by placeTent's checks.
        placeTent(level, fire.offset(-4, 0, 1), Direction.EAST);
        placeTent(level, fire.offset(0, 0, -5), Direction.SOUTH);
        if (rnd.nextFloat() < 0.5F) placeTent(level, fire.offset(3, 0, -3), Direction.WEST);
        // Both chests are placed after the tents, so a tent already in their cell would stop them.
        placeLootChest(level, fire.offset(2, 0, -1), "chests/survivor_camp");
        placeLootChest(level, fire.offset(-2, 0, -2), "chests/survivor_camp");
        set(level, fire.offset(0, 0, 3), Blocks.HAY_BLOCK.defaultBlockState());
        placeChair(level, fire.offset(3, 0, 1), Direction.WEST);
        placeBackpack(level, fire.offset(-3, 0, 2), Direction.EAST);
        placeCampTable(level, fire.offset(4, 0, -1), Direction.SOUTH);
        placeCookingPot(level, fire.offset(-1, 0, 2), Direction.EAST);
        placeJerrycan(level, fire.offset(-4, 0, -2), Direction.EAST);
        if (rnd.nextFloat() < 0.5F) placeJerrycan(level, fire.offset(5, 0, 0), Direction.WEST);
        placeTrafficCone(level, fire.offset(2, 0, 5), Direction.NORTH);
        placeTrafficCone(level, fire.offset(-2, 0, 5), Direction.NORTH);

        // Staggered fence posts further down the road, some with torches.
        for (int i = 1; i <= 6; i++) {
            // Posts alternate sides of the road, x=-1 for odd i and x=+1 for even i, at z=7..12.
            // This runs past the floor and, for i≥3, past the pad radius. For example, i=2 puts a
            // fence at (1,0,8) with a torch above it.
            BlockPos m = fire.offset(i % 2 == 0 ? 1 : -1, 0, 6 + i);
            set(level, m, Blocks.OAK_FENCE.defaultBlockState());
            if (i % 2 == 0) set(level, m.above(), Blocks.TORCH.defaultBlockState());
            // For i=3 and i=6 the block under the post becomes dirt path, at (-1,-1,9) and
            // (1,-1,12).
            if (i % 3 == 0) set(level, m.offset(0, -1, 0), Blocks.DIRT_PATH.defaultBlockState());
        }

        // Eight scrap attempts, made after the fixed pieces for the same reason as in the camp.
        fenceScrap(level, fire, rnd, 8);
        // This clothesline is unconditional, unlike the camp's, but it still skips if (-6,0,-1),
        // (-6,0,0) or (-6,0,1) is occupied.
        placeClothesline(level, fire.offset(-6, 0, 0), Direction.EAST);
        // Falls back to three cells north of the fire when no open cell is found.
        return standNear(level, fire);
    }

    // ── Broken signal relay ────────────────────────────────────────────────────────────

    public static BlockPos placeRelay(ServerLevel level, BlockPos pos, String template) {
        // Bigger templates → a taller, more developed array.
        int scale = 0;
        // A null template keeps scale 0. "large" is checked first, so a name containing both words
        // gets scale 2.
        if (template != null) {
            if (template.contains("large")) scale = 2;
            else if (template.contains("medium")) scale = 1;
        }

        // Pad radius is 5, 6 or 7 for scales 0 to 2.
        pos = clearPad(level, pos, 5 + scale);
        BlockPos base = pos;

        // A stone pad with a brick rim dotted with iron bars, scaled to the array.
        int pr = 2 + scale;
        for (int x = -pr; x <= pr; x++) {
            for (int z = -pr; z <= pr; z++) {
                // A cell is on the rim when either coordinate reaches ±pr.
                boolean rim = Math.abs(x) == pr || Math.abs(z) == pr;
                Block floor = rim ? Blocks.STONE_BRICKS : Blocks.SMOOTH_STONE;
                set(level, base.offset(x, -1, z), floor.defaultBlockState());
                // Java's % keeps the sign, so an odd negative sum gives -1 and only even sums
                // match, which puts bars on every other rim cell. With pr=2, (-2,-2) gets bars and
                // (-2,-1) does not.
                if (rim && (x + z) % 2 == 0) {
                    set(level, base.offset(x, 0, z), Blocks.IRON_BARS.defaultBlockState());
                }
            }
        }

        // Tall copper-clad mast with a lightning-rod cap.
        int masth = 6 + scale * 2;
        for (int y = 0; y < masth; y++) {
            Block mast;
            // The top cell is always the lightning rod. Below it, y divisible by 3 is copper,
            // other even y is oxidized copper and odd y is iron bars. For height 6 this gives
            // copper, bars, oxidized, copper, oxidized, rod.
            if (y >= masth - 1) mast = Blocks.LIGHTNING_ROD;
            else if (y % 3 == 0) mast = Blocks.COPPER_BLOCK;
            else if (y % 2 == 0) mast = Blocks.OXIDIZED_COPPER;
            else mast = Blocks.IRON_BARS;
            set(level, base.offset(0, y, 0), mast.defaultBlockState());
        }
        // An iron-bar crossbar antenna near the top, with side arms at larger scales.
        int armY = masth - 2;
        set(level, base.offset(-2, armY, 0), Blocks.IRON_BARS.defaultBlockState());
        set(level, base.offset(-1, armY, 0), Blocks.IRON_BARS.defaultBlockState());
        set(level, base.offset(1, armY, 0), Blocks.IRON_BARS.defaultBlockState());
        set(level, base.offset(2, armY, 0), Blocks.IRON_BARS.defaultBlockState());
        // Scale 1 and up adds a second bar along the Z axis, forming a cross.
        if (scale >= 1) {
            set(level, base.offset(0, armY, -2), Blocks.IRON_BARS.defaultBlockState());
            set(level, base.offset(0, armY, -1), Blocks.IRON_BARS.defaultBlockState());
            set(level, base.offset(0, armY, 1), Blocks.IRON_BARS.defaultBlockState());
            set(level, base.offset(0, armY, 2), Blocks.IRON_BARS.defaultBlockState());
        }

        // Copper conduit trailing off to the east.
        for (int i = 1; i <= 3 + scale; i++) {
            set(level, base.offset(i, 0, 2),
                    (i % 2 == 0 ? Blocks.WEATHERED_COPPER : Blocks.EXPOSED_COPPER).defaultBlockState());
        }

        // The dead Broken Relay itself.
        BlockPos relay = base.offset(-3, 0, 0);
        set(level, relay, DeadAirBlocks.BROKEN_RELAY.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));

        // Engineer's wreckage: a loot chest, redstone, and a daylight sensor.
        placeLootChest(level, base.offset(2, 0, -1), "chests/broken_relay");
        set(level, base.offset(-1, 0, 3), Blocks.REDSTONE_TORCH.defaultBlockState());
        set(level, base.offset(1, 0, -1), Blocks.DAYLIGHT_DETECTOR.defaultBlockState());
        // Like the other decor helpers, these two overwrite whatever is in their cells.
        placeJerrycan(level, base.offset(3, 0, -1), Direction.WEST);
        placeCampLantern(level, base.offset(-3, 0, -2), Direction.EAST);

        // Larger arrays get a barrel of supply and a second lantern.
        if (scale >= 1) {
            set(level, base.offset(3, 0, 1), Blocks.BARREL.defaultBlockState());
            placeCampLantern(level, base.offset(-2, 0, -2), Direction.SOUTH);
        }
        // Scale 2 adds a second mast stub, a blast furnace and a tent.
        if (scale >= 2) {
            // A second mast stub, a blast furnace and an engineer's tent at the biggest scale.
            set(level, base.offset(4, 0, 0), Blocks.COPPER_BLOCK.defaultBlockState());
            set(level, base.offset(-4, 0, 1), Blocks.BLAST_FURNACE.defaultBlockState());
            // The tent at (0,0,5) faces north, so it needs (0,0,6) as well. Both cells lie inside
            // the radius-7 pad used at this scale.
            placeTent(level, base.offset(0, 0, 5), Direction.NORTH);
        }

        // Unlike the other builders, the relay build points the listener at the relay block, not
        // at a standing spot.
        return relay;
    }

    // ── Helpers ────────────────────────────────────────────────────────────────────────

    private static void placeTent(ServerLevel level, BlockPos pos, Direction facing) {
        // A tent claims its own cell and the cell behind it. Facing west at (4,0,1), the rear is
        // (5,0,1).
        BlockPos rear = pos.relative(facing.getOpposite());
        // Both cells are checked before any write, so a blocked tent leaves the world unchanged.
        if (!level.getBlockState(pos).canBeReplaced()) return;
        if (!level.getBlockState(rear).canBeReplaced()) return;
        set(level, rear, Blocks.AIR.defaultBlockState());
        BlockState tent = DeadAirBlocks.SURVIVOR_TENT.get().defaultBlockState()
                .setValue(SurvivorTentBlock.FACING, facing);
        set(level, pos, tent);
    }

    /**
     * The decor helpers from here to the traffic cone write unconditionally, overwriting whatever
     * is in the cell, and only set FACING.
     */
    private static void placeChair(ServerLevel level, BlockPos pos, Direction facing) {
        set(level, pos, DeadAirBlocks.FOLDING_CHAIR.get().defaultBlockState()
                .setValue(EbDecorBlock.FACING, facing));
    }

    private static void placeBackpack(ServerLevel level, BlockPos pos, Direction facing) {
        set(level, pos, DeadAirBlocks.SURVIVOR_BACKPACK.get().defaultBlockState()
                .setValue(EbDecorBlock.FACING, facing));
    }

    private static void placeCampTable(ServerLevel level, BlockPos pos, Direction facing) {
        set(level, pos, DeadAirBlocks.CAMP_TABLE.get().defaultBlockState()
                .setValue(EbDecorBlock.FACING, facing));
    }

    private static void placeCampLantern(ServerLevel level, BlockPos pos, Direction facing) {
        set(level, pos, DeadAirBlocks.CAMP_LANTERN.get().defaultBlockState()
                .setValue(EbDecorBlock.FACING, facing));
    }

    private static void placeJerrycan(ServerLevel level, BlockPos pos, Direction facing) {
        set(level, pos, DeadAirBlocks.JERRYCAN.get().defaultBlockState()
                .setValue(EbDecorBlock.FACING, facing));
    }

    private static void placeCookingPot(ServerLevel level, BlockPos pos, Direction facing) {
        set(level, pos, DeadAirBlocks.COOKING_POT.get().defaultBlockState()
                .setValue(EbDecorBlock.FACING, facing));
    }

    private static void placeMedicalCase(ServerLevel level, BlockPos pos, Direction facing) {
        set(level, pos, DeadAirBlocks.MEDICAL_CASE.get().defaultBlockState()
                .setValue(EbDecorBlock.FACING, facing));
    }

    private static void placeTrafficCone(ServerLevel level, BlockPos pos, Direction facing) {
        set(level, pos, DeadAirBlocks.TRAFFIC_CONE.get().defaultBlockState()
                .setValue(EbDecorBlock.FACING, facing));
    }

    private static void placeClothesline(ServerLevel level, BlockPos pos, Direction facing) {
        // The clothesline spans three cells across its facing: facing east, left is north and
        // right is south. All three are checked before anything is written.
        BlockPos left = pos.relative(facing.getCounterClockWise());
        BlockPos right = pos.relative(facing.getClockWise());
        if (!level.getBlockState(pos).canBeReplaced()) return;
        if (!level.getBlockState(left).canBeReplaced()) return;
        if (!level.getBlockState(right).canBeReplaced()) return;
        set(level, left, Blocks.AIR.defaultBlockState());
        set(level, right, Blocks.AIR.defaultBlockState());
        set(level, pos, DeadAirBlocks.CLOTHESLINE.get().defaultBlockState()
                .setValue(ClotheslineBlock.FACING, facing));
    }

    /** A disc of checkered floor under the whole build. */
    private static void layCampFloor(ServerLevel level, BlockPos center, int r,
                                     BlockState a, BlockState b) {
        // Only cells within radius r+0.5 are laid. For r=4 the limit is 20.25, so (4,2) at 20 is
        // kept and (4,3) at 25 is dropped.
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                if (x * x + z * z > (r + 0.5) * (r + 0.5)) continue;
                // &1 gives the parity correctly for negatives too (-1&1 is 1), so the checker
                // pattern has no seam at the axes.
                BlockState floor = ((x + z) & 1) == 0 ? a : b;
                set(level, center.offset(x, -1, z), floor);
            }
        }
    }

    private static void cratePile(ServerLevel level, BlockPos origin, RandomSource rnd) {
        placeLootChest(level, origin, "chests/survivor_camp");
        set(level, origin.above(), rnd.nextBoolean()
                ? Blocks.BARREL.defaultBlockState() : Blocks.OAK_SLAB.defaultBlockState());
        if (rnd.nextBoolean()) {
            set(level, origin.offset(1, 0, 0), Blocks.BARREL.defaultBlockState());
        }
    }

    /** Sets a real loot chest with a custom loot table, so a player searching it gets loot. */
    private static void placeLootChest(ServerLevel level, BlockPos pos, String lootPath) {
        // An occupied, non-replaceable cell cancels the chest, which makes placement order matter
        // wherever pieces share a cell.
        if (!level.getBlockState(pos).canBeReplaced() && !level.getBlockState(pos).isAir()) return;
        set(level, pos, Blocks.CHEST.defaultBlockState());
        // The block entity is read back after the chest is written. The instanceof check skips the
        // loot setup if no chest entity exists at the position.
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof ChestBlockEntity chest) {
            // The loot table key is lootPath in the dead_air namespace. For example,
            // "chests/survivor_camp" becomes dead_air:chests/survivor_camp.
            chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.fromNamespaceAndPath("dead_air", lootPath)));
            // Marks the chest changed so the loot table reference is saved with it.
            chest.setChanged();
            // Runs after the loot table is set, so the compat hook sees a fully configured chest.
            uk.co.pririlix.dead_air.compat.ApocalypseLootCompat.injectSiteChest(level, pos);
        }
    }

    /** A line of dirt-path blocks leading out from the origin. */
    private static void pathDots(ServerLevel level, BlockPos origin, Direction dir, int len) {
        // Starts at i=1, so the origin's own floor cell is never touched, and writes at y-1 so the
        // path replaces floor rather than blocking the walk layer.
        for (int i = 1; i <= len; i++) {
            BlockPos p = origin.relative(dir, i);
            set(level, p.below(), Blocks.DIRT_PATH.defaultBlockState());
        }
    }

    private static void fenceScrap(ServerLevel level, BlockPos origin, RandomSource rnd) {
        fenceScrap(level, origin, rnd, 6);
    }

    /** Scatters fence, cobblestone and plank scrap into empty spots around the origin. */
    private static void fenceScrap(ServerLevel level, BlockPos origin, RandomSource rnd, int count) {
        for (int i = 0; i < count; i++) {
            // nextInt(9)-4 gives offsets from -4 to 4 on each axis, so scrap lands inside a 9x9
            // square around the origin.
            BlockPos p = origin.offset(rnd.nextInt(9) - 4, 0, rnd.nextInt(9) - 4);
            // Squared distance under 2.25 rejects the origin and its eight neighbours, e.g. (1,1)
            // at 2, while (2,0) at 4 is kept. Non-air cells are skipped, so count is a maximum
            // number of attempts, and a repeated spot counts only once.
            if (p.closerThan(origin, 1.5) || !level.getBlockState(p).isAir()) continue;
            // Four equally likely scrap blocks.
            BlockState scrap = switch (rnd.nextInt(4)) {
                case 0 -> Blocks.OAK_FENCE.defaultBlockState();
                case 1 -> Blocks.COBBLESTONE.defaultBlockState();
                case 2 -> Blocks.MOSSY_COBBLESTONE.defaultBlockState();
                default -> Blocks.OAK_PLANKS.defaultBlockState();
            };
            set(level, p, scrap);
        }
    }

    /** A reachable spot near the fire for the listener to stand on. */
    private static BlockPos standNear(ServerLevel level, BlockPos fire) {
        // Directions are tried in the plane's fixed order and, within each, distances 2 to 5. The
        // first cell with air at head and feet and something solid below wins.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            for (int d = 2; d <= 5; d++) {
                BlockPos c = fire.relative(dir, d);
                if (level.getBlockState(c).isAir()
                        && level.getBlockState(c.above()).isAir()
                        && !level.getBlockState(c.below()).isAir()) {
                    return c;
                }
            }
        }
        // Used when no direction qualifies. The two cells are cleared to air, but the block
        // underneath is not checked.
        BlockPos fallback = fire.north(3);
        if (!level.getBlockState(fallback).isAir()) set(level, fallback, Blocks.AIR.defaultBlockState());
        if (!level.getBlockState(fallback.above()).isAir()) {
            set(level, fallback.above(), Blocks.AIR.defaultBlockState());
        }
        return fallback;
    }

    private static BlockPos clearPad(ServerLevel level, BlockPos center, int r) {
        // SitePadClearer.prepare returns the Y the build should stand on. X and Z are kept and
        // only Y may change.
        int padY = SitePadClearer.prepare(level, center, r);
        if (padY == center.getY()) {
            return center;
        }
        return new BlockPos(center.getX(), padY, center.getZ());
    }

    private static void set(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_CLIENTS); // no neighbour update during bulk writes
    }
}
