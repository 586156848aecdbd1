/*
 * Runs the server side of Listener encounters, keeping every live one in a static map keyed by a
 * random encounter id. `start` spawns the Listener and, in FIRST mode, three anchors, registers
 * the encounter and enrols the summoner. `tick` must be called once per server tick: it counts
 * down brief jams and advances each encounter through joins, leaves, targeting, the timer and
 * ambient lightning and darkness. An encounter finishes through `end`, which is reached from the
 * timer, the last broken anchor, the Listener's death, every participant leaving, an abort or a
 * purge. `end` tears down the boss bar, Listener, anchors and client state, and writes story
 * progress.
 */
package uk.co.pririlix.dead_air.encounter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.advancement.DeadAirAdvancements;
import uk.co.pririlix.dead_air.api.events.DeadAirEvents;
import uk.co.pririlix.dead_air.api.events.types.ListenerDefeatedEvent;
import uk.co.pririlix.dead_air.api.events.types.ListenerFirstEncounterSurvivedEvent;
import uk.co.pririlix.dead_air.broadcast.BroadcastProgress;
import uk.co.pririlix.dead_air.broadcast.StoryStage;
import uk.co.pririlix.dead_air.entity.DeadAirEntities;
import uk.co.pririlix.dead_air.entity.ListenerEntity;
import uk.co.pririlix.dead_air.entity.SignalAnchorEntity;
import uk.co.pririlix.dead_air.item.DeadAirItems;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.EncounterStatePacket;
import uk.co.pririlix.dead_air.net.ForceEmergencyTunePacket;

/**
 * Server-side state for the Listener event (FIRST defense + FINAL boss): mode, timer, anchors
 * and rewards.
 */
public final class ListenerEncounter {
    /**
     * FIRST is the timed defence with anchors; FINAL has no timer (`totalTicks` is 0) and ends
     * only through the Listener dying, participants leaving or an abort.
     */
    public enum Mode { FIRST, FINAL }
    /**
     * Chooses the branch `end` takes. Only SURVIVED in FIRST mode and DEFEATED write story
     * progress, FAILED messages the summoner, and ABORTED only tears down.
     */
    public enum EndReason { SURVIVED, DEFEATED, FAILED, ABORTED }

    /**
     * Mutable state of one encounter; only `ACTIVE` and the callers of `all` and `forPlayer` hold
     * references to it.
     */
    public static final class Encounter {
        /**
         * Key in `ACTIVE`; it is also handed to the Listener and every anchor so their callbacks
         * (`onAnchorBroken`, `markPlayerAttacked`) can find this encounter again.
         */
        public final UUID id = UUID.randomUUID();
        public final Mode mode;
        public final ServerLevel level;
        public final BlockPos center;
        public final UUID summoner;
        /**
         * Insertion order is kept, so `players` lists the summoner first and later joiners in
         * arrival order.
         */
        public final Set<UUID> participants = new LinkedHashSet<>();
        /**
         * Players removed for leaving, dying, disconnecting or changing dimension;
         * `refreshParticipants` skips them and `isInvolved` blocks them from summoning again while
         * this encounter is live.
         */
        public final Set<UUID> lockedOut = new LinkedHashSet<>();
        /**
         * Every anchor UUID recorded by `spawnAnchor`; its size is the anchor total used by
         * `onAnchorBroken`, and `end` discards each one.
         */
        public final List<UUID> anchors = new ArrayList<>();
        public UUID listenerId;
        /** Strong ref to the spawned Listener, used before falling back to a UUID lookup. */
        public ListenerEntity listenerRef;
        /** Consecutive ticks listener lookup failed (grace before ABORTED). */
        public int spawnGrace;
        /**
         * Decremented once per tick in FIRST mode only; reaching 0 ends the encounter as SURVIVED.
         */
        public int ticksLeft;
        public final int totalTicks;
        /**
         * Compared against `anchors.size()` to find how many anchors still stand.
         */
        public int anchorsBroken;
        /** Any player has struck the Listener this encounter — for the radio-silence gesture. */
        public boolean playerAttackedListener;
        /**
         * Set first thing in `end` so a second `end` call returns at once, and so `tickEncounter`
         * skips an encounter that ended mid-iteration.
         */
        private boolean ended;

        /**
         * `ticksLeft` starts full, so a FINAL encounter starts and stays at 0.
         */
        Encounter(Mode mode, ServerLevel level, BlockPos center, UUID summoner, int totalTicks) {
            this.mode = mode;
            this.level = level;
            this.center = center;
            this.summoner = summoner;
            this.totalTicks = totalTicks;
            this.ticksLeft = totalTicks;
        }
    }

