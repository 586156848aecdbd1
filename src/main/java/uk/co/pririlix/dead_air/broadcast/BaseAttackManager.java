package uk.co.pririlix.dead_air.broadcast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.advancement.DeadAirAdvancements;
import uk.co.pririlix.dead_air.base.PlayerBaseManager;
import uk.co.pririlix.dead_air.base.PlayerBaseStorage;
import uk.co.pririlix.dead_air.client.DeadAirSounds;
import uk.co.pririlix.dead_air.compat.HordeCompat;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;

/**
 * Spawns raid waves around a player's base panel and tracks them until they
 * are cleared or time out. Status messages go to the owning player.
 */
public final class BaseAttackManager {

    /**
     * In-memory waves keyed by owner UUID, so a player has at most one wave at a time. Nothing
     * here is saved, so waves do not survive a server restart.
     */
    private static final Map<UUID, Wave> ACTIVE = new HashMap<>();
    /** Raid releases kept for survivors that were not around when a wave ended. */
    private static final Map<UUID, PendingRaidRelease> PENDING_RELEASE = new HashMap<>();

    private BaseAttackManager() {}

    /**
     * Holds at most one entry per owner, and each new release overwrites it. The entry expires by
     * level game time, not by real time.
     */
    private record PendingRaidRelease(BlockPos panel, ResourceKey<Level> dimension,
                                      int signalRange, long expireGameTime) {}

    private static final class Wave {
        final UUID owner;
        final ServerLevel level;
        final BlockPos panel;
        final List<UUID> mobIds = new ArrayList<>();
        /**
         * Counts game ticks in steps of 20, because tick() only does work on every 20th server
         * tick.
         */
        int ticks;
        /** Ticks with every spawned mob unresolvable while the base chunk is
         *  loaded. Only then do we clear all leftovers as despawned. */
        int allMissingTicks;
        boolean notified;
        /** Set when the leftovers were cleared as despawned; the defence
         *  advancement is then withheld. */
        boolean clearedByDespawn;

        Wave(UUID owner, ServerLevel level, BlockPos panel) {
            this.owner = owner;
            this.level = level;
            this.panel = panel;
        }
    }

    public static boolean hasActive(UUID owner) {
        return ACTIVE.containsKey(owner);
    }

    /**
     * Spawns a raid wave for the player. Returns true if a wave actually started.
     */
    public static boolean startWave(ServerPlayer player, PlayerBaseStorage.Base base) {
        ServerLevel level = player.server.getLevel(base.dimension);
        if (level == null) return false;
        UUID id = player.getUUID();
        // A second start while a wave is active returns false before anything spawns.
        if (ACTIVE.containsKey(id)) return false;

        Wave wave = new Wave(id, level, base.panelPos.immutable());
        RandomSource random = level.getRandom();
        // Never fewer than one mob, even if the compat adjustment returns zero or a negative
        // count.
        int count = Math.max(1, HordeCompat.adjustWaveCount(Config.baseAttackMobCount));
        // The spawn spread is a quarter of the signal range, with a floor of 16. For a range of
        // 100 this gives 25, so dist = 12 + nextInt(25) lands 12 to 36 blocks out.
        int range = Math.max(16, PlayerBaseManager.signalRange(level, base.panelPos) / 4);
        // Horde: kick off a siege event alongside our own wave.
        try { HordeCompat.tryTriggerHorde(player, level, base.panelPos); } catch (Throwable ignored) {}

        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            int dist = 12 + random.nextInt(Math.max(1, range));
            BlockPos at = base.panelPos.offset((int) (Math.cos(angle) * dist), 0, (int) (Math.sin(angle) * dist));
            // Snaps the spawn point to the top surface, ignoring leaves, so mobs do not spawn
            // buried or in trees.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.getX(), at.getZ());
            at = new BlockPos(at.getX(), y, at.getZ());
            EntityType<? extends Mob> type = pickType(random);
            // The spawn may return null. Those mobs are simply not tracked, so a wave can be
            // smaller than count.
            Mob mob = type.spawn(level, at, MobSpawnType.EVENT);
            if (mob != null) {
                mob.setTarget(player);
                mob.getPersistentData().putBoolean("DeadAirBaseAttack", true);
                mob.getPersistentData().putUUID("DeadAirBaseAttackOwner", id);
                wave.mobIds.add(mob.getUUID());
            }
        }

