/*
 * Runs a boss mob whose server AI drives a small attack state machine (claw, scream, a jump out
 * and back in, and a silence window that can end in a seeking pulse), chosen by cooldowns and by
 * distance to the target. A synced countdown runs a spawn intro during which the body is frozen
 * and invulnerable while clients draw it growing in. hurt and isInvulnerableTo together let
 * through only acoustic damage or Signal Breaker melee. A stealth window (the silence or the blind
 * period after it) hides quietly crouching players from targeting until they land an acoustic hit.
 * Mode picks wild or encounter behaviour: encounter listeners report hits and death to
 * ListenerEncounter, show the boss bar only to participants and remove themselves once their
 * encounter is no longer active.
 */
package uk.co.pririlix.dead_air.entity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.client.DeadAirSounds;
import uk.co.pririlix.dead_air.damage.DeadAirDamageTypes;
import uk.co.pririlix.dead_air.encounter.ListenerEncounter;
import uk.co.pririlix.dead_air.events.SignalBreakerAcousticEvents;
import uk.co.pririlix.dead_air.item.DeadAirItems;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.EncounterStatePacket;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;

/**
 * The Listener: a large, slow boss that claws, screams, jumps in behind its target and
 * runs a SILENCE window that fires a seeking pulse at players who make noise.
 *
 * <p>Only acoustic damage (or Signal Breaker melee) hurts it. Quietly crouching players
 * are hidden from it during stealth windows until they land an acoustic hit.
 */
public class ListenerEntity extends Monster implements GeoEntity {

    /**
     * WILD listeners pick targets on their own and show the boss bar to every player who sees
     * them; FIRST can't be brought below 1 health by acoustic hits and has weaker attacks; FINAL
     * gets a red bar and enters phase two below half health.
     */
    public enum Mode { WILD, FIRST, FINAL }

    /**
     * IDLE and WALK loop and DEATH holds its last frame on the move controller; the others are
     * triggered by name on the action controller.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.listener.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.listener.walk");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.listener.death");
    private static final RawAnimation CLAW = RawAnimation.begin().thenPlay("animation.listener.claw");
    private static final RawAnimation SCREAM = RawAnimation.begin().thenPlay("animation.listener.scream");
    /**
     * Holds its last frame, so the body stays in the jumped-out pose until JUMP_IN is triggered
     * after the teleport.
     */
    private static final RawAnimation JUMP_OUT = RawAnimation.begin().thenPlayAndHold("animation.listener.jump_out");
    private static final RawAnimation JUMP_IN = RawAnimation.begin().thenPlay("animation.listener.jump_in");
    private static final RawAnimation SILENCE = RawAnimation.begin().thenPlay("animation.listener.silence");

    // Attack timings in ticks.
    private static final int CLAW_TICKS = 18;
    /**
     * All attack tick values are compared against stateTicks, which tickAttacks increments before
     * dispatching, so a handler first sees 1; the claw lands on its 7th tick and ends on its 18th.
     */
    private static final int CLAW_HIT_TICK = 7;
    private static final int SCREAM_TICKS = 32;
    /**
     * A scream shows a boom particle on ticks 4, 8, 12 and 16, hits nearby players on tick 20 and
     * returns to IDLE on tick 32.
     */
    private static final int SCREAM_BURST_TICK = 20;
    /**
     * Used for both halves of the jump: JUMP_OUT lasts 10 ticks before the teleport, then JUMP_IN
     * restarts the count and lasts 10 more.
     */
    private static final int JUMP_TICKS = 10;
    /**
     * Length of the listening window; players are only checked for noise from its 5th tick onward.
     */
    private static final int SILENCE_TICKS = 60;
    /**
     * The pulse travels for 12 ticks and strikes on the 12th.
     */
    private static final int PULSE_TICKS = 12;

    /** Length of the spawn intro in ticks (synced to clients). */
    public static final int SPAWN_INTRO_TICKS = 64;

    /**
     * Remaining intro ticks, counted down only by the server and synced so clients can freeze and
     * scale the body; zero means the intro is over or never ran.
     */
    private static final EntityDataAccessor<Integer> DATA_SPAWN_INTRO =
            SynchedEntityData.defineId(ListenerEntity.class, EntityDataSerializers.INT);

    /**
     * Pale grey dust used for most of the listener's particles: the idle drift, attacks, the pulse
     * trail and the death bursts.
     */
    private static final DustParticleOptions STATIC_DUST =
            new DustParticleOptions(new Vector3f(0.78F, 0.78F, 0.82F), 1.4F);

    /** Palette for the assemble burst and underfoot static. */
    private static final DustParticleOptions STATIC_UNDER_DARK =
            new DustParticleOptions(new Vector3f(0.45F, 0.45F, 0.48F), 1.6F);
    private static final DustParticleOptions STATIC_UNDER_MID =
            new DustParticleOptions(new Vector3f(0.72F, 0.72F, 0.75F), 1.9F);
    private static final DustParticleOptions STATIC_UNDER_BRIGHT =
            new DustParticleOptions(new Vector3f(0.92F, 0.92F, 0.95F), 2.1F);

    /**
     * Per-instance GeckoLib animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Built with the display name at construction; setCustomName and readAdditionalSaveData
     * refresh the name, setMode changes colour and overlay, and players are added in
     * startSeenByPlayer.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            this.getDisplayName(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Stays WILD until setMode or a save load assigns another mode.
     */
    private Mode mode = Mode.WILD;
    /**
     * Null for wild listeners; encounter listeners pass it to ListenerEncounter to report player
     * attacks and to check whether their encounter is still active.
     */
    private UUID encounterId;

    // move state machine: IDLE → attack; attacks in progress; SILENCE → PULSE
    private enum State { IDLE, CLAW, SCREAM, JUMP_OUT, JUMP_IN, SILENCE, PULSE }
    /**
     * Changed only by begin, finish and the direct SILENCE-to-PULSE switch; any state other than
     * IDLE blocks new attacks until it finishes.
     */
    private State state = State.IDLE;
    /**
     * Ticks spent in the current state; begin and finish reset it to 0.
     */
    private int stateTicks;

    /**
     * Cooldowns drop by one per AI step and are reloaded through cd when an attack ends; the
     * non-zero starting values delay the first scream, jump and silence after spawn or load, e.g.
     * no silence can start in the first 260 steps.
     */
    private int clawCooldown;
    private int screamCooldown = 140;
    private int jumpCooldown = 100;
    private int silenceCooldown = 260;
    /** Ticks the target has stayed more than 6 blocks away. */
    private int outOfReachTicks;
    private boolean chainClaw;

    /** Pulse: the player picked during SILENCE and the travelling pulse position. */
    private LivingEntity pulseTarget;
    private Vec3 pulsePos;

    /** SILENCE: last seen position per player, used to detect movement. */
    private final Map<UUID, Vec3> silenceLastPos = new HashMap<>();

    /** Blind window after a SILENCE that ended with a quiet crouching player nearby. */
    private int locateBlindTicks;
    /** Players who gave themselves away with an acoustic hit during the current stealth window. */
    private final Set<UUID> stealthBrokenBy = new HashSet<>();

    /** When set, damage bypasses all deflection and invulnerability. */
    private boolean forceCommandKill;

    /** Set once the spawn intro has started, or when loaded from disk. */
    private boolean spawnSoundPlayed;

    /**
     * Set once the first player target has been announced; it isn't saved, so a reloaded listener
     * plays the agro sound again.
     */
    private boolean agroAnnounced;

