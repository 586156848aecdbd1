// Stand-in for Minecraft's LootContextParamSets: the parameter sets of the loot table kinds used here.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    public static final LootContextParamSet EMPTY = new LootContextParamSet(Set.of(), Set.of());
    public static final LootContextParamSet CHEST = new LootContextParamSet(
            Set.of(LootContextParams.ORIGIN), Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY));
    public static final LootContextParamSet GIFT = new LootContextParamSet(
            Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY), Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY));

    private LootContextParamSets() {}
}
