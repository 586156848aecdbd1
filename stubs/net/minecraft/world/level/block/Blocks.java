// Stand-in for Minecraft's Blocks: the vanilla blocks used here, registered under their vanilla ids.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Registers each block under its vanilla id when the class loads, mostly as plain Block instances
 * built from properties alone. Blocks that vanilla gives their own classes (grass, spawner, slabs,
 * fences, trapdoors, snow layers) therefore carry no extra state or behaviour here.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().replaceable().noCollission()));
    // Terrain and stone
    public static final Block STONE = solid("stone", 1.5F, 6.0F);
    public static final Block GRANITE = solid("granite", 1.5F, 6.0F);
    public static final Block DIORITE = solid("diorite", 1.5F, 6.0F);
    public static final Block ANDESITE = solid("andesite", 1.5F, 6.0F);
    public static final Block GRASS_BLOCK = solid("grass_block", 0.6F, 0.6F);
    public static final Block DIRT = solid("dirt", 0.5F, 0.5F);
    public static final Block COARSE_DIRT = solid("coarse_dirt", 0.5F, 0.5F);
    public static final Block PODZOL = solid("podzol", 0.5F, 0.5F);
    public static final Block COBBLESTONE = solid("cobblestone", 2.0F, 6.0F);
    public static final Block OAK_PLANKS = solid("oak_planks", 2.0F, 3.0F);
    public static final Block BEDROCK = solid("bedrock", -1.0F, 3600000.0F);
    public static final Block OAK_LOG = solid("oak_log", 2.0F, 2.0F);
    public static final Block SPRUCE_LOG = solid("spruce_log", 2.0F, 2.0F);
    public static final Block WHITE_WOOL = solid("white_wool", 0.8F, 0.8F);
    public static final Block LIGHT_GRAY_WOOL = solid("light_gray_wool", 0.8F, 0.8F);
    public static final Block IRON_BLOCK = solid("iron_block", 5.0F, 6.0F);
    public static final Block MOSSY_COBBLESTONE = solid("mossy_cobblestone", 2.0F, 6.0F);
    /**
     * Spawner is a plain block here with no block entity, unlike vanilla's, which holds a spawner
     * block entity.
     */
    public static final Block SPAWNER = solid("spawner", 5.0F, 5.0F);
    public static final Block SNOW_BLOCK = solid("snow_block", 0.2F, 0.2F);
    public static final Block HAY_BLOCK = solid("hay_block", 0.5F, 0.5F);
    public static final Block COAL_BLOCK = solid("coal_block", 5.0F, 6.0F);
    public static final Block STONE_BRICKS = solid("stone_bricks", 1.5F, 6.0F);
    public static final Block MYCELIUM = solid("mycelium", 0.6F, 0.6F);
    public static final Block SMOOTH_STONE = solid("smooth_stone", 2.0F, 6.0F);
    public static final Block GRAY_CONCRETE = solid("gray_concrete", 1.8F, 1.8F);
    public static final Block LIGHT_GRAY_CONCRETE = solid("light_gray_concrete", 1.8F, 1.8F);
    public static final Block MOSS_BLOCK = solid("moss_block", 0.1F, 0.1F);
    public static final Block COPPER_BLOCK = solid("copper_block", 3.0F, 6.0F);
    public static final Block EXPOSED_COPPER = solid("exposed_copper", 3.0F, 6.0F);
    public static final Block WEATHERED_COPPER = solid("weathered_copper", 3.0F, 6.0F);
    public static final Block OXIDIZED_COPPER = solid("oxidized_copper", 3.0F, 6.0F);
    public static final Block BARRIER = solid("barrier", -1.0F, 3600000.8F);
    // Workstations and technical blocks
    public static final Block BARREL = solid("barrel", 2.5F, 2.5F);
    public static final Block BLAST_FURNACE = solid("blast_furnace", 3.5F, 3.5F);
    public static final Block CARTOGRAPHY_TABLE = solid("cartography_table", 2.5F, 2.5F);
    public static final Block COMMAND_BLOCK = solid("command_block", -1.0F, 3600000.0F);
    public static final Block REPEATING_COMMAND_BLOCK = solid("repeating_command_block", -1.0F, 3600000.0F);
    public static final Block CHAIN_COMMAND_BLOCK = solid("chain_command_block", -1.0F, 3600000.0F);
    public static final Block CHEST = register("chest",
            new ChestBlock(Properties.of().strength(2.5F), () -> BlockEntityType.CHEST));
    public static final Block TRAPPED_CHEST = register("trapped_chest",
            new ChestBlock(Properties.of().strength(2.5F), () -> BlockEntityType.TRAPPED_CHEST));
    public static final Block ENDER_CHEST = shaped("ender_chest", Properties.of().strength(22.5F, 600.0F).lightLevel(s -> 7),
            Block.box(1.0, 0.0, 1.0, 15.0, 14.0, 15.0));
    // Partial shapes
    public static final Block DIRT_PATH = shaped("dirt_path", Properties.of().strength(0.65F), Block.box(0.0, 0.0, 0.0, 16.0, 15.0, 16.0));
    /**
     * Slab is a fixed bottom half here; vanilla slabs have a type property for top, bottom and
     * double.
     */
    public static final Block OAK_SLAB = shaped("oak_slab", Properties.of().strength(2.0F, 3.0F), Block.box(0.0, 0.0, 0.0, 16.0, 8.0, 16.0));
    public static final Block OAK_TRAPDOOR = shaped("oak_trapdoor", Properties.of().strength(3.0F).noOcclusion(),
            Block.box(0.0, 0.0, 0.0, 16.0, 3.0, 16.0));
    public static final Block IRON_TRAPDOOR = shaped("iron_trapdoor", Properties.of().strength(5.0F).noOcclusion(),
            Block.box(0.0, 0.0, 0.0, 16.0, 3.0, 16.0));
    /**
     * Fence is a lone post that never connects, unlike vanilla fences, whose arms follow
     * connection properties.
     */
    public static final Block OAK_FENCE = shaped("oak_fence", Properties.of().strength(2.0F, 3.0F), Block.box(6.0, 0.0, 6.0, 10.0, 16.0, 10.0));
    public static final Block IRON_BARS = shaped("iron_bars", Properties.of().strength(5.0F, 6.0F).noOcclusion(),
            Block.box(7.0, 0.0, 7.0, 9.0, 16.0, 9.0));
    public static final Block CACTUS = shaped("cactus", Properties.of().strength(0.4F).randomTicks(), Block.box(1.0, 0.0, 1.0, 15.0, 16.0, 15.0));
    public static final Block DAYLIGHT_DETECTOR = shaped("daylight_detector", Properties.of().strength(0.2F),
            Block.box(0.0, 0.0, 0.0, 16.0, 6.0, 16.0));
    public static final Block LIGHTNING_ROD = shaped("lightning_rod", Properties.of().strength(3.0F, 6.0F).noOcclusion(),
            Block.box(6.0, 0.0, 6.0, 10.0, 16.0, 10.0));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(true, 1,
            Properties.of().strength(2.0F).noOcclusion().lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 15 : 0)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(false, 2,
            Properties.of().strength(2.0F).noOcclusion().lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 10 : 0)));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(Properties.of().strength(0.2F).noOcclusion()));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().strength(0.2F).noOcclusion()));
    // No collision
    public static final Block TORCH = register("torch", new Block(Properties.of().noCollission().instabreak().lightLevel(s -> 14)));
    public static final Block REDSTONE_TORCH = register("redstone_torch",
            new Block(Properties.of().noCollission().instabreak().lightLevel(s -> 7)));
    public static final Block OAK_SIGN = register("oak_sign", new Block(Properties.of().noCollission().strength(1.0F)));
    public static final Block FIRE = register("fire",
            new Block(Properties.of().replaceable().noCollission().instabreak().lightLevel(s -> 15)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().strength(0.25F).noCollission()));
    // Plants and snow layers: swept away by placing a block
    public static final Block SHORT_GRASS = plant("short_grass");
    public static final Block TALL_GRASS = plant("tall_grass");
    public static final Block FERN = plant("fern");
    public static final Block LARGE_FERN = plant("large_fern");
    public static final Block DEAD_BUSH = plant("dead_bush");
    /**
     * Snow layer has no layers property here, unlike vanilla's one to eight layers.
     */
    public static final Block SNOW = register("snow", new Block(Properties.of().replaceable().noCollission().strength(0.1F)));

    private Blocks() {}

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }

    private static Block solid(String id, float destroyTime, float explosionResistance) {
        return register(id, new Block(Properties.of().strength(destroyTime, explosionResistance)));
    }

    private static Block plant(String id) {
        return register(id, new Block(Properties.of().replaceable().noCollission().instabreak()));
    }

    // A plain block whose outline (and collision) is a fixed partial shape.
    private static Block shaped(String id, Properties properties, VoxelShape shape) {
        return register(id, new Block(properties) {
            @Override
            protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
                return shape;
            }
        });
    }
}
