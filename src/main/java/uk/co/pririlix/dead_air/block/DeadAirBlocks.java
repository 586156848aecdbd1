/*
 * Registers the mod's blocks in the dead_air namespace through one deferred register, so the
 * holders resolve only after that register has run on the mod bus. Each entry pairs a registry
 * name with a factory and block properties. Plain decor pieces share decor(), and each decorative
 * shape is handed to EbDecorBlock.box as six numbers through a lambda.
 */
package uk.co.pririlix.dead_air.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Dead Air's blocks: camp furniture and decor, the signal firepit and the broken relay. */
public final class DeadAirBlocks {
    public static final DeferredRegister.Blocks REGISTER = DeferredRegister.createBlocks("dead_air");

    /**
     * noOcclusion stops neighbouring faces from being culled behind these non-cube models.
     */
    public static final DeferredBlock<SurvivorTentBlock> SURVIVOR_TENT = REGISTER.registerBlock("survivor_tent",
            SurvivorTentBlock::new, BlockBehaviour.Properties.of().strength(0.8F).noOcclusion());
    public static final DeferredBlock<FoldingChairBlock> FOLDING_CHAIR = REGISTER.registerBlock("folding_chair",
            FoldingChairBlock::new, decor());
    /**
     * The firepit is a plain Block that gives off light level 15 in every state.
     */
    public static final DeferredBlock<Block> SIGNAL_FIREPIT = REGISTER.registerBlock("signal_firepit",
            Block::new, BlockBehaviour.Properties.of().strength(2.0F).noOcclusion().lightLevel(state -> 15));
    /**
     * strength(3, 6) sets destroy time 3 and explosion resistance 6; the one-argument form used
     * elsewhere sets both to the same value.
     */
    public static final DeferredBlock<BrokenRelayBlock> BROKEN_RELAY = REGISTER.registerBlock("broken_relay",
            BrokenRelayBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 6.0F).noOcclusion());

    /**
     * The factory only receives Properties, so a lambda captures each block's own box numbers.
     */
    public static final DeferredBlock<EbDecorBlock> SURVIVOR_BACKPACK = REGISTER.registerBlock("survivor_backpack",
            p -> EbDecorBlock.box(p, 4, 0, 5, 12, 10, 11), decor());
    public static final DeferredBlock<EbDecorBlock> CAMP_TABLE = REGISTER.registerBlock("camp_table",
            p -> EbDecorBlock.box(p, 1, 0, 1, 15, 12, 15), decor());
    /**
     * decor() returns a new Properties on each call, so the lightLevel added here affects only the
     * lantern.
     */
    public static final DeferredBlock<EbDecorBlock> CAMP_LANTERN = REGISTER.registerBlock("camp_lantern",
            p -> EbDecorBlock.box(p, 5, 0, 5, 11, 10, 11), decor().lightLevel(state -> 15));
    public static final DeferredBlock<EbDecorBlock> JERRYCAN = REGISTER.registerBlock("jerrycan",
            p -> EbDecorBlock.box(p, 3, 0, 5, 13, 14, 11), decor());
    public static final DeferredBlock<EbDecorBlock> COOKING_POT = REGISTER.registerBlock("cooking_pot",
            p -> EbDecorBlock.box(p, 3, 0, 3, 13, 9, 13), decor());
    public static final DeferredBlock<EbDecorBlock> MEDICAL_CASE = REGISTER.registerBlock("medical_case",
            p -> EbDecorBlock.box(p, 2, 0, 4, 14, 7, 12), decor());
    public static final DeferredBlock<EbDecorBlock> TRAFFIC_CONE = REGISTER.registerBlock("traffic_cone",
            p -> EbDecorBlock.box(p, 4, 0, 4, 12, 14, 12), decor());

    public static final DeferredBlock<ClotheslineBlock> CLOTHESLINE = REGISTER.registerBlock("clothesline",
            ClotheslineBlock::new, decor());

    private DeadAirBlocks() {}

    /** Small, quickly broken camp objects that don't hide their neighbours. */
    private static BlockBehaviour.Properties decor() {
        return BlockBehaviour.Properties.of().strength(1.0F).noOcclusion();
    }
}
