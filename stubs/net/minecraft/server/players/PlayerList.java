// Stand-in for Minecraft's PlayerList: the connected players; login/logout place them in their level and fire the events.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Keeps the connected players in a list and a tracked PlayerAdvancements per UUID. Login reads
 * <world>/playerdata/<uuid>.dat, moves the player to the saved dimension when that level exists,
 * and fires the logged-in event. Logout fires the logged-out event before saving the player and
 * its advancements.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public int getPlayerCount() {
        return players.size();
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public void placeNewPlayer(ServerPlayer player) {
        if (players.contains(player)) {
            return;
        }
        load(player);
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        if (!players.contains(player)) {
            return;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        PlayerAdvancements adv = advancements.get(player.getUUID());
        if (adv != null) {
            adv.save();
        }
        player.serverLevel().removePlayerImmediately(player, null);
        players.remove(player);
    }

    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) {
            remove(p);
        }
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return player.getAdvancements();
    }

    // Stand-in hook: a new PlayerAdvancements registers itself here so it is saved with the player list.
    public void trackAdvancements(UUID player, PlayerAdvancements adv) {
        advancements.put(player, adv);
    }

    // <world>/playerdata/<uuid>.dat: the player's entity data (inventory, position, health, ...) and dimension.
    private Path playerFile(ServerPlayer player) {
        return server.getWorldDir().resolve("playerdata").resolve(player.getUUID() + ".dat");
    }

    private void save(ServerPlayer player) {
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        tag.putString("Dimension", player.level().dimension().location().toString());
        try {
            NbtIo.write(tag, playerFile(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Reads the saved player back (if any) before it joins its level.
    private void load(ServerPlayer player) {
        CompoundTag tag;
        try {
            tag = NbtIo.read(playerFile(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (tag == null) {
            return;
        }
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(tag.getString("Dimension"))));
        if (level != null && level != player.level()) {
            player.setLevel(level);
            player.gameMode.setLevel(level);
        }
        player.load(tag);
    }

    public void saveAll() {
        for (ServerPlayer player : players) {
            save(player);
        }
        for (PlayerAdvancements adv : advancements.values()) {
            adv.save();
        }
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) {
            p.displayClientMessage(message, overlay);
        }
    }

    /**
     * Every profile counts as an operator here, whereas Minecraft checks the server's operator
     * list.
     */
    public boolean isOp(GameProfile profile) {
        return true;
    }
}
