// Stand-in for Minecraft's DataComponentType: the key of one kind of item-stack component.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentType<T> {
    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id == null ? "[unregistered component]" : id.toString();
    }
}