        // If no mob spawned, no wave is registered and no survivor is told to defend.
        if (wave.mobIds.isEmpty()) {
            Dead_air.LOGGER.warn("[Dead Air] Base attack spawned 0 mobs at {}", base.panelPos);
            return false;
        }
        // Defenders are gathered across the full signal range, not the quarter range used for
        // spawning.
        AABB box = new AABB(base.panelPos).inflate(PlayerBaseManager.signalRange(level, base.panelPos));
        for (SurvivorEntity s : level.getEntitiesOfClass(SurvivorEntity.class,
                box, sv -> sv.isOwnedBy(player) && sv.getSurvivorState() == SurvivorEntity.SETTLED)) {
            s.forceDefendAt(base.panelPos);
        }
        // Drops any leftover release from an earlier wave so it cannot release this wave's
        // defenders.
        PENDING_RELEASE.remove(id);
        ACTIVE.put(id, wave);
        player.sendSystemMessage(Component.translatable(
                "message.dead_air.base_attack.started", wave.mobIds.size()).withStyle(ChatFormatting.RED));
        playAlarm(player);
        return true;
    }

    private static void playAlarm(ServerPlayer player) {
        if (player == null) return;
        player.playNotifySound(DeadAirSounds.BASE_UNDER_ATTACK.get(), SoundSource.HOSTILE, 0.45F, 1.0F);
    }

    private static EntityType<? extends Mob> pickType(RandomSource random) {
        // Cases 3 and 4 both fall to the default, so zombies come up 2 times in 5 and each other
        // type 1 time in 5.
        return switch (random.nextInt(5)) {
            case 0 -> EntityType.HUSK;
            case 1 -> EntityType.PILLAGER;
            case 2 -> EntityType.SKELETON;
            default -> EntityType.ZOMBIE;
        };
    }

    /** Checks the active waves once per second. */
    public static void tick(MinecraftServer server) {
        // Runs once every 20 server ticks; the wave.ticks += 20 step below must match this.
        if (server.getTickCount() % 20 != 0 || ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, Wave>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Wave> e = it.next();
            Wave wave = e.getValue();
            wave.ticks += 20;
            boolean anyAlive = false;
            Iterator<UUID> mobIt = wave.mobIds.iterator();
            while (mobIt.hasNext()) {
                Entity ent = wave.level.getEntity(mobIt.next());
                // A null result may mean the mob is only unloaded, so its id stays in the list
                // rather than counting as a kill.
                if (ent == null) continue; // unloaded or despawned -> cleared below
                if (!ent.isAlive()) { mobIt.remove(); continue; }
                anyAlive = true;
            }
            if (anyAlive) {
                wave.allMissingTicks = 0;
                // re-alert every 3s
                if (wave.ticks % 60 == 0) {
                    playAlarm(server.getPlayerList().getPlayer(wave.owner));
                }
            } else if (!wave.mobIds.isEmpty()) {
                // No spawned mob resolves this second. Only treat it as a despawn
                // wipe once the owner's base chunk is confirmed loaded AND that
                // stays true for several seconds. Never clear from chunk absence.
                boolean panelLoaded = wave.level.hasChunk(wave.panel.getX() >> 4,
                        wave.panel.getZ() >> 4);
                if (panelLoaded) {
                    wave.allMissingTicks += 20;
                    // 100 ticks means five checks in a row with the chunk loaded and no mob
                    // resolvable.
                    if (wave.allMissingTicks >= 100) {
                        wave.mobIds.clear();
                        // Wave was wiped by despawn, not by real opposition.
                        wave.clearedByDespawn = true;
                    }
                } else {
                    wave.allMissingTicks = 0; // chunk not loaded: reset, never clear
                }
            }
            // The notified flag stops a cleared wave from being reported twice.
            if (wave.mobIds.isEmpty() && !wave.notified) {
                wave.notified = true;
                // Defenders are released before the owner lookup, so they are freed even when the
                // owner is offline.
                releaseDefenders(wave);
                ServerPlayer owner = server.getPlayerList().getPlayer(wave.owner);
                if (owner != null) {
                    owner.sendSystemMessage(Component.translatable("message.dead_air.base_attack.cleared")
                            .withStyle(ChatFormatting.GREEN));
                    // Award the advancement only for a genuine defence.
                    if (!wave.clearedByDespawn) {
                        DeadAirAdvancements.award(owner, DeadAirAdvancements.EB_BASE_CLEAR);
                    }
                }
                it.remove();
                continue;
            }
            // Give up eventually.
            if (wave.ticks > 14400) {
                releaseDefenders(wave);
                it.remove();
            }
        }
    }

    private static void releaseDefenders(Wave wave) {
        int range = PlayerBaseManager.signalRange(wave.level, wave.panel);
        // 20 × 60 × 30 = 36000 ticks.
        long expire = wave.level.getGameTime() + 20L * 60L * 30L; // 30 minutes
        PENDING_RELEASE.put(wave.owner,
                new PendingRaidRelease(wave.panel.immutable(), wave.level.dimension(), range, expire));
        // The search box is at least 32 blocks wide even when the signal range is smaller.
        AABB box = new AABB(wave.panel).inflate(Math.max(32, range));
        for (SurvivorEntity s : wave.level.getEntitiesOfClass(SurvivorEntity.class,
                box, e -> wave.owner.equals(e.getOwnerUuid()) && e.getSurvivorState() == SurvivorEntity.SETTLED)) {
            s.releaseRaidDefend(wave.panel, range);
        }
    }

    /**
     * Applies a still-valid pending raid release to a survivor that was not
     * reached when its owner's wave ended.
     */
    public static void applyPendingReleaseIfAny(SurvivorEntity survivor) {
        // Only the server side holds release records.
        if (survivor == null || survivor.level().isClientSide) return;
        UUID owner = survivor.getOwnerUuid();
        if (owner == null) return;
        PendingRaidRelease pending = PENDING_RELEASE.get(owner);
        if (pending == null) return;
        if (!(survivor.level() instanceof ServerLevel sl)) return;
        // An expired record is removed only when a lookup finds it past its time.
        if (sl.getGameTime() > pending.expireGameTime()) {
            PENDING_RELEASE.remove(owner);
            return;
        }
        // A record that does not match here is kept. One that is applied also stays, so it can
        // apply again until it expires or a new wave starts.
        if (!survivor.level().dimension().equals(pending.dimension())) return;
        if (survivor.getSurvivorState() != SurvivorEntity.SETTLED) return;
        survivor.releaseRaidDefend(pending.panel(), pending.signalRange());
    }
}
