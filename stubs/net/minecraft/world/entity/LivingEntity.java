// Stand-in for Minecraft's LivingEntity: health, attributes, the damage/death pipeline, effects, equipment, sleeping.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public int hurtDuration = 10;
    protected float lastHurt;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT);
    }

    // ---- attributes and health ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            // Minecraft first posts NeoForge's LivingHealEvent, which can change or cancel the
            // amount, but this stub heals directly.
            setHealth(getHealth() + amount);
        }
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    // The ARMOR attribute plus the defense of armour worn in its own slot.
    public int getArmorValue() {
        // Minecraft reads only the ARMOR attribute, which worn armour raises through attribute
        // modifiers. setItemSlot adds no modifiers here, so each item's defense is added directly.
        double armor = getAttributeValue(Attributes.ARMOR);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.isArmor() && getItemBySlot(slot).getItem() instanceof ArmorItem item && item.getEquipmentSlot() == slot) {
                armor += item.getDefense();
            }
        }
        return Mth.floor(armor);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    public boolean isBaby() {
        return false;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) {
            return;
        }
        if (isSleeping() && !isBedAt(sleepingPos)) {
            stopSleeping();
        }
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        if (!level().isClientSide && !isDeadOrDying()) {
            serverAiStep();
        }
    }

    @Override
    public void baseTick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (isDeadOrDying() && !isRemoved()) {
            tickDeath();
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        if (lastHurtMob != null && !lastHurtMob.isAlive()) {
            lastHurtMob = null;
        }
        if (!level().isClientSide) {
            tickEffects();
        }
    }

    protected void serverAiStep() {
    }

    @Override
    public boolean isEffectiveAi() {
        return !level().isClientSide;
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    // ---- damage ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike Minecraft, fire damage is not ignored under fire resistance, and shields are
        // never checked because isDamageSourceBlocked is always false.
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) {
            return false;
        }
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) {
            return false;
        }
        amount = Math.max(0.0F, event.getAmount());
        if (isSleeping()) {
            stopSleeping();
        }
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && attacker != this) {
            setLastHurtByMob(living);
        }
        Entity direct = source.getDirectEntity();
        if (direct != null && direct != this) {
            double dx = direct.getX() - getX();
            double dz = direct.getZ() - getZ();
            // Near-zero offsets skip knockback here, where Minecraft picks a small random
            // direction instead.
            if (dx * dx + dz * dz > 1.0e-4) {
                knockback(0.4, dx, dz);
            }
        }
        hurtMarked = true;
        if (isDeadOrDying()) {
            playSound(getDeathSound(), getSoundVolume(), getVoicePitch());
            die(source);
        } else {
            playSound(getHurtSound(source), getSoundVolume(), getVoicePitch());
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return;
        }
        // No further NeoForge damage events and no combat tracker entry come from this stub.
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float afterAbsorption = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - afterAbsorption));
        if (afterAbsorption != 0.0F) {
            setHealth(getHealth() - afterAbsorption);
        }
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            return amount;
        }
        // Armour loses no durability here, while Minecraft damages worn armour in this step.
        return CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(),
                (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS) || source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            return amount;
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) {
            int keep = 25 - (resistance.getAmplifier() + 1) * 5;
            // Enchantment protection, which Minecraft applies after resistance, is left out here.
            amount = Math.max(amount * keep / 25.0F, 0.0F);
        }
        return amount;
    }

    public boolean isDamageSourceBlocked(DamageSource source) {
        return false;
    }

    public void knockback(double strength, double x, double z) {
        // No LivingKnockBackEvent is posted here, unlike NeoForge, whose event may change or
        // cancel the strength and direction.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        hasImpulse = true;
        Vec3 old = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(old.x / 2.0 - push.x, onGround() ? Math.min(0.4, old.y / 2.0 + strength) : old.y,
                old.z / 2.0 - push.z);
    }

    // Death: LivingDeathEvent (cancel keeps it alive), then drops through LivingDropsEvent; removal follows in tickDeath.
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        if (isSleeping()) {
            stopSleeping();
        }
        if (!level().isClientSide) {
            dropAllDeathLoot(source);
        }
        setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        captureDrops = drops;
        try {
            // Only dropCustomDeathLoot runs here. There is no loot table, doMobLoot gamerule,
            // equipment drop or experience as in Minecraft, and the recently-hit flag checks
            // whether the last attacker is a Player instead of using a recent-player-hit timer.
            if (shouldDropLoot()) {
                dropCustomDeathLoot(source);
            }
        } finally {
            captureDrops = null;
        }
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops,
                getLastHurtByMob() instanceof Player));
        if (!event.isCanceled()) {
            for (ItemEntity item : drops) {
                level().addFreshEntity(item);
            }
        }
    }

    protected void dropCustomDeathLoot(DamageSource source) {
    }

    protected boolean shouldDropLoot() {
        return true;
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    public boolean canAttack(LivingEntity target) {
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        return target.isAlive() && !target.isInvulnerable();
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
        } else {
            this.lastHurtMob = null;
        }
        this.lastHurtMobTimestamp = tickCount;
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    public boolean isUsingItem() {
        return false;
    }

    // ---- rotation ----

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        // canBeAffected is always true here and no MobEffectEvent is posted, while Minecraft
        // refuses some effects, such as poison on undead, and lets NeoForge veto them.
        if (!canBeAffected(effect)) {
            return false;
        }
        MobEffectInstance existing = activeEffects.get(effect.getEffect().value());
        if (existing == null) {
            activeEffects.put(effect.getEffect().value(), new MobEffectInstance(effect));
            return true;
        }
        return existing.update(effect);
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect.value()) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return List.copyOf(activeEffects.values());
    }

    protected void tickEffects() {
        for (MobEffect key : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance inst = activeEffects.get(key);
            if (inst != null && !inst.tick(this)) {
                activeEffects.remove(key);
            }
        }
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    // ---- sleeping ----

    public void startSleeping(BlockPos pos) {
        if (isPassenger()) {
            stopRiding();
        }
        markBed(pos, true);
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        this.sleepingPos = pos.immutable();
        setDeltaMovement(Vec3.ZERO);
        hasImpulse = true;
    }

    public void stopSleeping() {
        if (sleepingPos != null) {
            // The entity stays where it lay, while Minecraft also moves it to a stand-up spot
            // beside the bed.
            markBed(sleepingPos, false);
        }
        this.sleepingPos = null;
        setPose(Pose.STANDING);
    }

    // NeoForge: a sleeping place holds only while its block answers isBed, and such a block is told who lies down and gets up.
    private boolean isBedAt(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        return state.getBlock().isBed(state, level(), pos, this);
    }

    private void markBed(BlockPos pos, boolean occupied) {
        if (isBedAt(pos)) {
            BlockState state = level().getBlockState(pos);
            state.getBlock().setBedOccupied(state, level(), pos, this, occupied);
        }
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public Optional<BlockPos> getSleepingPos() {
        return Optional.ofNullable(sleepingPos);
    }

    public void setSleepingPos(BlockPos pos) {
        this.sleepingPos = pos;
    }

    public void clearSleepingPos() {
        this.sleepingPos = null;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        EntityDimensions base = super.getDimensions(pose);
        return pose == Pose.SLEEPING ? EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F) : base;
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.putInt("DeathTime", deathTime);
        tag.put("attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance inst : activeEffects.values()) {
                effects.add(inst.save());
            }
            tag.put("active_effects", effects);
        }
        CompoundTag gear = new CompoundTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) {
                gear.put(slot.getName(), stack.save(registryAccess()));
            }
        }
        tag.put("Equipment", gear);
        if (sleepingPos != null) {
            // The sleeping spot is saved as one packed long, while Minecraft stores it as
            // SleepingX, SleepingY and SleepingZ ints.
            tag.putLong("SleepingPos", sleepingPos.asLong());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes")) {
            attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        }
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        deathTime = tag.getInt("DeathTime");
        activeEffects.clear();
        ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance.load(effects.getCompound(i)).ifPresent(e -> activeEffects.put(e.getEffect().value(), e));
        }
        if (tag.contains("Equipment")) {
            CompoundTag gear = tag.getCompound("Equipment");
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                setItemSlot(slot, gear.contains(slot.getName())
                        ? ItemStack.parseOptional(registryAccess(), gear.getCompound(slot.getName())) : ItemStack.EMPTY);
            }
        }
        if (tag.contains("SleepingPos")) {
            sleepingPos = BlockPos.of(tag.getLong("SleepingPos"));
            setPose(Pose.SLEEPING);
        }
    }
}
