// Stand-in for Minecraft's AttributeMap: the attribute instances of one living entity, created on first use.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
        for (Holder<Attribute> holder : supplier.holders().values()) {
            getInstance(holder);
        }
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // Any attribute gets an instance here, starting from the supplier's base value or else the
        // attribute's own default; in Minecraft an attribute that the supplier lacks gives no
        // instance.
        return instances.computeIfAbsent(attribute.value(),
                a -> new AttributeInstance(attribute, supplier.getBaseValue(attribute)));
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute.value()) || supplier.hasAttribute(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getBaseValue();
    }

    public Collection<AttributeInstance> getInstances() {
        return Collections.unmodifiableCollection(instances.values());
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance inst : instances.values()) {
            ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(inst.getAttribute().value());
            if (id == null) {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            tag.putString("id", id.toString());
            tag.putDouble("base", inst.getBaseValue());
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
            if (id == null) {
                continue;
            }
            BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(h -> getInstance(h).setBaseValue(tag.getDouble("base")));
        }
    }
}