    /** Records that a player has hit the Listener of this encounter. */
    public static void markPlayerAttacked(UUID encounterId) {
        // Ended encounters are already gone from `ACTIVE`, so a late hit after the end changes
        // nothing.
        Encounter enc = ACTIVE.get(encounterId);
        if (enc != null) enc.playerAttackedListener = true;
    }

    /** True only while an encounter is live. */
    public static boolean isActive(UUID encounterId) {
        // Safe to call with a null id, which yields false.
        return encounterId != null && ACTIVE.containsKey(encounterId);
    }

    /**
     * The gap between 48 (join) and 64 (leave) means a participant may drift up to 64 blocks away
     * and stay in, while newcomers must come within 48 to be enrolled.
     */
    private static final double PARTICIPANT_RADIUS = 48.0;
    /** A player this far from the Listener (without dying) flees the encounter for good. */
    private static final double LEAVE_RADIUS = 64.0;

    /**
     * Plain maps with no locking, read and written by `tick`, `start` and the callbacks.
     */
    private static final Map<UUID, Encounter> ACTIVE = new HashMap<>();
    /** Players with a briefly force-armed emergency tune, and the ticks left until it drops. */
    private static final Map<UUID, Integer> BRIEF_JAMS = new HashMap<>();

    private ListenerEncounter() {}

    /**
     * Linear scan over every live encounter; a player found in any of them counts.
     */
    public static boolean isParticipant(ServerPlayer player) {
        for (Encounter e : ACTIVE.values()) if (e.participants.contains(player.getUUID())) return true;
        return false;
    }

    /** Anyone the Listener currently "owns": participants, players who already fled this
     *  encounter (lockout), and the summoner — none of them may summon a second one. */
    public static boolean isInvolved(ServerPlayer player) {
        // Summoner and locked-out players still count while the encounter is live, so fleeing does
        // not free a player to start another one.
        UUID id = player.getUUID();
        for (Encounter e : ACTIVE.values()) {
            if (e.participants.contains(id) || e.lockedOut.contains(id) || id.equals(e.summoner)) return true;
        }
        return false;
    }

    /**
     * Returns a copy, so a caller may end encounters while iterating without disturbing the map.
     */
    public static Collection<Encounter> all() { return new ArrayList<>(ACTIVE.values()); }

    // ================= START =================

    public static Encounter start(ServerPlayer player, Mode mode) {
        // An involved player gets a message and null; nothing is spawned or registered.
        if (isInvolved(player)) {
            player.sendSystemMessage(Component.translatable("message.dead_air.listener.already")
                    .withStyle(ChatFormatting.RED));
            return null;
        }
        ServerLevel level = player.serverLevel();
        // Duration in ticks at 20 per second, e.g. a 180-second config gives 3600 ticks; FINAL
        // gets 0 and never counts down.
        int total = mode == Mode.FIRST ? Config.encounterDurationSeconds * 20 : 0;
        Encounter enc = new Encounter(mode, level, player.blockPosition(), player.getUUID(), total);

        // If the entity cannot be created, the method returns before anything is registered, so no
        // cleanup is needed.
        ListenerEntity listener = DeadAirEntities.THE_LISTENER.get().create(level);
        if (listener == null) {
            Dead_air.LOGGER.warn("[Dead Air] Listener create() returned null — encounter cancelled");
            player.sendSystemMessage(Component.literal("Listener failed to spawn here — try open flat ground.")
                    .withStyle(ChatFormatting.RED));
            return null;
        }
        BlockPos spawn = findOpenSpawn(level, player);
        // Turned opposite to the summoner's facing.
        listener.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                player.getYRot() + 180f, 0f);
        // Passing `enc.id` lets the Listener report hits and deaths back to this encounter.
        listener.setMode(mode == Mode.FIRST ? ListenerEntity.Mode.FIRST : ListenerEntity.Mode.FINAL, enc.id);
        listener.setTarget(player);
        enc.listenerId = listener.getUUID();
        enc.listenerRef = listener;
        // Registered before the entity enters the level and removed again if the level rejects it,
        // so a failed spawn leaves no entry in `ACTIVE`.
        ACTIVE.put(enc.id, enc);
        if (!level.addFreshEntity(listener)) {
            ACTIVE.remove(enc.id);
            Dead_air.LOGGER.warn("[Dead Air] Listener addFreshEntity failed at {} — encounter cancelled", spawn);
            player.sendSystemMessage(Component.literal("Listener failed to spawn here — try open flat ground.")
                    .withStyle(ChatFormatting.RED));
            return null;
        }
        listener.triggerAnim("action", "jump_in");
        Dead_air.LOGGER.info("[Dead Air] Listener spawned at {} uuid={}", spawn, listener.getUUID());

