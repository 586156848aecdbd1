// Stand-in for Radio Towers' mod content: the radio panel block radiotowers:radio_panel (+ its item) and the plane entity radiotowers:planeentity.
package com.radiotowers;

import com.radiotowers.entity.PlaneEntity;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class RadioTowers {
    private RadioTowers() {}

    public static void register() {
        ResourceLocation panelId = ResourceLocation.fromNamespaceAndPath("radiotowers", "radio_panel");
        Block panel = Registry.register(BuiltInRegistries.BLOCK, panelId,
                new Block(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
        Registry.register(BuiltInRegistries.ITEM, panelId, new BlockItem(panel, new Item.Properties()));
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("radiotowers", "planeentity"),
                EntityType.Builder.<PlaneEntity>of(PlaneEntity::new, MobCategory.MISC).sized(6.0F, 2.5F)
                        .clientTrackingRange(10).build("planeentity"));
    }
}
