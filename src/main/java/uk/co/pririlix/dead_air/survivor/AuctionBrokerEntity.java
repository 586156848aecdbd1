/*
 * Defines a trader entity built on the vanilla wandering trader that stays put. It is kept from
 * despawning, gets only float and look goals, and has an empty trade refresh, so its offers come
 * only from outside code. On the server the constructor rolls a random skin key into synced entity
 * data, which carries it to clients. The save methods write the key under the "Skin" tag and read
 * it back, so a reloaded broker keeps its look.
 */
package uk.co.pririlix.dead_air.survivor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The auction stall's trader: a wandering trader in a survivor skin who stays at the stall.
 * Its stock comes from {@link AuctionTraderSpawner}, which also removes it when the stall packs up.
 */
public class AuctionBrokerEntity extends WanderingTrader {

    /**
     * Holds the synced skin key, in the same shape as survivor skin keys. The default defined
     * below applies until the server constructor or a loaded save sets it.
     */
    private static final EntityDataAccessor<String> DATA_SKIN = SynchedEntityData.defineId(AuctionBrokerEntity.class,
            EntityDataSerializers.STRING);

    public AuctionBrokerEntity(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
        // Keeps the broker from despawning when no player is near.
        setPersistenceRequired();
        // The skin is rolled only on the server. Clients receive the server's value through synced
        // data.
        if (!level.isClientSide) {
            // Same keys as survivor skins: <profession>_<male|female>_<0|1>.
            SurvivorEntity.Profession[] pool = SurvivorEntity.Profession.fieldPool();
            // For example, a pool entry with id "scavenger", a true nextBoolean and a variant of 1
            // give "scavenger_female_1".
            entityData.set(DATA_SKIN, pool[random.nextInt(pool.length)].id
                    + (random.nextBoolean() ? "_female_" : "_male_") + random.nextInt(SurvivorIdentity.SKIN_VARIANT_COUNT));
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Used until the server sets a rolled key or a loaded one.
        builder.define(DATA_SKIN, "scavenger_male_0");
    }

    /** Stands at the stall: no strolling, no panicking off. */
    @Override
    protected void registerGoals() {
        // No movement goals are added, which keeps it at the stall. Priority 0 puts floating ahead
        // of the two look goals.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(10, new RandomLookAroundGoal(this));
    }

    /** No vanilla wandering-trader stock; the spawner fills the offers. */
    @Override
    protected void updateTrades() {
    }

    public String getSkinTextureKey() {
        return entityData.get(DATA_SKIN);
    }

    public boolean isFemaleSkin() {
        // Worked out from the key rather than stored. Any key without "_female_", including one
        // loaded from a save, counts as male.
        return getSkinTextureKey().contains("_female_");
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Skin", getSkinTextureKey());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without the key keeps the skin rolled in the constructor.
        if (tag.contains("Skin")) {
            entityData.set(DATA_SKIN, tag.getString("Skin"));
        }
    }
}
