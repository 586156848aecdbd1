// Stand-in for Minecraft's ItemTags: the vanilla item tag keys the mod reads, and create() for its own.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> AXES = create(ResourceLocation.withDefaultNamespace("axes"));
    public static final TagKey<Item> SWORDS = create(ResourceLocation.withDefaultNamespace("swords"));

    private ItemTags() {}

    public static TagKey<Item> create(ResourceLocation id) {
        return TagKey.create(Registries.ITEM, id);
    }
}