        if (mode == Mode.FIRST) {
            // Three anchors in a loose ring around the summon point.
            for (int i = 0; i < 3; i++) {
                // Each anchor sits at a base angle of 0°, 120° or 240° plus up to 0.8 rad of
                // jitter, at 10 to 20 blocks out. For example, i=1, jitter 0.3 and dist 15 give
                // angle 2.394 rad, cos −0.733 and sin 0.680, so the offset is (−10, 10) after the
                // casts truncate toward zero.
                double angle = i * Math.PI * 2 / 3 + level.random.nextDouble() * 0.8;
                double dist = 10 + level.random.nextDouble() * 10;
                // The ring is computed flat at the centre's y and then dropped or raised onto the
                // column's surface.
                BlockPos p = ground(level, enc.center.offset(
                        (int) (Math.cos(angle) * dist), 0, (int) (Math.sin(angle) * dist)));
                spawnAnchor(enc, p);
            }
        }

        // The summoner is enrolled directly; `refreshParticipants` then enrols everyone else
        // within 48 blocks of the new Listener. `onJoin` runs only once for the summoner because
        // the set's add returns false for duplicates.
        enc.participants.add(player.getUUID());
        onJoin(enc, player);
        refreshParticipants(enc);

        if (mode == Mode.FIRST) {
            DeadAirAdvancements.award(player, DeadAirAdvancements.STORY_SUMMON);
            DeadAirAdvancements.award(player, DeadAirAdvancements.HIDDEN_WRONG_NUMBER);
        }
        Dead_air.LOGGER.info("[Dead Air] Listener encounter {} started ({}) by {}",
                enc.id, mode, player.getGameProfile().getName());
        return enc;
    }

    /**
     * If create returns null the anchor is silently skipped, so the ring can hold fewer than
     * three. Otherwise the UUID is recorded whatever `addFreshEntity` returns.
     */
    public static void spawnAnchor(Encounter enc, BlockPos pos) {
        SignalAnchorEntity anchor = DeadAirEntities.SIGNAL_ANCHOR.get().create(enc.level);
        if (anchor == null) return;
        anchor.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                enc.level.random.nextFloat() * 360f, 0);
        anchor.setEncounter(enc.id);
        enc.level.addFreshEntity(anchor);
        enc.anchors.add(anchor.getUUID());
        enc.level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 20, 0.3, 0.8, 0.3, 0.2);
    }

    /** Surface position of the column, ignoring leaves. */
    private static BlockPos ground(ServerLevel level, BlockPos pos) {
        // The heightmap gives the y just above the highest motion-blocking, non-leaf block, i.e.
        // the first open cell over the surface.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        return new BlockPos(pos.getX(), y, pos.getZ());
    }

    /**
     * Pick a standable column near the player — ring offsets first, then the player's column,
     * falling back to the player's own position.
     */
    private static BlockPos findOpenSpawn(ServerLevel level, ServerPlayer player) {
        // The 15 offsets are tried in order and the first standable one wins. They reach 3 to 12
        // blocks out, e.g. {6, 6} is about 8.5 blocks diagonally. The player's own column is tried
        // next, and the unchecked player position is the last resort.
        BlockPos base = player.blockPosition();
        int[][] offsets = {
                {0, 4}, {4, 0}, {0, -4}, {-4, 0}, {6, 6}, {-6, 6}, {6, -6}, {-6, -6},
                {0, 8}, {0, 12}, {10, 0}, {0, -12}, {-10, 0}, {3, 3}, {-3, 3},
        };
        for (int[] o : offsets) {
            BlockPos stand = tryStandAt(level, ground(level, base.offset(o[0], 0, o[1])));
            if (stand != null) return stand;
        }
        BlockPos nearPlayer = tryStandAt(level, ground(level, base));
        if (nearPlayer != null) return nearPlayer;
        return base;
    }

    /** Feet position where a mob can stand, or null. */
    @Nullable
    private static BlockPos tryStandAt(ServerLevel level, BlockPos feet) {
        // Two accepted shapes: open feet and head over a floor with a sturdy top, or a sturdy
        // block in the feet cell with two open cells above it.
        BlockPos below = feet.below();
        BlockPos head = feet.above();
        // Free feet and head cells over a sturdy floor.
        if (level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && level.getBlockState(head).getCollisionShape(level, head).isEmpty()
                && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
            return feet;
        }
        // Solid block at feet with two free cells above: stand on top of it.
        if (level.getBlockState(feet).isFaceSturdy(level, feet, Direction.UP)
                && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
                && level.getBlockState(feet.above(2)).getCollisionShape(level, feet.above(2)).isEmpty()) {
            // The block at `feet` becomes the floor and the two checked cells become feet and
            // head, so the position moves up by one.
            return feet.above();
        }
        return null;
    }

    // ================= PARTICIPANTS =================

    private static void onJoin(Encounter enc, ServerPlayer p) {
        // The silence cue falls back to 0 when the Listener cannot be found, e.g. while its chunk
        // is unloaded.
        ListenerEntity l = listener(enc);
        int silenceCue = l != null ? l.listeningSilenceCueTicksRemaining() : 0;
        // Title timings are in ticks: 0.5 s fade-in, 3.5 s stay and 1 s fade-out.
        DeadAirNet.sendTo(p, new EncounterStatePacket(true, silenceCue, 0));
        // Force the emergency tune on for the encounter.
        DeadAirNet.sendTo(p, new ForceEmergencyTunePacket(ForceEmergencyTunePacket.JAM_ON));
        // Arrival title.
        p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
        p.connection.send(new ClientboundSetTitleTextPacket(Component.translatable(
                        "title.dead_air.listener.arrives").withStyle(ChatFormatting.DARK_PURPLE)));
        p.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable(
                        enc.mode == Mode.FIRST ? "title.dead_air.listener.first_sub"
                                : "title.dead_air.listener.final_sub")
                .withStyle(ChatFormatting.GRAY)));
        if (l != null) {
            // In FIRST mode the joiner sees the timer on the action bar at once instead of waiting
            // for the next whole second.
            if (enc.mode == Mode.FIRST) refreshTimerHud(enc, l, true);
            l.getBossEvent().addPlayer(p);
        }
        if (enc.mode == Mode.FIRST) {
            // Whole seconds split into minutes and zero-padded seconds; 3600 ticks give 180 s,
            // shown as 3 and 00.
            int secs = Math.max(0, enc.ticksLeft / 20);
            p.sendSystemMessage(Component.translatable("message.dead_air.listener.briefing")
                    .withStyle(ChatFormatting.AQUA));
            p.sendSystemMessage(Component.translatable("message.dead_air.listener.timer_actionbar",
                            secs / 60, String.format("%02d", secs % 60))
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * Reverses the client state set by `onJoin`. A null Listener just leaves the boss bar alone,
     * which `end` has already cleared.
     */
    private static void onLeave(Encounter enc, ServerPlayer p) {
        DeadAirNet.sendTo(p, new EncounterStatePacket(false, 0, 0));
        DeadAirNet.sendTo(p, new ForceEmergencyTunePacket(ForceEmergencyTunePacket.JAM_OFF));
        ListenerEntity l = listener(enc);
        if (l != null) l.getBossEvent().removePlayer(p);
    }

    /**
     * Offline participants are skipped, so the list can be shorter than `participants`.
     */
    private static List<ServerPlayer> players(Encounter enc) {
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID id : enc.participants) {
            ServerPlayer p = enc.level.getServer().getPlayerList().getPlayer(id);
            if (p != null) out.add(p);
        }
        return out;
    }

    /**
     * The cached reference is used while it is not removed. Otherwise the UUID is looked up in the
     * encounter's own level only, and a hit is cached again. The result is null while the entity
     * is unloaded or in another dimension.
     */
    private static ListenerEntity listener(Encounter enc) {
        if (enc.listenerRef != null && !enc.listenerRef.isRemoved()) return enc.listenerRef;
        if (enc.listenerId == null) return null;
        Entity e = enc.level.getEntity(enc.listenerId);
        if (e instanceof ListenerEntity l) {
            enc.listenerRef = l;
            return l;
        }
        return null;
    }

    private static void refreshParticipants(Encounter enc) {
        // Distance is measured from the Listener when it is present, else from the block centre of
        // the summon point.
        Vec3 c = listener(enc) != null ? listener(enc).position() : Vec3.atCenterOf(enc.center);
        for (ServerPlayer p : enc.level.players()) {
            // Locked-out players are never re-enrolled, which keeps a player who has left out for
            // good.
            if (p.isSpectator() || !p.isAlive() || enc.lockedOut.contains(p.getUUID())) continue;
            // `add` returns false for players already present, so `onJoin` runs only once per
            // player.
            if (p.position().distanceTo(c) <= PARTICIPANT_RADIUS && enc.participants.add(p.getUUID())) {
                onJoin(enc, p);
            }
        }
    }

    // ================= TICK =================

    public static void tick(MinecraftServer server) {
        // Brief jam countdown — the forced tune is released when it hits zero.
        if (!BRIEF_JAMS.isEmpty()) {
            // Iterates over a key copy so entries can be removed mid-loop. `jamBriefly` stores
            // 100, so the 100th call here reaches 0 and releases the jam.
            for (UUID id : new ArrayList<>(BRIEF_JAMS.keySet())) {
                int left = BRIEF_JAMS.get(id) - 1;
                if (left > 0) { BRIEF_JAMS.put(id, left); continue; }
                BRIEF_JAMS.remove(id);
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                // Participants keep the jam their encounter forced; they are released by `onLeave`
                // instead.
                if (p != null && !isParticipant(p)) {
                    DeadAirNet.sendTo(p, new ForceEmergencyTunePacket(ForceEmergencyTunePacket.JAM_OFF));
                }
            }
        }
        if (ACTIVE.isEmpty()) return;
        // Iterates over a copy because `end` removes entries from `ACTIVE`.
        for (Encounter enc : new ArrayList<>(ACTIVE.values())) {
            try {
                tickEncounter(enc);
            } catch (Exception e) {
                Dead_air.LOGGER.error("[Dead Air] Listener encounter tick failed", e);
                end(enc, EndReason.ABORTED);
            }
        }
    }

    private static void tickEncounter(Encounter enc) {
        if (enc.ended) return;
        ListenerEntity listener = listener(enc);
        if (listener == null) {
            // Post-increment: ticks with grace 0 to 39 before the increment just wait, logging
            // when it becomes 1, 20 or 40. The 41st consecutive miss, about 2 s, aborts the
            // encounter. Any tick that finds the Listener resets the count.
            if (enc.spawnGrace++ < 40) {
                // The entity may be briefly unreachable; wait a short grace period before aborting.
                if (enc.spawnGrace == 1 || enc.spawnGrace % 20 == 0) {
                    Dead_air.LOGGER.warn("[Dead Air] Listener missing for encounter {} grace={}/40 refNull={} removed={}",
                            enc.id, enc.spawnGrace, enc.listenerRef == null,
                            enc.listenerRef != null && enc.listenerRef.isRemoved());
                }
                return;
            }
            end(enc, EndReason.ABORTED);
            return;
        }
        enc.spawnGrace = 0;

        // Listener died without the encounter having been ended by onListenerDied.
        if (!listener.isAlive()) {
            onListenerDied(listener, listener.damageSources().genericKill());
            // Fallback in case `onListenerDied` matched no encounter for this Listener.
            if (!enc.ended) end(enc, EndReason.ABORTED);
            return;
        }

        // New players are picked up once per second of game time, not on every tick.
        if (enc.level.getGameTime() % 20 == 0) refreshParticipants(enc);

        // Fleeing players leave the fight for good (no instant re-inclusion on a later join tick).
        Vec3 arena = listener.position();
        // Iterates over a copy because participants are removed mid-loop.
        for (UUID id : new ArrayList<>(enc.participants)) {
            ServerPlayer p = enc.level.getServer().getPlayerList().getPlayer(id);
            // Disconnected, dead or spectating players, and players in another dimension, are all
            // locked out. Only online ones get the `onLeave` client reset.
            if (p == null || !p.isAlive() || p.isSpectator() || p.level() != enc.level) {
                enc.participants.remove(id);
                enc.lockedOut.add(id);
                if (p != null) onLeave(enc, p);
                continue;
            }
            // Measured from the Listener's current position, so the arena moves with it.
            if (p.position().distanceTo(arena) > LEAVE_RADIUS) {
                enc.participants.remove(id);
                enc.lockedOut.add(id);
                onLeave(enc, p);
                p.sendSystemMessage(Component.translatable("message.dead_air.listener.fled")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        // The emptiness check sits after the removals, so every remaining participant is online,
        // which keeps `players` below non-empty for `nextInt`.
        if (enc.participants.isEmpty()) {
            end(enc, EndReason.FAILED); // everyone left
            return;
        }

        LivingTargetKeeper.keepTarget(listener, players(enc));

        // Timer
        if (enc.mode == Mode.FIRST) {
            // Decremented before the checks. With 3600 ticks, the HUD refreshes at 3590, 3580 and
            // so on, and the encounter ends as SURVIVED on the 3600th tick.
            enc.ticksLeft--;
            if (enc.ticksLeft % 10 == 0) refreshTimerHud(enc, listener, false);
            if (enc.ticksLeft <= 0) { end(enc, EndReason.SURVIVED); return; }
        }

        List<ServerPlayer> players = players(enc);
        long t = enc.level.getGameTime();
        // Fires every 160 game ticks (8 s) plus a 1-in-300 chance on any tick. It lands within −12
        // to +11 blocks of a random participant and is visual only.
        if (t % 160 == 0 || enc.level.random.nextInt(300) == 0) {
            ServerPlayer target = players.get(enc.level.random.nextInt(players.size()));
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(enc.level);
            if (bolt != null) {
                BlockPos at = ground(enc.level, target.blockPosition()
                        .offset(enc.level.random.nextInt(24) - 12, 0,
                                enc.level.random.nextInt(24) - 12));
                bolt.moveTo(Vec3.atBottomCenterOf(at));
                bolt.setVisualOnly(true);
                enc.level.addFreshEntity(bolt);
            }
        }
        // Every 200 ticks (10 s) each participant gets 70 ticks (3.5 s) of Darkness with no
        // particles, leaving gaps between pulses.
        if (t % 200 == 0) {
            for (ServerPlayer p : players) {
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 70, 0, false, false));
            }
        }
    }

    /**
     * Shows the remaining time as the boss-bar label and fill, and on the action bar every
     * second or when forced.
     */
    private static void refreshTimerHud(Encounter enc, ListenerEntity listener, boolean forceActionBar) {
        // For example, ticksLeft 1790 gives 89 s, shown as 1:29, and a bar fill of 1790/3600 ≈
        // 0.497. The max(1, …) guards the division when `totalTicks` is 0. Because the caller runs
        // every 10 ticks, the action bar fires on every other call.
        int secs = Math.max(0, enc.ticksLeft / 20);
        String mm = Integer.toString(secs / 60);
        String ss = String.format("%02d", secs % 60);
        listener.getBossEvent().setOverlay(BossEvent.BossBarOverlay.PROGRESS);
        listener.getBossEvent().setName(Component.translatable(
                        "bossbar.dead_air.listener.timer", mm, ss)
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        listener.getBossEvent().setProgress(
                Math.max(0f, (float) enc.ticksLeft / Math.max(1, enc.totalTicks)));
        if (forceActionBar || enc.ticksLeft % 20 == 0) {
            Component bar = Component.translatable(
                            "message.dead_air.listener.timer_actionbar", mm, ss)
                    .withStyle(ChatFormatting.LIGHT_PURPLE);
            for (ServerPlayer p : players(enc)) {
                p.displayClientMessage(bar, true);
            }
        }
    }

    /**
     * With 3 anchors, the second break leaves 1 and the third leaves 0. That ends a FIRST
     * encounter as SURVIVED with time still left, so the timer advancement in `end` is not
     * awarded. FINAL encounters never end here.
     */
    public static void onAnchorBroken(UUID encounterId) {
        Encounter enc = ACTIVE.get(encounterId);
        if (enc == null) return;
        enc.anchorsBroken++;
        int left = enc.anchors.size() - enc.anchorsBroken;
        for (ServerPlayer p : players(enc)) {
            p.displayClientMessage(Component.translatable("message.dead_air.listener.anchor_broken",
                    Math.max(0, left)).withStyle(ChatFormatting.AQUA), true);
        }
        if (left <= 0 && enc.mode == Mode.FIRST) {
            for (ServerPlayer p : players(enc)) DeadAirAdvancements.award(p, DeadAirAdvancements.STORY_ANCHORS);
            end(enc, EndReason.SURVIVED);
        }
    }

    // ================= DEATH / END =================

    public static void onListenerDied(ListenerEntity listener, DamageSource source) {
        // Matches by UUID or by cached reference and handles only the first match. Killing the
        // Listener counts as victory only in FINAL mode; in FIRST it aborts without progress.
        for (Encounter enc : new ArrayList<>(ACTIVE.values())) {
            if (!listener.getUUID().equals(enc.listenerId) && enc.listenerRef != listener) continue;
            if (enc.mode == Mode.FINAL) {
                dropVictoryLoot(enc, listener);
                end(enc, EndReason.DEFEATED);
            } else {
                end(enc, EndReason.ABORTED);
            }
            return;
        }
    }

    /** Aborts the encounter that owns this Listener, if any. */
    public static void abortForListener(ListenerEntity listener) {
        // Null input and Listeners without an encounter are ignored.
        if (listener == null) return;
        for (Encounter enc : new ArrayList<>(ACTIVE.values())) {
            if (listener.getUUID().equals(enc.listenerId) || enc.listenerRef == listener) {
                end(enc, EndReason.ABORTED);
                return;
            }
        }
    }

    /**
     * Five glowing stacks spawn one block above the Listener's position.
     */
    private static void dropVictoryLoot(Encounter enc, ListenerEntity listener) {
        List<ItemStack> loot = List.of(
                new ItemStack(Items.NETHER_STAR),
                new ItemStack(Items.DIAMOND, 6),
                new ItemStack(Items.ECHO_SHARD, 8),
                new ItemStack(DeadAirItems.RESONANT_CHORD.get(), 4),
                new ItemStack(DeadAirItems.STATIC_NOTE.get(), 24));
        for (ItemStack s : loot) {
            ItemEntity item = new ItemEntity(enc.level,
                    listener.getX(), listener.getY() + 1.0, listener.getZ(), s);
            item.setGlowingTag(true);
            enc.level.addFreshEntity(item);
        }
    }

    /**
     * A departing player is locked out, and the encounter fails when nobody is left.
     */
    public static void onPlayerGone(ServerPlayer player) {
        for (Encounter enc : new ArrayList<>(ACTIVE.values())) {
            if (enc.participants.remove(player.getUUID())) {
                enc.lockedOut.add(player.getUUID());
                onLeave(enc, player);
                if (enc.participants.isEmpty()) {
                    end(enc, EndReason.FAILED);
                }
            }
        }
    }

    public static void end(Encounter enc, EndReason reason) {
        // Setting `ended` before any teardown makes a nested call back into `end` for this
        // encounter return immediately.
        if (enc.ended) return;
        enc.ended = true;
        // Online participants are captured before the encounter leaves `ACTIVE`; players who left
        // earlier are not included and get no rewards.
        List<ServerPlayer> players = players(enc);
        ListenerEntity listener = listener(enc);
        if (listener != null) {
            listener.getBossEvent().removeAllPlayers();
            // Only a living Listener is dissolved; a dead one is left to its own removal.
            if (listener.isAlive()) listener.dissolve();
        }
        // Anchors are looked up only in the encounter's level; any that cannot be found there stay
        // untouched.
        for (UUID id : enc.anchors) {
            Entity a = enc.level.getEntity(id);
            if (a != null) a.discard();
        }
        ACTIVE.remove(enc.id);
        for (ServerPlayer p : players) onLeave(enc, p);

        // When no progress data is available, no rewards or stage changes happen.
        BroadcastProgress data = BroadcastProgress.get(enc.level.getServer());
        if (reason == EndReason.SURVIVED && enc.mode == Mode.FIRST && data != null) {
            for (ServerPlayer p : players) {
                BroadcastProgress.PlayerProgress prog = data.get(p.getUUID());
                prog.firstEncounterSurvived = true;
                prog.bossModeUnlocked = true;
                // The stage is only raised, so a player further along keeps the later stage.
                if (prog.stage < StoryStage.FIRST_SURVIVED) prog.stage = StoryStage.FIRST_SURVIVED;
                p.sendSystemMessage(Component.translatable("message.dead_air.listener.survived")
                        .withStyle(ChatFormatting.AQUA));
                p.sendSystemMessage(Component.translatable("message.dead_air.listener.boss_mode")
                        .withStyle(ChatFormatting.GOLD));
                DeadAirEvents.post(new ListenerFirstEncounterSurvivedEvent(p));
                // Only a run where the timer reached 0 earns this; an anchor win leaves ticks
                // over.
                if (enc.ticksLeft <= 0) {
                    DeadAirAdvancements.award(p, DeadAirAdvancements.STORY_SURVIVE_TIMER);
                }
                // Granted only if no player hit the Listener at any point in the encounter.
                if (!enc.playerAttackedListener) {
                    DeadAirAdvancements.award(p, DeadAirAdvancements.HIDDEN_RADIO_SILENCE);
                }
            }
            data.setDirty();
        } else if (reason == EndReason.DEFEATED && data != null) {
            for (ServerPlayer p : players) {
                BroadcastProgress.PlayerProgress prog = data.get(p.getUUID());
                prog.finalDefeated = true;
                // Set unconditionally, unlike the raise-only check in the SURVIVED branch.
                prog.stage = StoryStage.DEFEATED;
                p.sendSystemMessage(Component.translatable("message.dead_air.listener.defeated")
                        .withStyle(ChatFormatting.GOLD));
                DeadAirEvents.post(new ListenerDefeatedEvent(p, true));
                DeadAirAdvancements.award(p, DeadAirAdvancements.STORY_FINAL);
            }
            data.setDirty();
        } else if (reason == EndReason.FAILED) {
            ServerPlayer summoner = enc.level.getServer().getPlayerList().getPlayer(enc.summoner);
            if (summoner != null) {
                summoner.sendSystemMessage(Component.translatable("message.dead_air.listener.failed")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        Dead_air.LOGGER.info("[Dead Air] Listener encounter {} ended: {}", enc.id, reason);
    }

    /** Aborts every active encounter and returns how many were ended. */
    public static int stopAll() {
        int n = 0;
        // Iterates a snapshot, so the count is the number of encounters live at the call.
        for (Encounter enc : new ArrayList<>(ACTIVE.values())) {
            end(enc, EndReason.ABORTED);
            n++;
        }
        return n;
    }

    /**
     * Ends all active encounters, removes every lingering Listener and anchor in all loaded
     * levels, clears every online player's client effects and drops pending brief jams.
     */
    public static PurgeResult adminPurge(MinecraftServer server) {
        // Encounters are ended normally first, then every loaded level is swept for leftover
        // Listeners and anchors. Entities are collected before they are killed or discarded so the
        // level's entity iteration is not changed mid-loop.
        int encounters = stopAll();
        int listeners = 0;
        int anchors = 0;
        if (server != null) {
            for (ServerLevel level : server.getAllLevels()) {
                List<ListenerEntity> lingering = new ArrayList<>();
                List<SignalAnchorEntity> orphanAnchors = new ArrayList<>();
                for (Entity e : level.getAllEntities()) {
                    if (e instanceof ListenerEntity l && !l.isRemoved()) {
                        lingering.add(l);
                    } else if (e instanceof SignalAnchorEntity a && !a.isRemoved()) {
                        orphanAnchors.add(a);
                    }
                }
                for (ListenerEntity l : lingering) {
                    l.killFromCommand();
                    listeners++;
                }
                for (SignalAnchorEntity a : orphanAnchors) {
                    a.discard();
                    anchors++;
                }
            }
            clearClientFx(server);
        }
        // Cleared without sending per-player releases; when a server is given, `clearClientFx` has
        // already sent the release to every online player.
        BRIEF_JAMS.clear();
        Dead_air.LOGGER.warn("[Dead Air] Listener admin purge: encounters={} listeners={} anchors={}",
                encounters, listeners, anchors);
        return new PurgeResult(encounters, listeners, anchors);
    }

    /**
     * Resets the encounter state and releases the forced emergency tune on every online
     * player's client. Does no permission check of its own.
     */
    public static void clearClientFx(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            DeadAirNet.sendTo(p, new EncounterStatePacket(false, 0, 0));
            DeadAirNet.sendTo(p, new ForceEmergencyTunePacket(ForceEmergencyTunePacket.JAM_OFF));
        }
    }

    /**
     * Counts of encounters ended, Listeners killed and anchors discarded by `adminPurge`.
     */
    public record PurgeResult(int encounters, int listeners, int anchors) {}

    /** Active encounter the player participates in, or null. */
    public static Encounter forPlayer(ServerPlayer player) {
        // If a player were in more than one encounter, which one is returned depends on map order.
        for (Encounter e : ACTIVE.values()) {
            if (e.participants.contains(player.getUUID())) return e;
        }
        return null;
    }

    /**
     * Force the player's tune client-side to emergency, then release it after 100 ticks
     * (about 5 s).
     */
    public static void jamBriefly(ServerPlayer player) {
        // Stores or overwrites the countdown, so a repeated call restarts the 100 ticks.
        DeadAirNet.sendTo(player, new ForceEmergencyTunePacket(ForceEmergencyTunePacket.JAM_ON));
        BRIEF_JAMS.put(player.getUUID(), 100);
    }

    /** Keeps the Listener targeting a valid encounter participant. */
    static final class LivingTargetKeeper {
        /**
         * If the current target is already live and valid, keep it. Otherwise retarget the nearest
         * participant that is not creative, spectating or stealth-hidden. Clears the target only
         * when nobody qualifies.
         */
        static void keepTarget(ListenerEntity listener, List<ServerPlayer> players) {
            LivingEntity current = listener.getTarget();
            // The current target is kept only while it is an alive, non-creative, non-spectating
            // participant that the Listener can see, which avoids switching targets on every tick.
            if (current instanceof ServerPlayer cur
                    && cur.isAlive()
                    && !cur.isCreative()
                    && !cur.isSpectator()
                    && players.contains(cur)
                    && !listener.isStealthHidden(cur)) {
                return;
            }
            ServerPlayer nearest = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer p : players) {
                if (p.isCreative() || p.isSpectator() || listener.isStealthHidden(p)) continue;
                // Squared distance is enough for comparing. The strict less-than keeps the earlier
                // player in list order on a tie.
                double d = p.distanceToSqr(listener);
                if (d < best) {
                    best = d;
                    nearest = p;
                }
            }
            if (nearest != null) {
                listener.setTarget(nearest);
            } else if (current != null) {
                listener.setTarget(null);
            }
        }
    }
}
