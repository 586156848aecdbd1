// Stand-in for Minecraft's DamageSource: one hit's damage type plus the direct and causing entities.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Vec3 sourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity,
                        @Nullable Vec3 sourcePosition) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.sourcePosition = sourcePosition;
    }

    public DamageSource(Holder<DamageType> type, Vec3 sourcePosition) {
        this(type, null, null, sourcePosition);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    public boolean isDirect() {
        return causingEntity == directEntity;
    }

    @Nullable
    public Vec3 getSourcePosition() {
        if (sourcePosition != null) {
            return sourcePosition;
        }
        return directEntity != null ? directEntity.position() : null;
    }

    public boolean isCreativePlayer() {
        return causingEntity instanceof Player player && player.getAbilities().instabuild;
    }

    public String getMsgId() {
        return type.value().msgId();
    }

    public DamageType type() {
        return type.value();
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.is(key);
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.is(tag);
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
