// Stand-in for Minecraft's Mob: goal/target selectors, straight-line navigation, look control, target and restriction.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    protected LookControl lookControl;
    protected int xpReward;
    public int ambientSoundTime;
    @Nullable
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = createNavigation(level);
        this.lookControl = new LookControl(this);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            dropChances.put(slot, 0.085F);
        }
        if (level != null && !level.isClientSide) {
            registerGoals();
        }
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new PathNavigation(this, level);
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        // Minecraft's createMobAttributes also adds ATTACK_KNOCKBACK at its default; this stub
        // adds only FOLLOW_RANGE, so a type that needs knockback must add it itself.
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    // ---- AI ----

    @Override
    public boolean isEffectiveAi() {
        return super.isEffectiveAi() && !isNoAi();
    }

    // Each server tick: target goals, goals, navigation, then the mob's own step.
    @Override
    protected void serverAiStep() {
        if (isNoAi()) {
            return;
        }
        // Minecraft also ticks sensing and the move, look and jump controls in this step; this
        // stub has none of those steps, since its LookControl turns the mob at once.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
    }

    protected void customServerAiStep() {
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (!level().isClientSide && isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    public void playAmbientSound() {
        playSound(getAmbientSound(), getSoundVolume(), getVoicePitch());
    }

    @Nullable
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    // Stand-in: nothing despawns.
    public void checkDespawn() {
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    public boolean canBeLeashed() {
        return true;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public float getEquipmentDropChance(EquipmentSlot slot) {
        return dropChances.getOrDefault(slot, 0.0F);
    }

    @Override
    protected void dropCustomDeathLoot(DamageSource source) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty() && random.nextFloat() < getEquipmentDropChance(slot)) {
                setItemSlot(slot, ItemStack.EMPTY);
                spawnAtLocation(stack);
            }
        }
    }

    // ---- restriction ----

    public void restrictTo(BlockPos center, int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }

    public void clearRestriction() {
        this.restrictRadius = -1.0F;
    }

    public boolean hasRestriction() {
        return restrictRadius != -1.0F;
    }

    public BlockPos getRestrictCenter() {
        return restrictCenter;
    }

    public float getRestrictRadius() {
        return restrictRadius;
    }

    public boolean isWithinRestriction() {
        return isWithinRestriction(blockPosition());
    }

    public boolean isWithinRestriction(BlockPos pos) {
        return restrictRadius == -1.0F || restrictCenter.distSqr(pos) < (double) (restrictRadius * restrictRadius);
    }

    // ---- spawning, interaction, combat ----

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                       @Nullable SpawnGroupData spawnData) {
        // Minecraft's finalizeSpawn also rolls a random follow-range bonus and left-handedness;
        // this stub changes nothing and only hands back the group data.
        return spawnData;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) {
            return InteractionResult.PASS;
        }
        // Minecraft checks leash and spawn-egg use before mobInteract; this stub goes straight to
        // it.
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // Melee: attack damage plus the held item's, knockback from the attribute.
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        ItemStack weapon = getMainHandItem();
        if (!weapon.isEmpty()) {
            damage += (float) weapon.getItem().getAttackDamage(weapon);
        }
        boolean hit = target.hurt(damageSources().mobAttack(this), damage);
        if (hit) {
            double kb = getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (kb > 0 && target instanceof LivingEntity living) {
                float yaw = getYRot() * ((float) Math.PI / 180F);
                living.knockback(kb * 0.5, Mth.sin(yaw), -Mth.cos(yaw));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            setLastHurtMob(target);
        }
        return hit;
    }

    // Reach: the mob's box grown by about 0.83 blocks sideways touches the target's box.
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        AABB reach = getBoundingBox().inflate(0.83, 0.0, 0.83);
        return reach.intersects(target.getBoundingBox());
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only these three flags are saved; Minecraft also saves equipment, drop chances and leash
        // state.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) {
            tag.putBoolean("NoAI", true);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
    }
}
