// Stand-in for Minecraft's EntityType: how to build an entity kind, its size; vanilla types in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Husk> HUSK = register("husk",
            Builder.of(Husk::new, MobCategory.MONSTER).sized(0.6F, 1.95F).clientTrackingRange(8));
    /**
     * No updateInterval is set here, so items keep the builder's 3, while Minecraft's item type
     * updates every 20 ticks.
     */
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(6));
    /**
     * The update interval stays at 3 in this stub, while Minecraft gives lightning
     * Integer.MAX_VALUE.
     */
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            Builder.of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F).noSave().clientTrackingRange(16));
    public static final EntityType<Pillager> PILLAGER = register("pillager",
            Builder.of(Pillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F).clientTrackingRange(8));
    /**
     * The update interval is left at 3 here, while Minecraft's player type sets 2.
     */
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).noSave().noSummon()
                    .clientTrackingRange(32));
    public static final EntityType<Skeleton> SKELETON = register("skeleton",
            Builder.of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F).clientTrackingRange(8));
    public static final EntityType<Villager> VILLAGER = register("villager",
            Builder.of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F).clientTrackingRange(10));
    public static final EntityType<WanderingTrader> WANDERING_TRADER = register("wandering_trader",
            Builder.of(WanderingTrader::new, MobCategory.CREATURE).sized(0.6F, 1.95F).clientTrackingRange(10));
    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).clientTrackingRange(8));

    // Rawly typed so that X::new with an (EntityType<? extends X>, Level) constructor fits whatever T is inferred.
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @SuppressWarnings("rawtypes")
        T create(EntityType type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean canSummon;
    private final boolean canSerialize;
    private final int clientTrackingRange;
    private final int updateInterval;
    @Nullable
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
                      boolean canSummon, boolean canSerialize, int clientTrackingRange, int updateInterval) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.canSummon = canSummon;
        this.canSerialize = canSerialize;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(id));
    }

    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? Optional.empty() : Optional.ofNullable(BuiltInRegistries.ENTITY_TYPE.containsKey(rl)
                ? BuiltInRegistries.ENTITY_TYPE.get(rl) : null);
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    @Nullable
    public T create(Level level) {
        // There is no feature-flag check here: Minecraft returns null when the type is not enabled
        // in the level, but this stub always calls the factory.
        return factory.create(this, level);
    }

    // Creates the entity at the block's bottom centre, runs finalizeSpawn for mobs and adds it to the level.
    @Nullable
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T entity = create(level);
        if (entity == null) {
            return null;
        }
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.yHeadRot = mob.getYRot();
            mob.yBodyRot = mob.getYRot();
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        }
        // This stub adds no passengers and plays no ambient sound. It also gives null when
        // addFreshEntity refuses the entity, whereas Minecraft returns the created entity either
        // way.
        return level.addFreshEntity(entity) ? entity : null;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public float getWidth() {
        return dimensions.width();
    }

    public float getHeight() {
        return dimensions.height();
    }

    public MobCategory getCategory() {
        return category;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public boolean canSummon() {
        return canSummon;
    }

    public boolean canSerialize() {
        return canSerialize;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public int updateInterval() {
        return updateInterval;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
            if (id == null) {
                return "entity.unregistered";
            }
            descriptionId = "entity." + id.getNamespace() + "." + id.getPath();
        }
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "EntityType[" + (id == null ? "unregistered" : id) + "]";
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;
        private boolean canSummon = true;
        private boolean canSerialize = true;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> noSummon() {
            this.canSummon = false;
            return this;
        }

        public Builder<T> noSave() {
            this.canSerialize = false;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> build(String id) {
            // The id is ignored here, while Minecraft uses it to look up a data-fixer type for
            // types that can be saved.
            return new EntityType<>(factory, category, dimensions, fireImmune, canSummon, canSerialize,
                    clientTrackingRange, updateInterval);
        }
    }
}
