// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type (vanilla + mod-registered).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static boolean vanillaAdded;

    private DefaultAttributes() {
    }

    // Called with what EntityAttributeCreationEvent collects.
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        addVanilla();
        SUPPLIERS.put(type, supplier);
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        addVanilla();
        AttributeSupplier supplier = SUPPLIERS.get(type);
        // A type with no supplier gets the bare living attributes here; in Minecraft the lookup
        // gives null for such a type.
        return supplier != null ? supplier : LivingEntity.createLivingAttributes().build();
    }

    public static boolean hasSupplier(EntityType<?> type) {
        addVanilla();
        return SUPPLIERS.containsKey(type);
    }

    // Filled on first use, after EntityType's constants exist.
    private static synchronized void addVanilla() {
        if (vanillaAdded) {
            return;
        }
        vanillaAdded = true;
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        SUPPLIERS.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
        SUPPLIERS.put(EntityType.HUSK, Husk.createAttributes().build());
        SUPPLIERS.put(EntityType.SKELETON, Skeleton.createAttributes().build());
        SUPPLIERS.put(EntityType.PILLAGER, Pillager.createAttributes().build());
        SUPPLIERS.put(EntityType.VILLAGER, Villager.createAttributes().build());
        SUPPLIERS.put(EntityType.WANDERING_TRADER, WanderingTrader.createAttributes().build());
    }
}
