/*
 * Registers the mod's items through one deferred register in the dead_air namespace. Radios and
 * walkies are built from lambdas that add their tier. GeckoLib items pass their constructor,
 * recipe components and the static note are plain items, and each block item wraps a holder from
 * DeadAirBlocks that resolves when the item is registered. single() gives a fresh stack-of-one
 * Properties each time.
 */
package uk.co.pririlix.dead_air.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import uk.co.pririlix.dead_air.block.DeadAirBlocks;

/** Dead Air's items: radios, walkies, story items, the breaker's components and the block items. */
public final class DeadAirItems {
    public static final DeferredRegister.Items REGISTER = DeferredRegister.createItems("dead_air");

    /** Hits like a netherite sword (8 damage); never wears out. */
    public static final DeferredItem<SignalBreakerItem> SIGNAL_BREAKER = REGISTER.registerItem("signal_breaker",
            SignalBreakerItem::new,
            new Item.Properties().stacksTo(1).attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F)));

    /**
     * Each tier is its own item; RadioItem derives the tier's model and texture from it.
     */
    public static final DeferredItem<RadioItem> RADIO_T1 = REGISTER.registerItem("radio_t1",
            p -> new RadioItem(p, RadioItem.Tier.T1), single());
    public static final DeferredItem<RadioItem> RADIO_T2 = REGISTER.registerItem("radio_t2",
            p -> new RadioItem(p, RadioItem.Tier.T2), single());
    public static final DeferredItem<RadioItem> RADIO_T3 = REGISTER.registerItem("radio_t3",
            p -> new RadioItem(p, RadioItem.Tier.T3), single());
    /**
     * Walkies start at T2; WalkieItem.Tier has only T2 and T3.
     */
    public static final DeferredItem<WalkieItem> WALKIE_T2 = REGISTER.registerItem("walkie_t2",
            p -> new WalkieItem(p, WalkieItem.Tier.T2), single());
    public static final DeferredItem<WalkieItem> WALKIE_T3 = REGISTER.registerItem("walkie_t3",
            p -> new WalkieItem(p, WalkieItem.Tier.T3), single());

    public static final DeferredItem<SignalDecoderItem> SIGNAL_DECODER = REGISTER.registerItem("signal_decoder",
            SignalDecoderItem::new, single());
    public static final DeferredItem<RelayLogItem> RELAY_LOG = REGISTER.registerItem("relay_log",
            RelayLogItem::new, single());
    /**
     * The chord alone uses default Properties, so unlike the other story items it stacks to 64.
     */
    public static final DeferredItem<ResonantChordItem> RESONANT_CHORD = REGISTER.registerItem("resonant_chord",
            ResonantChordItem::new, new Item.Properties());
    /**
     * registerSimpleItem builds a plain Item with default properties.
     */
    public static final DeferredItem<Item> STATIC_NOTE = REGISTER.registerSimpleItem("static_note");
    public static final DeferredItem<DimensionalRelayItem> DIMENSIONAL_RELAY = REGISTER.registerItem("dimensional_relay",
            DimensionalRelayItem::new, single());

    // The Signal Breaker's recipe inputs.
    public static final DeferredItem<Item> COMPONENT_DISTORTION_CORE = REGISTER.registerSimpleItem("distortion_core");
    public static final DeferredItem<Item> COMPONENT_BROADCASTER_COIL = REGISTER.registerSimpleItem("broadcaster_coil");
    public static final DeferredItem<Item> COMPONENT_MAW_FANG = REGISTER.registerSimpleItem("maw_fang");
    public static final DeferredItem<Item> COMPONENT_SCRAMBLER_CHIP = REGISTER.registerSimpleItem("scrambler_chip");
    public static final DeferredItem<Item> COMPONENT_ECHO_CRYSTAL = REGISTER.registerSimpleItem("echo_crystal");

    // Block items (the broken relay has none).
    public static final DeferredItem<BlockItem> SURVIVOR_TENT = REGISTER.registerSimpleBlockItem(DeadAirBlocks.SURVIVOR_TENT);
    /**
     * registerSimpleBlockItem names each item after its block's registry path, so the camp_table
     * block gets a camp_table item.
     */
    public static final DeferredItem<BlockItem> FOLDING_CHAIR = REGISTER.registerSimpleBlockItem(DeadAirBlocks.FOLDING_CHAIR);
    public static final DeferredItem<BlockItem> SIGNAL_FIREPIT = REGISTER.registerSimpleBlockItem(DeadAirBlocks.SIGNAL_FIREPIT);
    public static final DeferredItem<BlockItem> SURVIVOR_BACKPACK = REGISTER.registerSimpleBlockItem(DeadAirBlocks.SURVIVOR_BACKPACK);
    public static final DeferredItem<BlockItem> CAMP_TABLE = REGISTER.registerSimpleBlockItem(DeadAirBlocks.CAMP_TABLE);
    public static final DeferredItem<BlockItem> CAMP_LANTERN = REGISTER.registerSimpleBlockItem(DeadAirBlocks.CAMP_LANTERN);
    public static final DeferredItem<BlockItem> JERRYCAN = REGISTER.registerSimpleBlockItem(DeadAirBlocks.JERRYCAN);
    public static final DeferredItem<BlockItem> COOKING_POT = REGISTER.registerSimpleBlockItem(DeadAirBlocks.COOKING_POT);
    public static final DeferredItem<BlockItem> MEDICAL_CASE = REGISTER.registerSimpleBlockItem(DeadAirBlocks.MEDICAL_CASE);
    public static final DeferredItem<BlockItem> TRAFFIC_CONE = REGISTER.registerSimpleBlockItem(DeadAirBlocks.TRAFFIC_CONE);
    public static final DeferredItem<BlockItem> CLOTHESLINE = REGISTER.registerSimpleBlockItem(DeadAirBlocks.CLOTHESLINE);

    private DeadAirItems() {}

    /**
     * A new Properties on each call, so a caller can chain more settings without affecting other
     * items.
     */
    private static Item.Properties single() {
        return new Item.Properties().stacksTo(1);
    }
}