    public ListenerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 100;
        // Persistence is required from construction, and checkDespawn, shouldDespawnInPeaceful and
        // removeWhenFarAway also refuse despawning.
        this.setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts at 0, so a newly built entity isn't assembling until maybeBeginSpawnAssemble sets
        // the countdown on its first server tick.
        builder.define(DATA_SPAWN_INTRO, 0);
    }

    /** True while the spawn intro owns the entity (AI/collision frozen on both sides). */
    public boolean isAssembling() {
        return this.entityData.get(DATA_SPAWN_INTRO) > 0;
    }

    /** Remaining intro ticks (synced). */
    public int getSpawnIntroTicksRemaining() {
        return this.entityData.get(DATA_SPAWN_INTRO);
    }

    /** Intro progress 0..1, interpolated with the partial tick. */
    public float getSpawnIntroProgress(float partialTick) {
        int left = this.getSpawnIntroTicksRemaining();
        // Zero remaining reports full progress, so a finished or loaded listener renders complete.
        if (left <= 0) return 1.0F;
        // The intro counts down, so elapsed is total minus remaining plus the partial tick; e.g.
        // 32 left at partial 0.5 gives 32.5 / 64 ≈ 0.51.
        float elapsed = (SPAWN_INTRO_TICKS - left) + partialTick;
        return Mth.clamp(elapsed / SPAWN_INTRO_TICKS, 0.0F, 1.0F);
    }

    /** Render scale during the intro: hidden until 34%, then grows linearly to full at 68%. */
    public float getSpawnEmergeScale(float partialTick) {
        if (!this.isAssembling()) return 1.0F;
        float p = this.getSpawnIntroProgress(partialTick);
        // For p = 0.51 the scale is (0.51 - 0.34) / 0.34 = 0.5; it is 0 at p 0.34 and reaches 1 at
        // p 0.68.
        if (p < 0.34F) return 0.0F;
        if (p < 0.68F) {
            return Mth.clamp((p - 0.34F) / 0.34F, 0.0F, 1.0F);
        }
        return 1.0F;
    }

    /**
     * Alpha is the square of the emerge scale, so a half-grown body (scale 0.5) is drawn at 0.25
     * alpha and fades in more slowly than it grows.
     */
    public float getSpawnRenderAlpha(float partialTick) {
        float scale = this.getSpawnEmergeScale(partialTick);
        if (scale <= 0.0F) return 0.0F;
        return Mth.clamp(scale * scale, 0.0F, 1.0F);
    }

    /**
     * Attribute set for the type: 300 health, armor 8 and full knockback resistance make the body
     * heavy, and the 64-block follow range also bounds the wild retargeting search.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.MOVEMENT_SPEED, 0.19)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    public void setMode(Mode mode, UUID encounterId) {
        this.mode = mode;
        this.encounterId = encounterId;
        // FINAL shows a red bar and FIRST a plain progress bar; customServerAiStep skips progress
        // updates for FIRST.
        this.bossEvent.setColor(mode == Mode.FINAL ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PURPLE);
        this.bossEvent.setOverlay(mode == Mode.FIRST ? BossEvent.BossBarOverlay.PROGRESS : BossEvent.BossBarOverlay.NOTCHED_10);
    }

    public Mode getMode() {
        return this.mode;
    }

    public ServerBossEvent getBossEvent() {
        return this.bossEvent;
    }

    @Override
    protected void registerGoals() {
        // Goal priorities: ChaseGoal at 2 holds MOVE and LOOK, so while it runs the lower-priority
        // stroll and look goals can't start; every goal but FloatGoal refuses to start while the
        // intro is assembling.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new ChaseGoal());
        // Wanders at 0.55 speed only when no attack state is running and the listener isn't blind.
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.55) {
            @Override
            public boolean canUse() {
                if (ListenerEntity.this.isAssembling()) return false;
                if (ListenerEntity.this.state != State.IDLE) return false;
                if (ListenerEntity.this.locateBlindTicks > 0) return false;
                return super.canUse();
            }
        });
        // Turned off during SILENCE, so the head doesn't swing toward players while listening, and
        // during the blind period.
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 24.0F) {
            @Override
            public boolean canUse() {
                if (ListenerEntity.this.isAssembling()) return false;
                if (ListenerEntity.this.state == State.SILENCE) return false;
                if (ListenerEntity.this.locateBlindTicks > 0) return false;
                return super.canUse();
            }
        });
        // Retaliation, except against a player still hidden by stealth.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                if (ListenerEntity.this.isAssembling()) return false;
                if (ListenerEntity.this.isStealthWindow()) {
                    LivingEntity hurtBy = ListenerEntity.this.getLastHurtByMob();
                    if (hurtBy instanceof Player p && ListenerEntity.this.isStealthHidden(p)) {
                        return false;
                    }
                }
                return super.canUse();
            }
        });
        // Checks on a 1-in-5 chance per tick, without needing sight or a reachable path; the
        // predicate rejects spectators, players hidden by stealth and every non-player.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 5, false, false,
                living -> {
                    if (this.isAssembling()) return false;
                    if (living instanceof Player p && !p.isSpectator()) {
                        return !this.isStealthHidden(p);
                    }
                    return false;
                }));
    }

    /** Wild listeners may always target non-spectator players. */
    @Override
    public boolean canAttack(LivingEntity target) {
        // Wild listeners skip the base checks, so any non-spectator player is a valid target;
        // other modes and non-players use the normal rules.
        if (this.mode == Mode.WILD && target instanceof Player p && !p.isSpectator()) {
            return true;
        }
        return super.canAttack(target);
    }

    @Override
    public int getMaxHeadXRot() {
        // Limits how far the head pitches up or down when looking at a target.
        return 40;
    }

    /** Phase two: FINAL mode below half health; cooldowns shrink and chasing speeds up. */
    private boolean phaseTwo() {
        // Example: a FINAL listener at 149 of 300 health is in phase two; at 150 it isn't.
        return this.mode == Mode.FINAL && this.getHealth() < this.getMaxHealth() * 0.5F;
    }

    private int cd(int ticks) {
        // Cuts cooldowns to 60% in phase two, truncating; e.g. 300 becomes 180 and 30 becomes 18.
        return this.phaseTwo() ? (int) (ticks * 0.6F) : ticks;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Clients always refuse damage; the server decides every hit.
        if (this.level().isClientSide) return false;
        if (this.forceCommandKill) return super.hurt(source, amount);

        // Null when the damage has no living source, e.g. environmental damage; the later aggro
        // calls ignore null.
        LivingEntity provokedSource =
                source.getEntity() instanceof LivingEntity le ? le : null;
        // Only a player or a survivor with an owner counts as a player attack for the encounter,
        // and only when this listener belongs to one.
        if (this.encounterId != null && provokedSource != null
                && (provokedSource instanceof Player
                || (provokedSource instanceof SurvivorEntity s && s.getOwnerUuid() != null))) {
            ListenerEncounter.markPlayerAttacked(this.encounterId);
        }

        // Listener deflects non-acoustic attacks (melee without Signal Breaker).
        // Signal-Breaker melee is treated as acoustic.
        DamageSource deal = source;
        // Signal Breaker melee is rewritten as acoustic damage credited to the same attacker, so
        // the acoustic branch below handles both.
        if (!DeadAirDamageTypes.isAcoustic(deal) && isSignalBreakerMelee(deal)) {
            deal = DeadAirDamageTypes.acoustic(this.level(), provokedSource);
        }
        if (DeadAirDamageTypes.isAcoustic(deal)) {
            float dealAmount = amount;
            // FIRST encounter: acoustic damage can't take the last HP; at 1 HP hits are deflected.
            if (this.mode == Mode.FIRST) {
                // With 5 health an 8-damage hit is clamped to 4, leaving 1; at 1 health maxDeal is
                // 0 and the hit is deflected.
                float maxDeal = Math.max(0.0F, this.getHealth() - 1.0F);
                if (maxDeal <= 0.0F) {
                    if (this.level() instanceof ServerLevel server) {
                        server.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                                this.getX(), this.getY() + 2.5, this.getZ(),
                                8, 0.5, 1.0, 0.5, 0.08);
                    }
                    this.playSound(DeadAirSounds.LISTENER_DEFLECT.get(), 0.85F, 1.15F + this.random.nextFloat() * 0.1F);
                    // The deflected hit still counts as acoustic, so it targets the attacker and
                    // breaks their stealth.
                    this.aggroFromHit(provokedSource, true);
                    return false;
                }
                dealAmount = Math.min(dealAmount, maxDeal);
            }
            // super.hurt can still refuse the hit, for example while assembling through
            // isInvulnerableTo; only an accepted hit aggroes and plays the hit sounds.
            boolean accepted = super.hurt(deal, dealAmount);
            if (accepted) {
                this.aggroFromHit(provokedSource, true);
                SignalBreakerAcousticEvents.playHitSounds(this);
            }
            return accepted;
        }
        // Non-acoustic player hits are always rejected but give sparks and a sound and still
        // retarget, without breaking stealth; non-player, non-acoustic damage is rejected
        // silently.
        if (source.getEntity() instanceof Player) {
            if (this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        this.getX(), this.getY() + 2.5, this.getZ(), 12, 0.6, 1.2, 0.6, 0.1);
                this.playSound(DeadAirSounds.LISTENER_DEFLECT.get(), 1.0F, 0.9F + this.random.nextFloat() * 0.2F);
                this.aggroFromHit(provokedSource, false);
            }
        }
        return false;
    }

    /** Targets the attacker; an acoustic hit from a player also breaks that player's stealth. */
    private void aggroFromHit(LivingEntity attacker, boolean breakStealth) {
        // A null attacker, as with sourceless damage, changes nothing.
        if (attacker == null) return;
        this.setLastHurtByMob(attacker);
        // An acoustic player hit adds the player to stealthBrokenBy before targeting, so
        // isStealthHidden stops hiding them for the rest of this stealth window; outside a window
        // the set is cleared on the next AI step.
        if (breakStealth && attacker instanceof Player) {
            this.stealthBrokenBy.add(attacker.getUUID());
            this.setTarget(attacker);
            return;
        }
        // A player still hidden by stealth is not targeted.
        if (this.isStealthHidden(attacker instanceof Player p ? p : null)) return;
        this.setTarget(attacker);
    }

    public boolean isStealthWindow() {
        // The stealth window covers the SILENCE state and the blind period that can follow it.
        return this.state == State.SILENCE || this.locateBlindTicks > 0;
    }

    /** True when a quiet crouch hides this player and they haven't broken stealth. */
    public boolean isStealthHidden(Player p) {
        // Outside a stealth window nobody is hidden, even when crouching.
        if (p == null || !this.isStealthWindow()) return false;
        if (!isQuietCrouch(p)) return false;
        return !this.stealthBrokenBy.contains(p.getUUID());
    }

    /** Ticks left in the SILENCE window, or {@code 0} outside it. */
    public int listeningSilenceCueTicksRemaining() {
        // Example: 20 ticks into SILENCE this returns 40; the clamp keeps it from going negative.
        return this.state == State.SILENCE
                ? Math.max(0, SILENCE_TICKS - this.stateTicks)
                : 0;
    }

    /** Invulnerable while assembling and to anything that isn't acoustic or Signal Breaker melee. */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // forceCommandKill overrides everything, the intro included.
        if (this.forceCommandKill) return false;
        if (this.isAssembling()) return true;
        // Signal Breaker melee has to pass here as well as in hurt; the intro check comes first,
        // so nothing gets through while assembling.
        return !DeadAirDamageTypes.isAcoustic(source) && !isSignalBreakerMelee(source);
    }

    private static boolean isSignalBreakerMelee(DamageSource source) {
        // getEntity is the entity credited with the damage, so the check is on that entity's
        // main-hand item at the moment of the hit.
        return source.getEntity() instanceof LivingEntity attacker
                && attacker.getMainHandItem().is(DeadAirItems.SIGNAL_BREAKER.get());
    }

    @Nullable
    public UUID getEncounterId() {
        return this.encounterId;
    }

    /** Server only: aborts the encounter and removes the listener. */
    public void killFromCommand() {
        // Does nothing on clients or once the listener is removed, so repeated calls have no
        // effect.
        if (this.level().isClientSide || this.isRemoved()) return;
        this.bossEvent.removeAllPlayers();
        ListenerEncounter.abortForListener(this);
        // Removal is checked again after the abort call, and the listener is discarded only if it
        // is still present.
        if (!this.isRemoved()) {
            this.bossEvent.removeAllPlayers();
            this.discard();
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // Clears the boss bar for every removal reason, so no player keeps a stale bar.
        this.bossEvent.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    public boolean isPushable() { return false; }

    @Override
    public boolean isPickable() {
        // Not selectable, attackable or collidable while assembling, matching the invulnerability
        // in isInvulnerableTo.
        return !this.isAssembling() && super.isPickable();
    }

    @Override
    public boolean isAttackable() {
        return !this.isAssembling() && super.isAttackable();
    }

    @Override
    public boolean canBeCollidedWith() {
        return !this.isAssembling() && super.canBeCollidedWith();
    }

    @Override
    public boolean canBeLeashed() { return false; }

    @Override
    public boolean causeFallDamage(float dist, float mult, DamageSource source) { return false; }

    @Override
    public boolean canChangeDimensions(Level from, Level to) {
        return false; // boss stays where it was summoned
    }

    @Override
    public void tick() {
        // Runs on both sides: the intro and underfoot particles tick on clients too, while
        // targeting and encounter checks are server only.
        super.tick();
        this.tickSpawnIntro();
        // Underfoot particles wait until the intro has made the body partly visible.
        if (!this.isAssembling() || this.getSpawnEmergeScale(0.0F) > 0.35F) {
            this.spawnUnderfootSignal();
        }
        if (!this.level().isClientSide) {
            // Runs after tickSpawnIntro, so the first server tick only sets the countdown and the
            // first decrement happens on the next tick.
            this.maybeBeginSpawnAssemble();
            this.maybeAnnounceAgro();
            this.dropCrossDimensionTarget();
        }
        // Encounter listeners remove themselves once their encounter is no longer active.
        if (!this.level().isClientSide && this.mode != Mode.WILD
                && this.tickCount > 40 && !ListenerEncounter.isActive(this.encounterId)) {
            this.killFromCommand();
        }
    }

    /** Drops a target that changed dimension; a wild listener despawns in that case. */
    private void dropCrossDimensionTarget() {
        LivingEntity t = this.getTarget();
        // Only player targets are checked; other targets are left to normal targeting.
        if (!(t instanceof ServerPlayer sp)) return;
        if (sp.level() == this.level()) return;
        this.setTarget(null);
        this.getNavigation().stop();
        // Encounter listeners only lose the target and stay put; wild ones log the dimension the
        // player entered and are discarded.
        if (this.mode == Mode.WILD && !this.isRemoved()) {
            Dead_air.LOGGER.info("[Dead Air] Wild Listener despawned \u2014 target left dimension {}",
                    sp.level().dimension().location());
            this.discard();
        }
    }

    /** Starts the spawn intro once, freezing movement and playing the spawn sound. */
    private void maybeBeginSpawnAssemble() {
        // Runs once per entity: the flag is set on the first server tick and by
        // readAdditionalSaveData, so loaded listeners never replay the intro.
        if (this.spawnSoundPlayed) return;
        this.spawnSoundPlayed = true;
        this.entityData.set(DATA_SPAWN_INTRO, SPAWN_INTRO_TICKS);
        // Zeroes motion, stops pathing and clears the target so the body stays where it spawned;
        // customServerAiStep keeps clearing the target while the countdown lasts.
        this.setDeltaMovement(Vec3.ZERO);
        this.getNavigation().stop();
        this.setTarget(null);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), DeadAirSounds.LISTENER_SPAWN.get(), SoundSource.HOSTILE, 3.0F, 1.0F);
    }

    private void tickSpawnIntro() {
        // Only the server writes the countdown; clients read the synced value to freeze the body
        // and pick their particles.
        int left = this.getSpawnIntroTicksRemaining();
        if (left <= 0) return;
        this.setDeltaMovement(Vec3.ZERO);
        this.getNavigation().stop();
        if (!this.level().isClientSide) {
            this.entityData.set(DATA_SPAWN_INTRO, left - 1);
            // elapsed runs from 0 on the first intro tick (64 left) to 63 on the last (1 left).
            this.spawnAssembleParticles(SPAWN_INTRO_TICKS - left);
        } else {
            this.spawnAssembleParticlesClient(SPAWN_INTRO_TICKS - left);
        }
    }

    /**
     * Server-side intro particles: sparks at the start, a swelling spiral column, a burst
     * at ticks 28-29, then a ring of dust pulling inward.
     */
    private void spawnAssembleParticles(int elapsed) {
        if (!(this.level() instanceof ServerLevel server)) return;
        double cx = this.getX();
        double cy = this.getY() + 2.4;
        double cz = this.getZ();
        float p = elapsed / (float) SPAWN_INTRO_TICKS;

        // Opening crackle.
        if (elapsed < 12) {
            for (int i = 0; i < 3; i++) {
                double y = cy - 0.8 + this.random.nextDouble() * 1.6;
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, cx, y, cz, 1, 0.02, 0.15, 0.02, 0.01);
                server.sendParticles(STATIC_DUST, cx + (this.random.nextDouble() - 0.5) * 0.15, y,
                        cz + (this.random.nextDouble() - 0.5) * 0.15, 1, 0.02, 0.08, 0.02, 0);
            }
        }

        // Spiral column that swells with the body.
        if (p >= 0.12F && p < 0.72F) {
            // swell climbs from 0 at p 0.12 to 1 at p 0.57 (about elapsed 36.5), so the radius
            // grows from 0.15 to 1.2 blocks and each ring from 10 to 24 particles.
            float swell = Mth.clamp((p - 0.12F) / 0.45F, 0.0F, 1.0F);
            double radius = 0.15 + swell * 1.05;
            int rings = 10 + (int) (swell * 14);
            double spin = elapsed * 0.35;
            for (int i = 0; i < rings; i++) {
                // Even spacing around the circle plus a height step per index makes a helix whose
                // top rises with swell toward the bounding-box height.
                double a = spin + i * (Math.PI * 2 / rings);
                double y = this.getY() + 0.4 + (i / (double) rings) * this.getBbHeight() * swell;
                double x = cx + Math.cos(a) * radius;
                double z = cz + Math.sin(a) * radius;
                server.sendParticles(STATIC_DUST, x, y, z, 1, 0.02, 0.02, 0.02, 0);
                if (i % 3 == 0) {
                    server.sendParticles(ParticleTypes.SMOKE, x, y, z, 1, 0.01, 0.01, 0.01, 0);
                }
            }
            // Dark core dust on every even tick, centred at mid-height scaled by swell.
            if (elapsed % 2 == 0) {
                server.sendParticles(STATIC_UNDER_DARK, cx,
                        this.getY() + this.getBbHeight() * 0.5 * swell, cz,
                        2, radius * 0.25, this.getBbHeight() * 0.2 * swell, radius * 0.25, 0);
            }
        }

        // Burst.
        if (elapsed == 28 || elapsed == 29) {
            server.sendParticles(STATIC_UNDER_BRIGHT, cx, this.getY() + 1.5, cz, 40, 0.7, 1.4, 0.7, 0.02);
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, cx, this.getY() + 1.8, cz, 28, 0.6, 1.2, 0.6, 0.15);
            server.sendParticles(ParticleTypes.SONIC_BOOM, cx, this.getY() + 1.2, cz, 1, 0, 0, 0, 0);
        }

        // Seal: a shrinking ring of dust drifting toward the centre.
        if (p >= 0.68F) {
            float seal = Mth.clamp((p - 0.68F) / 0.32F, 0.0F, 1.0F);
            double radius = 1.1 * (1.0 - seal);
            if (radius > 0.08) {
                for (int i = 0; i < 8; i++) {
                    double a = this.random.nextDouble() * Math.PI * 2;
                    double x = cx + Math.cos(a) * radius;
                    double z = cz + Math.sin(a) * radius;
                    double y = this.getY() + 0.5 + this.random.nextDouble() * this.getBbHeight();
                    // Velocity points along -cos and -sin of the angle, so each particle drifts
                    // inward toward the axis.
                    server.sendParticles(STATIC_DUST, x, y, z, 1,
                            -Math.cos(a) * 0.08, 0.02, -Math.sin(a) * 0.08, 0.01);
                }
            }
        }
    }

    /** Client-side intro particles, a lighter version of the server set. */
    private void spawnAssembleParticlesClient(int elapsed) {
        // Clients add one spark per tick for the crackle and one dust mote per tick in the spiral
        // phase, using the same timing thresholds as the server version.
        float p = elapsed / (float) SPAWN_INTRO_TICKS;
        double cx = this.getX();
        double cy = this.getY() + 2.4;
        double cz = this.getZ();
        if (elapsed < 12) {
            this.level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                    cx, cy + (this.random.nextDouble() - 0.5), cz, 0, 0.02, 0);
        }

        if (p >= 0.12F && p < 0.72F) {
            float swell = Mth.clamp((p - 0.12F) / 0.45F, 0.0F, 1.0F);
            double radius = 0.15 + swell * 1.05;
            // A random angle offset puts the single mote anywhere on the ring instead of tracing
            // the spiral.
            double a = elapsed * 0.35 + this.random.nextDouble() * Math.PI * 2;
            this.level().addParticle(STATIC_DUST,
                    cx + Math.cos(a) * radius,
                    this.getY() + this.random.nextDouble() * this.getBbHeight() * Math.max(0.2, swell),
                    cz + Math.sin(a) * radius,
                    0, 0.01, 0);
        }
    }

    /** Plays the agro sound once, the first time a player is targeted. */
    private void maybeAnnounceAgro() {
        if (this.agroAnnounced) return;
        LivingEntity t = this.getTarget();
        if (!(t instanceof Player)) return;
        this.agroAnnounced = true;
        this.playSound(DeadAirSounds.LISTENER_AGRO.get(), 2.8F, 1.0F);
    }

    /** Ash and static drifting around the lower body every other tick. */
    private void spawnUnderfootSignal() {
        // Every even tickCount; both sides run it, clients adding local ash and the server
        // broadcasting ash with its own counts.
        if (this.tickCount % 2 != 0) return;
        double underY = this.getY() + 0.85 + this.random.nextDouble() * 0.7;
        if (this.level().isClientSide) {
            for (int i = 0; i < 8; i++) {
                double x = this.getX() + (this.random.nextDouble() - 0.5) * 0.95;
                double y = underY + this.random.nextDouble() * 0.3;
                double z = this.getZ() + (this.random.nextDouble() - 0.5) * 0.95;
                if (this.random.nextBoolean()) {
                    this.level().addParticle(ParticleTypes.WHITE_ASH, x, y, z,
                            (this.random.nextDouble() - 0.5) * 0.04,
                            0.01 + this.random.nextDouble() * 0.05,
                            (this.random.nextDouble() - 0.5) * 0.04);
                } else {
                    this.level().addParticle(ParticleTypes.ASH, x, y, z,
                            (this.random.nextDouble() - 0.5) * 0.04,
                            0.01 + this.random.nextDouble() * 0.05,
                            (this.random.nextDouble() - 0.5) * 0.04);
                }
            }
            // On average one call in four adds a bright static speck.
            if (this.random.nextInt(4) == 0) {
                this.level().addParticle(STATIC_UNDER_BRIGHT,
                        this.getX() + (this.random.nextDouble() - 0.5) * 0.35, underY,
                        this.getZ() + (this.random.nextDouble() - 0.5) * 0.35,
                        0, 0.015, 0);
            }
            return;
        }
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.WHITE_ASH, this.getX(), underY, this.getZ(),
                    10, 0.45, 0.2, 0.45, 0);
            server.sendParticles(ParticleTypes.ASH, this.getX(), underY, this.getZ(),
                    8, 0.4, 0.18, 0.4, 0);
        }
    }

    // ---- behaviour ----

    /** Never despawns, not even in peaceful. */
    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public void checkDespawn() {
        // Reasserts persistence and never calls the base despawn logic, so this never despawns the
        // listener.
        if (!this.isPersistenceRequired()) {
            this.setPersistenceRequired();
        }
    }

    @Override
    protected void customServerAiStep() {
        // super runs first; the rest of this step is the listener's own AI, skipped entirely
        // during the intro.
        super.customServerAiStep();
        if (this.isAssembling()) {
            this.setTarget(null);
            this.getNavigation().stop();
            return;
        }
        if (this.mode != Mode.FIRST) {
            // Progress is the health fraction; FIRST mode leaves the bar untouched here.
            this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        }

        // Cooldowns only tick once the intro is over, one per server AI step.
        if (this.clawCooldown > 0) this.clawCooldown--;
        if (this.screamCooldown > 0) this.screamCooldown--;
        if (this.jumpCooldown > 0) this.jumpCooldown--;
        if (this.silenceCooldown > 0) this.silenceCooldown--;
        // Clearing outside stealth windows means each SILENCE starts with nobody marked; during
        // the blind period the set carries over from the silence before it.
        if (!this.isStealthWindow()) this.stealthBrokenBy.clear();
        // The blind period lasts 100 steps; during it a target that is still hidden is dropped
        // each step, while a player who broke stealth stays targetable.
        if (this.locateBlindTicks > 0) {
            this.locateBlindTicks--;
            // Drop a target that is still hiding while the blind lasts.
            LivingEntity t = this.getTarget();
            if (t instanceof Player p && this.isStealthHidden(p)) {
                this.setTarget(null);
            }
        }

        // Wild retargeting runs once every 20 ticks when there is no living target, picking the
        // nearest player within follow range that canAttack accepts and stealth doesn't hide.
        if (this.mode == Mode.WILD && (this.getTarget() == null || !this.getTarget().isAlive())
                && this.tickCount % 20 == 0) {
            Player nearest = this.level().getNearestPlayer(this, this.getAttributeValue(Attributes.FOLLOW_RANGE));
            if (nearest != null && this.canAttack(nearest) && !this.isStealthHidden(nearest)) {
                this.setTarget(nearest);
            }
        }

        // About one AI step in three emits a dust mote above the body.
        if (this.level() instanceof ServerLevel server && this.random.nextInt(3) == 0) {
            server.sendParticles(STATIC_DUST, this.getX(), this.getY() + 3.0 + this.random.nextDouble() * 2.0,
                    this.getZ(), 1, 0.5, 0.6, 0.5, 0);
        }

        // Attack logic runs last, after cooldowns, blindness and retargeting have been updated for
        // this step.
        this.tickAttacks(this.getTarget());
    }

    private void tickAttacks(LivingEntity target) {
        // A running state advances every step even without a target; only IDLE needs a living
        // target to choose an attack.
        if (this.state != State.IDLE) {
            // Incremented before dispatch, so handlers see stateTicks starting at 1.
            this.stateTicks++;
            if (this.state == State.CLAW) this.tickClaw(target);
            else if (this.state == State.SCREAM) this.tickScream();
            else if (this.state == State.JUMP_OUT) this.tickJumpOut(target);
            else if (this.state == State.JUMP_IN) this.tickJumpIn(target);
            else if (this.state == State.SILENCE) this.tickSilence();
            else if (this.state == State.PULSE) this.tickPulse();
            return;
        }
        if (target == null || !target.isAlive()) return;

        double dist = this.distanceTo(target);
        // Counts consecutive idle steps with the target beyond 6 blocks; any step within 6 resets
        // it to 0.
        this.outOfReachTicks = dist > 6.0 ? this.outOfReachTicks + 1 : 0;

        // Attack choice is ordered silence, claw, scream, jump, so a ready silence always wins
        // within 28 blocks; e.g. a target 8 blocks away with silence cooling down and scream ready
        // gets a scream, since 8 isn't under 4.5 for the claw.
        if (this.silenceCooldown <= 0 && dist < 28.0) {
            this.begin(State.SILENCE, "silence");
            this.playSound(DeadAirSounds.LISTENER_SILENCE.get(), 2.5F, 1.0F);
            // Record starting positions so movement is measured from the start of the window.
            this.silenceLastPos.clear();
            // A quietly crouching target that hasn't broken stealth is dropped as soon as the
            // window opens.
            if (target instanceof Player startP
                    && isQuietCrouch(startP)
                    && !this.stealthBrokenBy.contains(startP.getUUID())) {
                this.setTarget(null);
            }
            // Every player within 28 blocks gets the silence cue.
            for (Player p : this.nearbyPlayers(28.0)) {
                this.silenceLastPos.put(p.getUUID(), p.position());
                if (p instanceof ServerPlayer sp) {
                    // fog is true for everyone outside an encounter and only for participants
                    // inside one.
                    boolean fog = !this.isEncounter() || ListenerEncounter.isParticipant(sp);
                    DeadAirNet.sendTo(sp, new EncounterStatePacket(fog, SILENCE_TICKS, 0));
                }
            }
        } else if (dist < 4.5 && this.clawCooldown <= 0) {
            this.begin(State.CLAW, "claw");
            this.playSound(DeadAirSounds.LISTENER_CLAW.get(), 1.2F, 1.0F);
        } else if (dist < 10.0 && this.screamCooldown <= 0) {
            this.begin(State.SCREAM, "scream");
            this.playSound(DeadAirSounds.LISTENER_SCREAM.get(), 3.0F, 1.0F);
        } else if (this.locateBlindTicks <= 0
                && !(target instanceof Player jp && (isQuietCrouch(jp) && this.isStealthWindow()))
                && (dist > 14.0 || this.outOfReachTicks > 80)
                && this.jumpCooldown <= 0) {
            this.begin(State.JUMP_OUT, "jump_out");
            this.playSound(DeadAirSounds.LISTENER_JUMP_OUT.get(), 2.0F, 1.0F);
        }
    }

    private boolean isEncounter() {
        return this.mode != Mode.WILD;
    }

    /**
     * Every attack entry goes through here except PULSE: it resets stateTicks, stops pathing and
     * triggers the named animation, which must match a triggerableAnim key on the action
     * controller.
     */
    private void begin(State next, String anim) {
        this.state = next;
        this.stateTicks = 0;
        this.getNavigation().stop();
        this.triggerAnim("action", anim);
    }

    /**
     * Returns to IDLE without touching cooldowns; each handler sets its own cooldown before
     * calling this.
     */
    private void finish() {
        this.state = State.IDLE;
        this.stateTicks = 0;
    }

    private void tickClaw(LivingEntity target) {
        // Stopping navigation every tick keeps the body planted for the swing.
        this.getNavigation().stop();
        if (target != null) {
            this.getLookControl().setLookAt(target, 8.0F, 8.0F);
        }
        // The hit is tested only once, on tick 7, with a 5.5-block reach, longer than the 4.5
        // blocks needed to start the claw.
        if (this.stateTicks == CLAW_HIT_TICK && target != null && target.isAlive()
                && this.distanceTo(target) < 5.5) {
            Vec3 toTarget = target.position().subtract(this.position()).normalize();
            Vec3 facing = Vec3.directionFromRotation(0, this.getYRot());
            // A dot product above 0.2 means the target lies within roughly 78 degrees of the
            // horizontal facing direction; a target behind the listener is missed.
            if (toTarget.dot(facing) > 0.2) {
                float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
                // FIRST mode claws at reduced damage.
                if (this.mode == Mode.FIRST) {
                    // With the base 12 attack damage this gives 7.2.
                    damage *= 0.6F;
                }
                if (target.hurt(this.damageSources().mobAttack(this), damage)) {
                    // Knockback applies only if the hit landed; the vector points from the target
                    // to the listener, which knockback turns into a push away from it.
                    target.knockback(1.2, this.getX() - target.getX(), this.getZ() - target.getZ());
                }
            }
        }
        if (this.stateTicks >= CLAW_TICKS) {
            // Example: in phase two the 30-tick cooldown becomes 18.
            this.clawCooldown = this.cd(30);
            this.finish();
        }
    }

    private void tickScream() {
        this.getNavigation().stop();
        if (this.stateTicks < SCREAM_BURST_TICK && this.level() instanceof ServerLevel server
                && this.stateTicks % 4 == 0) {
            server.sendParticles(ParticleTypes.SONIC_BOOM, this.getX(), this.getY() + 4.4, this.getZ(), 1, 0.2, 0.2, 0.2, 0);
        }
        if (this.stateTicks == SCREAM_BURST_TICK) {
            if (this.level() instanceof ServerLevel server) {
                for (int i = 0; i < 24; i++) {
                    double a = i * Math.PI * 2 / 24;
                    server.sendParticles(STATIC_DUST, this.getX() + Math.cos(a) * 4.0, this.getY() + 1.0,
                            this.getZ() + Math.sin(a) * 4.0, 4, 0.8, 0.3, 0.8, 0);
                }
                server.sendParticles(ParticleTypes.SONIC_BOOM, this.getX(), this.getY() + 2.0, this.getZ(), 1, 0, 0, 0, 0);
            }
            // The burst reaches every living non-spectator player within 8 blocks once, on tick
            // 20; creative players are not filtered out here.
            for (Player p : this.nearbyPlayers(8.0)) {
                float damage = this.mode == Mode.FIRST ? 5.0F : 9.0F;
                p.hurt(this.damageSources().sonicBoom(this), damage);
                Vec3 push = p.position().subtract(this.position()).normalize().scale(1.6);
                // The push is 1.6 along the horizontal away direction plus 0.5 upward; hurtMarked
                // makes the server send the new velocity to that player's client.
                p.push(push.x, 0.5, push.z);
                p.hurtMarked = true;
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 120, 0));
                p.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0));
                // Client scream cue; outside an encounter the scream also jams briefly.
                if (p instanceof ServerPlayer sp) {
                    // Here fog is set only for encounter participants, unlike the silence cue,
                    // which also sets it outside encounters.
                    boolean fog = this.isEncounter() && ListenerEncounter.isParticipant(sp);
                    DeadAirNet.sendTo(sp, new EncounterStatePacket(fog, 0, 12));
                    if (!this.isEncounter()) ListenerEncounter.jamBriefly(sp);
                }
            }
        }
        if (this.stateTicks >= SCREAM_TICKS) {
            // 220 ticks, or 132 in phase two.
            this.screamCooldown = this.cd(220);
            this.finish();
        }
    }

    private void tickJumpOut(LivingEntity target) {
        this.getNavigation().stop();
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(STATIC_DUST, this.getX(), this.getY() + 2.0, this.getZ(), 10, 0.7, 1.8, 0.7, 0);
        }
        if (this.stateTicks >= JUMP_TICKS) {
            // A hidden crouching target makes the jump fizzle.
            if (target instanceof Player jp
                    && (isQuietCrouch(jp) && (this.isStealthWindow() || this.locateBlindTicks > 0))
                    && !this.stealthBrokenBy.contains(jp.getUUID())) {
                this.setTarget(null);
                this.jumpCooldown = this.cd(100);
                this.playSound(DeadAirSounds.LISTENER_DEFLECT.get(), 1.2F, 0.6F);
                this.finish();
                return;
            }
            // Teleport behind the target.
            Vec3 dest = target != null && target.level() == this.level() ? this.findSpotBehind(target) : null;
            if (dest != null) {
                this.teleportTo(dest.x, dest.y, dest.z);
                this.lookAt(target, 10.0F, 10.0F);
            }
            this.playSound(DeadAirSounds.LISTENER_JUMP_IN.get(), 2.0F, 1.0F);
            // begin resets stateTicks, so JUMP_IN counts its own 10 ticks.
            this.begin(State.JUMP_IN, "jump_in");
        }
    }

    private void tickJumpIn(LivingEntity target) {
        this.getNavigation().stop();
        // The landing burst fires once, on the first JUMP_IN tick.
        if (this.stateTicks == 1 && this.level() instanceof ServerLevel server) {
            server.sendParticles(STATIC_DUST, this.getX(), this.getY() + 2.0, this.getZ(), 30, 0.8, 2.0, 0.8, 0);
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + 1.0, this.getZ(), 20, 1.0, 1.0, 1.0, 0.2);
        }
        if (this.stateTicks >= JUMP_TICKS) {
            this.jumpCooldown = this.cd(180);
            // A finished jump resets the out-of-reach count, so another jump from waiting needs
            // more than 80 fresh steps.
            this.outOfReachTicks = 0;
            this.finish();
            // Phase two chains straight into a claw if the landing is in range.
            if (this.phaseTwo() && target != null && this.distanceTo(target) < 5.5) {
                this.clawCooldown = 0;
                this.begin(State.CLAW, "claw");
                this.playSound(DeadAirSounds.LISTENER_CLAW.get(), 1.2F, 1.0F);
            }
        }
    }

    /** A clear block spot a few blocks behind the target, ground found by heightmap. */
    private Vec3 findSpotBehind(LivingEntity target) {
        // Each attempt moves half a block further back and alternates sides: attempt 0 is 3 blocks
        // straight back, attempt 1 is 3.5 back and 0.6 to one side, attempt 2 is 4 back and 1.2 to
        // the other, up to 6.5 back and 4.2 aside on attempt 7.
        Vec3 look = Vec3.directionFromRotation(0, target.getYRot());
        for (int attempt = 0; attempt < 8; attempt++) {
            double back = 3.0 + attempt * 0.5;
            double side = (attempt % 2 == 0 ? 1 : -1) * attempt * 0.6;
            // perp is the look vector turned 90 degrees in the horizontal plane, giving the
            // sideways axis.
            Vec3 perp = new Vec3(-look.z, 0, look.x);
            Vec3 base = target.position().subtract(look.scale(back)).add(perp.scale(side));
            BlockPos column = BlockPos.containing(base);
            // Top motion-blocking surface of the column, ignoring leaves; if it is more than 6
            // blocks from the target's height, e.g. with the target in a cave below, the target's
            // own Y is used instead.
            int y = this.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    column.getX(), column.getZ());
            if (Math.abs(y - target.getY()) > 6.0) y = (int) target.getY();
            // Centred on the block so the bounding box is tested in the middle of the column.
            Vec3 spot = new Vec3(column.getX() + 0.5, y, column.getZ() + 0.5);
            AABB box = this.getDimensions(this.getPose()).makeBoundingBox(spot);
            // A spot needs a collision-free box at the listener's current size with no liquid; if
            // all 8 attempts fail the result is null and no teleport happens.
            if (this.level().noCollision(this, box) && !this.level().containsAnyLiquid(box)) {
                return spot;
            }
        }
        return null;
    }

    private void tickSilence() {
        this.getNavigation().stop();
        // After a short grace, the first loud player who isn't hidden draws the pulse.
        if (this.stateTicks > 4) {
            for (Player p : this.nearbyPlayers(28.0)) {
                Vec3 prev = this.silenceLastPos.get(p.getUUID());
                // putIfAbsent returns the stored position, or null after storing the current one
                // for a player who just entered range; that player then measures movement from now
                // and gets the cue with the ticks still left.
                Vec3 last = this.silenceLastPos.putIfAbsent(p.getUUID(), p.position());
                // Players who enter range mid-silence get the cue too.
                if (last == null && p instanceof ServerPlayer sp) {
                    boolean fog = !this.isEncounter() || ListenerEncounter.isParticipant(sp);
                    DeadAirNet.sendTo(sp, new EncounterStatePacket(
                            fog, this.listeningSilenceCueTicksRemaining(), 0));
                }
                // Creative and spectator players are never counted as loud.
                if (p.isCreative() || p.isSpectator()) continue;
                // Quiet crouchers are skipped here, so the crouch threshold in isLoudDuringSilence
                // only applies to a crouching player who broke stealth.
                if (isQuietCrouch(p) && !this.stealthBrokenBy.contains(p.getUUID())) continue;
                if (!isLoudDuringSilence(p, prev != null ? prev : last)) continue;
                this.pulseTarget = p;
                // The pulse starts 4.4 blocks above the feet; the state is switched directly, so
                // no animation is triggered for PULSE.
                this.pulsePos = this.position().add(0, 4.4, 0);
                this.playSound(DeadAirSounds.LISTENER_PULSE.get(), 2.5F, 1.0F);
                this.state = State.PULSE;
                this.stateTicks = 0;
                // Ends the silence cue for nearby players the moment the pulse fires.
                this.clearSilenceCue();
                return;
            }
        }
        // For the rest of the window a hidden target is dropped and the head looks at random
        // points up to 4 blocks away on each axis; any other target is watched.
        LivingEntity t = this.getTarget();
        if (t instanceof Player p && this.isStealthHidden(p)) {
            this.setTarget(null);
            this.getLookControl().setLookAt(
                    this.getX() + (this.random.nextDouble() - 0.5) * 8.0,
                    this.getY() + this.getBbHeight() * 0.6,
                    this.getZ() + (this.random.nextDouble() - 0.5) * 8.0,
                    6.0F, 6.0F);
        } else if (t != null) {
            this.getLookControl().setLookAt(t, 8.0F, 8.0F);
        }
        // On tick 60 with no pulse the silence ends with a cooldown of 300, or 180 in phase two.
        if (this.stateTicks >= SILENCE_TICKS) {
            this.silenceCooldown = this.cd(300);
            this.clearSilenceCue();
            // Silence ended without a pulse: a hidden crouching player nearby leaves him blind for a while.
            boolean quietCrouch = false;
            // One quiet crouching player within 28 blocks who hasn't broken stealth, other than
            // creative or spectator players, is enough to blind the listener.
            for (Player p : this.nearbyPlayers(28.0)) {
                if (p.isCreative() || p.isSpectator()) continue;
                if (isQuietCrouch(p) && !this.stealthBrokenBy.contains(p.getUUID())) {
                    quietCrouch = true;
                    break;
                }
            }
            if (quietCrouch) {
                LivingEntity cur = this.getTarget();
                // The current target is kept only if it is a player who broke stealth; any other
                // target, a non-player included, is cleared.
                if (!(cur instanceof Player cp) || !this.stealthBrokenBy.contains(cp.getUUID())) {
                    this.setTarget(null);
                }
                // 100 steps of blindness extend the stealth window, so stealthBrokenBy isn't
                // cleared while they last.
                this.locateBlindTicks = 100;
                this.outOfReachTicks = 0;
                this.playSound(DeadAirSounds.LISTENER_DEFLECT.get(), 1.4F, 0.55F + this.random.nextFloat() * 0.1F);
                if (this.level() instanceof ServerLevel server) {
                    server.sendParticles(STATIC_DUST, this.getX(), this.getY() + 2.5, this.getZ(), 18, 0.8, 1.2, 0.8, 0);
                }
            }
            this.finish();
        }
    }

    /** True for a player crouching without sprinting. */
    public static boolean isQuietCrouch(Player p) {
        // Sprinting overrides crouching, so a sprinting player is never a quiet crouch.
        if (p == null || p.isSprinting()) return false;
        // Any one of the three crouch signals is enough.
        return p.isCrouching() || p.isShiftKeyDown() || p.getPose() == Pose.CROUCHING;
    }

    /**
     * Whether a player counts as loud during SILENCE: crouchers only by moving more than
     * 0.35 blocks; others by sprinting, using an item, swinging or moving more than 0.06 blocks.
     */
    private static boolean isLoudDuringSilence(Player p, Vec3 lastPos) {
        if (isQuietCrouch(p)) {
            // Distance is horizontal only, from the position stored when the window opened or when
            // the player entered range, so jumping in place doesn't count; e.g. a crouching player
            // 0.3 blocks from that spot is quiet and at 0.4 is loud.
            double moved = lastPos == null ? 0.0 : p.position().subtract(lastPos).horizontalDistance();
            return moved > 0.35;
        }
        if (p.isSprinting()) return true;
        // Eating, drawing a bow and the like count as loud.
        if (p.isUsingItem()) return true;
        double moved = lastPos == null ? 0.0 : p.position().subtract(lastPos).horizontalDistance();
        // A standing player is loud after 0.06 blocks of drift or any arm swing; with no stored
        // position, movement counts as 0.
        return p.swinging || moved > 0.06;
    }

    private void clearSilenceCue() {
        // Reaches players up to 32 blocks away, wider than the 28-block radius that sends the cue,
        // and sends zeros for both tick values.
        for (Player p : this.nearbyPlayers(32.0)) {
            if (p instanceof ServerPlayer sp) {
                boolean fog = this.isEncounter() && ListenerEncounter.isParticipant(sp);
                DeadAirNet.sendTo(sp, new EncounterStatePacket(fog, 0, 0));
            }
        }
    }

    /**
     * Seeking pulse: travels from above the head to the target over 12 ticks, then hits
     * with magic damage, darkness and slowness.
     */
    private void tickPulse() {
        this.getNavigation().stop();
        LivingEntity t = this.pulseTarget;
        // A lost, dead or unset target cancels the pulse and still applies the long 420 cooldown.
        if (t == null || !t.isAlive() || this.pulsePos == null) {
            this.silenceCooldown = this.cd(420);
            this.finish();
            return;
        }
        // Aims at 60% of the target's height and re-aims every tick, so the pulse follows a moving
        // target.
        Vec3 aim = t.position().add(0, t.getBbHeight() * 0.6, 0);
        // Moves 1/remaining of the gap each tick: at stateTicks 1 it covers 1/12, and on tick 12
        // remaining is 1, so it lands exactly on the aim point.
        double remaining = Math.max(1, PULSE_TICKS - this.stateTicks + 1);
        this.pulsePos = this.pulsePos.add(aim.subtract(this.pulsePos).scale(1.0 / remaining));
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(STATIC_DUST, this.pulsePos.x, this.pulsePos.y, this.pulsePos.z, 6, 0.15, 0.15, 0.15, 0);
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.pulsePos.x, this.pulsePos.y, this.pulsePos.z, 2, 0.1, 0.1, 0.1, 0.05);
        }
        if (this.stateTicks >= PULSE_TICKS) {
            // Damage is applied straight to the target on tick 12; the travelling position only
            // places the particles.
            t.hurt(this.damageSources().indirectMagic(this, this), this.mode == Mode.FIRST ? 6.0F : 10.0F);
            t.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0));
            // Slowness amplifier 1 is level II.
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            // The pulsed player becomes the target afterwards.
            this.setTarget(t);
            this.silenceCooldown = this.cd(420);
            this.pulseTarget = null;
            this.finish();
        }
    }

    private List<Player> nearbyPlayers(double radius) {
        // The inflated box is a quick prefilter; the distance check between entity positions makes
        // the radius spherical, and dead or spectator players are dropped.
        return this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(radius),
                p -> p.isAlive() && !p.isSpectator() && p.distanceTo(this) <= radius);
    }

    /** Walks toward the target while idle; attacks are started by tickAttacks. */
    private class ChaseGoal extends Goal {
        /**
         * Counts down between path requests; it starts at 0, so the first tick paths at once, then
         * every 8 ticks.
         */
        private int repath;

        ChaseGoal() {
            // Claiming MOVE and LOOK keeps the lower-priority stroll and look goals from running
            // while a target is chased.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (ListenerEntity.this.isAssembling()) return false;
            LivingEntity t = ListenerEntity.this.getTarget();
            return t != null && t.isAlive();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Without this the goal selector ticks running goals only every other tick, halving
            // the look and repath rate.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity t = ListenerEntity.this.getTarget();
            if (t == null) return;
            // During SILENCE, don't look at a hidden player.
            if (ListenerEntity.this.state == State.SILENCE && t instanceof Player p
                    && ListenerEntity.this.isStealthHidden(p)) {
                // Returns before setting the look, leaving tickSilence in control of where the
                // head turns.
                return;
            }
            ListenerEntity.this.getLookControl().setLookAt(t, 8.0F, 8.0F);
            // During an attack the head keeps tracking but the body isn't moved.
            if (ListenerEntity.this.state != State.IDLE) return;
            // While blind, don't walk toward a hidden player.
            if (ListenerEntity.this.locateBlindTicks > 0 && t instanceof Player p
                    && ListenerEntity.this.isStealthHidden(p)) {
                ListenerEntity.this.getNavigation().stop();
                return;
            }
            // Stops within 3 blocks; the claw itself starts from tickAttacks once the target is
            // under 4.5 blocks.
            if (ListenerEntity.this.distanceTo(t) < 3.0) {
                ListenerEntity.this.getNavigation().stop();
                return; // claw comes from tickAttacks
            }
            if (--this.repath <= 0) {
                this.repath = 8;
                // Speed modifier 1.0 in phase two and 0.82 otherwise, applied to the 0.19 movement
                // speed attribute.
                ListenerEntity.this.getNavigation().moveTo(t, ListenerEntity.this.phaseTwo() ? 1.0 : 0.82);
            }
        }

        @Override
        public void stop() {
            ListenerEntity.this.getNavigation().stop();
        }
    }

    @Override
    public void die(DamageSource source) {
        // super.die runs first, then encounter listeners report the death with its source; wild
        // listeners report nothing.
        super.die(source);
        if (!this.level().isClientSide && this.mode != Mode.WILD) {
            ListenerEncounter.onListenerDied(this, source);
        }
    }

    /** Skips the vanilla death tilt; after 30 ticks the body is removed with a dust burst. */
    @Override
    protected void tickDeath() {
        // Counts to 30 ticks; only the server removes the body, and the removal then reaches
        // clients.
        this.deathTime++;
        if (this.deathTime >= 30 && !this.level().isClientSide && !this.isRemoved()) {
            if (this.level() instanceof ServerLevel server) {
                server.sendParticles(STATIC_DUST,
                        this.getX(), this.getY() + 2.0, this.getZ(),
                        60, 1.0, 2.2, 1.0, 0);
            }
            this.remove(Entity.RemovalReason.KILLED);
        }
    }

    /** Removes the listener with a dust-and-spark burst and the dissolve sound. */
    public void dissolve() {
        // Unlike death, this removes the body at once, without a death animation, and clears the
        // boss bar first.
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(STATIC_DUST, this.getX(), this.getY() + 2.0, this.getZ(), 80, 1.0, 2.4, 1.0, 0);
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + 2.0, this.getZ(), 30, 1.0, 2.0, 1.0, 0.2);
        }
        this.playSound(DeadAirSounds.LISTENER_DISSOLVE.get(), 2.4F, 1.0F);
        this.bossEvent.removeAllPlayers();
        this.discard();
    }

    // ---- boss bar visibility ----

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Wild listeners show their bar to every player who starts tracking them; encounter
        // listeners only to participants.
        if (this.mode == Mode.WILD || ListenerEncounter.isParticipant(player)) {
            this.bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Removes on every stop, whether or not the player was ever added.
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(Component name) {
        super.setCustomName(name);
        // Keeps the boss bar title in step with a renamed listener.
        this.bossEvent.setName(this.getDisplayName());
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    // ---- persistence ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only mode and encounter id are saved; attack state, cooldowns, stealth data and the agro
        // flag start fresh after a load.
        tag.putString("ListenerMode", this.mode.name());
        if (this.encounterId != null) {
            tag.putUUID("EncounterId", this.encounterId);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        try {
            // A name that matches no Mode constant throws and falls back to WILD.
            this.mode = Mode.valueOf(tag.getString("ListenerMode"));
        } catch (IllegalArgumentException e) {
            this.mode = Mode.WILD;
        }
        this.encounterId = tag.hasUUID("EncounterId") ? tag.getUUID("EncounterId") : null;
        // Reapplies the bar colour and overlay for the loaded mode.
        this.setMode(this.mode, this.encounterId);
        if (this.hasCustomName()) {
            this.bossEvent.setName(this.getDisplayName());
        }
        // A loaded listener has already emerged; don't replay the intro.
        this.spawnSoundPlayed = true;
        // Clears any intro countdown, so a loaded body is visible, collidable and damageable at
        // once.
        this.entityData.set(DATA_SPAWN_INTRO, 0);
    }

    // ---- sound + geckolib ----

    @Override
    protected SoundEvent getAmbientSound() {
        return DeadAirSounds.LISTENER_AMBIENT.get();
    }

    public int getAmbientSoundInterval() {
        // Interval in ticks used by the base ambient sound timer, played at the 2.0 volume from
        // getSoundVolume.
        return 140;
    }

    @Override
    protected float getSoundVolume() {
        return 2.0F;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return DeadAirSounds.LISTENER_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return DeadAirSounds.LISTENER_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(DeadAirSounds.LISTENER_STEP.get(), 0.9F, 0.9F + this.random.nextFloat() * 0.2F);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The move controller blends over 5 ticks: the death pose while dying, otherwise walk or
        // idle depending on movement.
        controllers.add(new AnimationController<>(this, "move", 5, state -> {
            if (this.isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // The action controller plays nothing on its own and only runs animations triggered by
        // begin through triggerAnim, keyed by these names.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("claw", CLAW)
                .triggerableAnim("scream", SCREAM)
                .triggerableAnim("jump_out", JUMP_OUT)
                .triggerableAnim("jump_in", JUMP_IN)
                .triggerableAnim("silence", SILENCE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
