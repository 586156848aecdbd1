package uk.co.pririlix.dead_air.base;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.advancement.DeadAirAdvancements;
import uk.co.pririlix.dead_air.compat.SurvivorMapCompat;
import uk.co.pririlix.dead_air.radio.RadioTower;
import uk.co.pririlix.dead_air.radio.TowerManager;
import uk.co.pririlix.dead_air.tower.ApocalypseTowerDetector;
import uk.co.pririlix.esl.forceload.EslForceLoadRegistry;

/**
 * Player Base operations: set / unset / query, plus the derived signal-range
 * lookup and its ESL Force Loader registration. Stateless static helpers.
 */
public final class PlayerBaseManager {

    /** ESL registry namespace Dead Air's force-loads are filed under. */
    public static final String FORCE_LOAD_MOD = "dead_air";

    private PlayerBaseManager() {}

    /** The player's stored base, or null if they have none. */
    @Nullable
    public static PlayerBaseStorage.Base getBase(MinecraftServer server, UUID player) {
        // PlayerBaseStorage.get creates the saved data when absent, so only the per-player entry
        // can be null.
        return PlayerBaseStorage.get(server).get(player);
    }

    public static boolean hasBase(MinecraftServer server, UUID player) {
        return getBase(server, player) != null;
    }

    /**
     * Sets (or moves) the player's base to the given radio panel.
     *
     * @param panelPos position of the radio panel
     * @return true on success; false (with chat feedback) if it isn't a
     *         valid radio panel or the player isn't in a server level
     */
    public static boolean setBase(ServerPlayer player, BlockPos panelPos) {
        // Outside a server level, this returns false without sending any chat message.
        if (!(player.level() instanceof ServerLevel level)) return false;

        if (!ApocalypseTowerDetector.isRadioPanel(level, panelPos)) {
            player.sendSystemMessage(Component.translatable("message.dead_air.base.look_at_panel")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        MinecraftServer server = player.server;
        UUID id = player.getUUID();
        PlayerBaseStorage storage = PlayerBaseStorage.get(server);

        // Drop the previous base's forced chunk + marker before overwriting.
        PlayerBaseStorage.Base previous = storage.get(id);
        // Release the old forced chunk and map marker first, so moving a base never leaves the
        // previous location force-loaded or marked.
        if (previous != null) {
            EslForceLoadRegistry.clear(server, FORCE_LOAD_MOD, id.toString());
            SurvivorMapCompat.removeBaseMarker(previous);
        }

        // Immutable copy, so a mutable position passed in cannot later shift the stored base.
        BlockPos at = panelPos.immutable();
        storage.set(id, level.dimension(), at);
        // The force-load entry is keyed by the player's UUID string, the same key the clear calls
        // use.
        EslForceLoadRegistry.set(server, FORCE_LOAD_MOD, id.toString(), level.dimension(), at);
        SurvivorMapCompat.addOrUpdateBaseMarker(player, level.dimension(), at, signalRange(level, at));

        int range = signalRange(level, at);
        player.sendSystemMessage(Component.translatable("message.dead_air.base.set",
                at.toShortString(), range).withStyle(ChatFormatting.GREEN));
        DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_BASE);
        return true;
    }

    /** @return true if a base existed and was removed, false if there was none */
    public static boolean unsetBase(ServerPlayer player) {
        MinecraftServer server = player.server;
        UUID id = player.getUUID();
        PlayerBaseStorage storage = PlayerBaseStorage.get(server);

        PlayerBaseStorage.Base previous = storage.get(id);
        // No base: only a grey notice is sent, and storage is left untouched.
        if (previous == null) {
            player.sendSystemMessage(Component.translatable("message.dead_air.base.none")
                    .withStyle(ChatFormatting.GRAY));
            return false;
        }

        storage.clear(id);
        EslForceLoadRegistry.clear(server, FORCE_LOAD_MOD, id.toString());
        SurvivorMapCompat.removeBaseMarker(previous);
        player.sendSystemMessage(Component.translatable("message.dead_air.base.unset")
                .withStyle(ChatFormatting.GRAY));
        return true;
    }

    /**
     * Clears every recorded base whose panel sits at the given position in
     * the given dimension, releasing its forced chunk and map marker and
     * notifying an online owner.
     */
    public static void clearBasesAt(MinecraftServer server,
                                    ResourceKey<Level> dimension,
                                    BlockPos panelPos) {
        if (server == null || dimension == null || panelPos == null) return;
        PlayerBaseStorage storage = PlayerBaseStorage.get(server);
        BlockPos at = panelPos.immutable();
        for (Map.Entry<UUID, PlayerBaseStorage.Base> e
                : new ArrayList<>(storage.all().entrySet())) {
            PlayerBaseStorage.Base b = e.getValue();
            // Several players may share one panel; every match is cleared.
            if (b == null || !b.dimension.equals(dimension) || !b.panelPos.equals(at)) continue;
            clearOne(server, storage, e.getKey(), b, true);
        }
    }

    /**
     * Every 100 ticks, clears each base whose panel chunk is loaded but no
     * longer holds a radio panel. Bases in unloaded chunks or missing
     * dimensions are left alone.
     */
    public static void validateBases(MinecraftServer server) {
        // Runs every 100 ticks (5 seconds at 20 ticks per second); other ticks return immediately.
        if (server == null || server.getTickCount() % 100 != 0) return;
        PlayerBaseStorage storage = PlayerBaseStorage.get(server);
        for (Map.Entry<UUID, PlayerBaseStorage.Base> e
                : new ArrayList<>(storage.all().entrySet())) {
            PlayerBaseStorage.Base b = e.getValue();
            if (b == null) continue;
            ServerLevel level = server.getLevel(b.dimension);
            if (level == null) continue;
            // Shifting right by 4 turns block coordinates into chunk coordinates, e.g. x = -17
            // becomes -2. An unloaded chunk cannot be checked, so that base is kept.
            if (!level.hasChunk(b.panelPos.getX() >> 4, b.panelPos.getZ() >> 4)) continue;
            if (ApocalypseTowerDetector.isRadioPanel(level, b.panelPos)) continue;
            clearOne(server, storage, e.getKey(), b, true);
        }
    }

    /**
     * Removes one recorded base and releases its forced chunk + map
     * marker. If {@code notify} is set and the owner is online, they are
     * told via {@code message.dead_air.base.panel_gone}.
     */
    private static void clearOne(MinecraftServer server, PlayerBaseStorage storage,
                                 UUID id, PlayerBaseStorage.Base b, boolean notify) {
        // Removes the stored entry, the force-load and the marker for this base.
        storage.clear(id);
        EslForceLoadRegistry.clear(server, FORCE_LOAD_MOD, id.toString());
        SurvivorMapCompat.removeBaseMarker(b);
        if (!notify) return;
        // getPlayer returns null for an offline owner, who then gets no message.
        ServerPlayer owner = server.getPlayerList().getPlayer(id);
        if (owner != null) {
            owner.sendSystemMessage(Component.translatable("message.dead_air.base.panel_gone")
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /** Signal range around a Player Base panel, in blocks. */
    public static int signalRange(ServerLevel level, BlockPos panelPos) {
        // A linked tower station's broadcast range takes precedence over the config value.
        RadioTower tower = TowerManager.findTowerForPanel(level, panelPos);
        if (tower != null && tower.getStation() != null) {
            return tower.getStation().getBroadcastRange();
        }
        // Example: musicStationRange of 0 or less falls back to 375 blocks.
        return Config.musicStationRange > 0 ? Config.musicStationRange : 375;
    }

    /** Resolve base's dimension level; null if unset or dimension missing. */
    @Nullable
    public static ServerLevel baseLevel(MinecraftServer server, UUID player) {
        PlayerBaseStorage.Base base = getBase(server, player);
        if (base == null) return null;
        return server.getLevel(base.dimension);
    }

    /** Re-registers the force-load of every stored base. */
    public static void reapplyForceLoads(MinecraftServer server) {
        // Re-sets an entry for every stored base and logs only when there was at least one.
        Map<UUID, PlayerBaseStorage.Base> bases = PlayerBaseStorage.get(server).all();
        for (Map.Entry<UUID, PlayerBaseStorage.Base> e : bases.entrySet()) {
            EslForceLoadRegistry.set(server, FORCE_LOAD_MOD, e.getKey().toString(),
                    e.getValue().dimension, e.getValue().panelPos);
        }
        if (!bases.isEmpty()) {
            Dead_air.LOGGER.info("[Dead Air] Re-applied {} player-base force-load(s)", bases.size());
        }
    }

    /** Human-readable one-liner describing the player's base. */
    public static Component statusLine(MinecraftServer server, UUID player) {
        PlayerBaseStorage.Base base = getBase(server, player);
        if (base == null) {
            return Component.translatable("message.dead_air.base.none");
        }
        ServerLevel level = server.getLevel(base.dimension);
        // -1 means the base's dimension is not currently loaded, so no range could be computed.
        int range = level != null ? signalRange(level, base.panelPos) : -1;
        return Component.translatable("message.dead_air.base.status",
                base.dimension.location().toString(), base.panelPos.toShortString(), range);
    }
}
