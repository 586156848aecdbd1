// Stand-in for Radio Towers' plane entity (radiotowers:planeentity): a plain entity that can be marked as a crashed wreck.
package com.radiotowers.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PlaneEntity extends Entity {
    public static final EntityDataAccessor<Boolean> DATA_CRASHED =
            SynchedEntityData.defineId(PlaneEntity.class, EntityDataSerializers.BOOLEAN);

    public PlaneEntity(EntityType<? extends PlaneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_CRASHED, false);
    }

    public void markAsCrashedWreck() {
        entityData.set(DATA_CRASHED, true);
    }

    public boolean isCrashed() {
        return entityData.get(DATA_CRASHED);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("Crashed", isCrashed());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(DATA_CRASHED, tag.getBoolean("Crashed"));
    }
}
