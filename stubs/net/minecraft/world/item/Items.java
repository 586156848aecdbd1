// Stand-in for Minecraft's Items: the vanilla items used here, registered under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers a small subset of Minecraft's items under their vanilla ids, through helper factories.
 * Several items that have their own item classes in Minecraft are plain Items here, so they keep
 * only their id, stack size, durability or rarity and no behaviour.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    // Block items (what the dev server's /give hands out for building)
    public static final Item STONE = block(Blocks.STONE);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item TORCH = block(Blocks.TORCH);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item TRAPPED_CHEST = block(Blocks.TRAPPED_CHEST);
    public static final Item CAMPFIRE = block(Blocks.CAMPFIRE);
    public static final Item WHITE_WOOL = block(Blocks.WHITE_WOOL);
    public static final Item LIGHTNING_ROD = block(Blocks.LIGHTNING_ROD);
    public static final Item WHITE_BED = register("white_bed", new BlockItem(Blocks.WHITE_BED, new Item.Properties().stacksTo(1)));
    // Materials
    public static final Item COAL = simple("coal");
    public static final Item DIAMOND = simple("diamond");
    public static final Item EMERALD = simple("emerald");
    public static final Item IRON_INGOT = simple("iron_ingot");
    public static final Item GOLD_INGOT = simple("gold_ingot");
    public static final Item STICK = simple("stick");
    public static final Item PAPER = simple("paper");
    public static final Item ECHO_SHARD = simple("echo_shard");
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item ARROW = simple("arrow");
    // Loot-table items (plain: no behaviour modelled; vanilla stack sizes)
    public static final Item COPPER_INGOT = simple("copper_ingot");
    public static final Item RAW_COPPER = simple("raw_copper");
    public static final Item IRON_NUGGET = simple("iron_nugget");
    public static final Item GOLD_NUGGET = simple("gold_nugget");
    /**
     * Redstone, repeater and comparator are block items in Minecraft that place their blocks; here
     * they are plain items and cannot be placed.
     */
    public static final Item REDSTONE = simple("redstone");
    public static final Item REPEATER = simple("repeater");
    public static final Item COMPARATOR = simple("comparator");
    public static final Item FLINT = simple("flint");
    public static final Item FEATHER = simple("feather");
    public static final Item STRING = simple("string");
    public static final Item LEATHER = simple("leather");
    public static final Item GUNPOWDER = simple("gunpowder");
    /**
     * Compass, map, firework rocket and flint and steel have their own item classes with use
     * actions in Minecraft; these are plain items.
     */
    public static final Item COMPASS = simple("compass");
    public static final Item MAP = simple("map");
    public static final Item FIREWORK_ROCKET = simple("firework_rocket");
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    // Food (plain items: eating is not modelled)
    public static final Item APPLE = simple("apple");
    public static final Item BREAD = simple("bread");
    public static final Item COOKED_BEEF = simple("cooked_beef");
    public static final Item COOKED_CHICKEN = simple("cooked_chicken");
    public static final Item COOKED_COD = simple("cooked_cod");
    public static final Item BAKED_POTATO = simple("baked_potato");
    public static final Item CARROT = simple("carrot");
    public static final Item GOLDEN_CARROT = simple("golden_carrot");
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().rarity(Rarity.RARE)));
    public static final Item GLISTERING_MELON_SLICE = simple("glistering_melon_slice");
    public static final Item COOKIE = simple("cookie");
    public static final Item PUMPKIN_PIE = simple("pumpkin_pie");
    public static final Item DRIED_KELP = simple("dried_kelp");
    public static final Item MUSHROOM_STEW = register("mushroom_stew", new Item(new Item.Properties().stacksTo(1)));
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item(new Item.Properties().stacksTo(16)));
    // Weapons
    public static final Item WOODEN_SWORD = sword("wooden_sword", Tiers.WOOD);
    public static final Item STONE_SWORD = sword("stone_sword", Tiers.STONE);
    public static final Item IRON_SWORD = sword("iron_sword", Tiers.IRON);
    public static final Item STONE_AXE = register("stone_axe",
            new AxeItem(Tiers.STONE, new Item.Properties().attributes(AxeItem.createAttributes(Tiers.STONE, 7.0F, -3.2F))));
    public static final Item IRON_AXE = register("iron_axe",
            new AxeItem(Tiers.IRON, new Item.Properties().attributes(AxeItem.createAttributes(Tiers.IRON, 6.0F, -3.1F))));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    /**
     * Minecraft uses a dedicated shield class that blocks attacks; this is a plain item with the
     * same durability.
     */
    public static final Item SHIELD = register("shield", new Item(new Item.Properties().durability(336)));
    // Armour
    public static final Item LEATHER_HELMET = armor("leather_helmet", ArmorItem.Type.HELMET, 5, ArmorMaterials.LEATHER);
    public static final Item LEATHER_CHESTPLATE = armor("leather_chestplate", ArmorItem.Type.CHESTPLATE, 5, ArmorMaterials.LEATHER);
    public static final Item LEATHER_LEGGINGS = armor("leather_leggings", ArmorItem.Type.LEGGINGS, 5, ArmorMaterials.LEATHER);
    public static final Item LEATHER_BOOTS = armor("leather_boots", ArmorItem.Type.BOOTS, 5, ArmorMaterials.LEATHER);
    public static final Item CHAINMAIL_HELMET = armor("chainmail_helmet", ArmorItem.Type.HELMET, 15, ArmorMaterials.CHAIN);
    public static final Item CHAINMAIL_CHESTPLATE = armor("chainmail_chestplate", ArmorItem.Type.CHESTPLATE, 15, ArmorMaterials.CHAIN);
    public static final Item CHAINMAIL_LEGGINGS = armor("chainmail_leggings", ArmorItem.Type.LEGGINGS, 15, ArmorMaterials.CHAIN);
    public static final Item IRON_HELMET = armor("iron_helmet", ArmorItem.Type.HELMET, 15, ArmorMaterials.IRON);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", ArmorItem.Type.CHESTPLATE, 15, ArmorMaterials.IRON);
    public static final Item IRON_BOOTS = armor("iron_boots", ArmorItem.Type.BOOTS, 15, ArmorMaterials.IRON);

    private Items() {}

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }

    private static Item simple(String id) {
        return register(id, new Item(new Item.Properties()));
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item sword(String id, Tier tier) {
        return register(id, new SwordItem(tier, new Item.Properties().attributes(SwordItem.createAttributes(tier, 3, -2.4F))));
    }

    private static Item armor(String id, ArmorItem.Type type, int durabilityFactor, net.minecraft.core.Holder<ArmorMaterial> material) {
        return register(id, new ArmorItem(material, type, new Item.Properties().durability(type.getDurability(durabilityFactor))));
    }
}
