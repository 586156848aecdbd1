/*
 * A stationary, persistent Listener-encounter target that players must break. It remembers the ID
 * of its encounter. Each server tick it discards itself once that encounter is no longer active,
 * and it hums and emits glow particles on a timer. When killed, it sends sparks, plays its break
 * animation and reports the break to the encounter. Only players and invulnerability-bypassing
 * sources can damage it, each hit is capped, and all knockback and sideways motion is cancelled.
 * Animations run through two GeckoLib controllers: a looping idle one and a trigger-only one for
 * hit and break.
 */
package uk.co.pririlix.dead_air.entity;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

import uk.co.pririlix.dead_air.client.DeadAirSounds;
import uk.co.pririlix.dead_air.encounter.ListenerEncounter;

/**
 * The signal anchor of a Listener encounter. Stationary (no AI), only
 * damageable by players or invulnerability-bypassing damage; breaking it
 * notifies its encounter.
 */
public class SignalAnchorEntity extends Mob implements GeoEntity {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.signal_anchor.idle");
    private static final RawAnimation HIT = RawAnimation.begin().thenPlay("animation.signal_anchor.hit");
    /**
     * BREAK holds its last frame, and tickDeath keeps that pose on screen until the entity is
     * removed.
     */
    private static final RawAnimation BREAK = RawAnimation.begin().thenPlayAndHold("animation.signal_anchor.break");

    /** Cyan dust particles. */
    private static final DustParticleOptions GLOW =
            new DustParticleOptions(new Vector3f(0.18f, 0.66f, 1.0f), 1.0f);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * This is null when no encounter was set and none was saved. In that case the anchor neither
     * removes itself nor reports its death.
     */
    private UUID encounterId;

    public SignalAnchorEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.setNoAi(true); // stationary
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // With 16 health and the 5-damage cap in hurt, breaking it takes at least four hits: 5, 5,
        // 5, then 1.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0) // it does not budge
                .add(Attributes.MOVEMENT_SPEED, 0.0);
    }

    public void setEncounter(UUID id) {
        this.encounterId = id;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only players, or sources that bypass invulnerability, can damage it.
        if (source.getEntity() instanceof Player || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Each hit deals at most 5 damage.
            boolean hit = super.hurt(source, Math.min(amount, 5.0f));
            // The hit animation is skipped on the killing blow so that die can play break on the
            // same controller instead.
            if (hit && isAlive()) this.triggerAnim("hit", "hit");
            return hit;
        }
        // Returning false leaves health untouched and reports that no damage was taken.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // The removal check and timers run only on the server; the client just renders.
        if (level().isClientSide) return;
        // The owning encounter is gone — remove the anchor.
        if (encounterId != null && !ListenerEncounter.isActive(encounterId)) {
            discard();
            return;
        }
        // Fires at tick counts 1, 61, 121 and so on, which is once every 3 seconds at 20 ticks per
        // second.
        if (tickCount % 60 == 1) {
            playSound(DeadAirSounds.ANCHOR_HUM.get(), 0.8f, 1.0f);
        }
        if (tickCount % 5 == 0 && level() instanceof ServerLevel server) {
            // Every 5 ticks, one particle appears 1.4 blocks above its feet, spread by 0.25
            // sideways and 0.5 vertically, with zero speed.
            server.sendParticles(GLOW, getX(), getY() + 1.4, getZ(), 1, 0.25, 0.5, 0.25, 0.0);
        }
    }

    /** On death: sparks and glow, the break animation, and the encounter is told. */
    @Override
    public void die(DamageSource cause) {
        // The parent handles the death bookkeeping first. The effects and the notification below
        // run only on a server level.
        super.die(cause);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.0, getZ(), 30,
                    0.4, 0.8, 0.4, 0.3);
            server.sendParticles(GLOW, getX(), getY() + 1.0, getZ(), 30, 0.5, 0.9, 0.5, 0.0);
            this.triggerAnim("hit", "break");
            if (encounterId != null) ListenerEncounter.onAnchorBroken(encounterId);
        }
    }

    /** No tipped-over body or death fade — hold the break pose briefly, then remove. */
    @Override
    protected void tickDeath() {
        // Replaces the default death countdown: after 12 ticks, about 0.6 seconds, the server
        // removes the entity. The isRemoved check keeps it from being removed twice.
        this.deathTime++;
        if (this.deathTime >= 12 && !this.level().isClientSide && !this.isRemoved()) {
            this.remove(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return DeadAirSounds.LISTENER_DEFLECT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return DeadAirSounds.ANCHOR_BREAK.get();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void push(double x, double y, double z) {
        // rooted
    }

    @Override
    public void knockback(double strength, double x, double z) {
        // rooted
    }

    /** Only downward motion is kept, so it never drifts sideways or rises. */
    @Override
    public void setDeltaMovement(Vec3 motion) {
        // For example, (0.3, 0.2, -0.1) becomes (0, 0, 0) and (0.3, -0.5, 0) becomes (0, -0.5, 0),
        // so gravity can still pull it down.
        super.setDeltaMovement(new Vec3(0.0, Math.min(0.0, motion.y), 0.0));
    }

    // Never despawns.
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /** The anchor drops nothing. */
    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    // ── Persistence ─────────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saving the ID lets the anchor find its encounter again after a reload. If isActive then
        // reports that encounter gone, the next tick discards the anchor.
        if (encounterId != null) tag.putUUID("EncounterId", encounterId);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key loads as null rather than keeping any earlier value.
        this.encounterId = tag.hasUUID("EncounterId") ? tag.getUUID("EncounterId") : null;
    }

    // ── GeckoLib ────────────────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition time of 0 switches animations without blending, and this controller keeps
        // IDLE looping continuously.
        controllers.add(new AnimationController<>(this, "idle", 0, state -> state.setAndContinue(IDLE)));
        // This controller returns STOP on its own, so it plays only when hit or break is triggered
        // by name. Triggering break replaces a hit that is still running.
        controllers.add(new AnimationController<>(this, "hit", 0, state -> PlayState.STOP)
                .triggerableAnim("hit", HIT)
                .triggerableAnim("break", BREAK));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // The cache is created once per entity and holds that entity's animation state for
        // GeckoLib.
        return this.cache;
    }
}
