// Stand-in for Minecraft's PlayerAdvancements: one player's advancement progress, kept in <world>/advancements/<uuid>.dat.
package net.minecraft.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Path file;
    private final Map<ResourceLocation, Set<String>> loaded = new HashMap<>();
    private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(MinecraftServer server, ServerPlayer player) {
        this.player = player;
        // Progress is kept here as NBT in a .dat file. Minecraft keeps it as JSON in
        // advancements/<uuid>.json.
        this.file = server.getWorldDir().resolve("advancements").resolve(player.getUUID() + ".dat");
        load();
        server.getPlayerList().trackAdvancements(player.getUUID(), this);
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        AdvancementProgress p = progress.get(holder.id());
        if (p == null) {
            p = new AdvancementProgress(holder.value().requirements());
            for (String c : loaded.getOrDefault(holder.id(), Set.of())) {
                p.grantProgress(c);
            }
            progress.put(holder.id(), p);
        }
        return p;
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress p = getOrStartProgress(holder);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) {
            return false;
        }
        // On completion this stub only sends the player a text line. Minecraft also grants the
        // advancement's rewards and may announce it in chat.
        if (!wasDone && p.isDone()) {
            Component title = holder.value().title();
            String name = title != null ? title.getString() : holder.id().toString();
            player.receive("[advancement] " + name + " (" + holder.id() + ")");
        }
        return true;
    }

    public boolean revoke(AdvancementHolder holder, String criterion) {
        return getOrStartProgress(holder).revokeProgress(criterion);
    }

    public void save() {
        CompoundTag root = new CompoundTag();
        for (Map.Entry<ResourceLocation, Set<String>> e : loaded.entrySet()) {
            if (!progress.containsKey(e.getKey())) {
                root.put(e.getKey().toString(), list(e.getValue()));
            }
        }
        for (Map.Entry<ResourceLocation, AdvancementProgress> e : progress.entrySet()) {
            Set<String> done = new LinkedHashSet<>();
            // Only criterion names are saved here. Minecraft also stores when each criterion was
            // obtained.
            e.getValue().getCompletedCriteria().forEach(done::add);
            if (!done.isEmpty()) {
                root.put(e.getKey().toString(), list(done));
            }
        }
        try {
            Files.createDirectories(file.getParent());
            NbtIo.write(root, file);
        } catch (Exception ex) {
            throw new IllegalStateException("Could not save advancements to " + file, ex);
        }
    }

    private void load() {
        if (!Files.exists(file)) {
            return;
        }
        CompoundTag root;
        try {
            root = NbtIo.read(file);
        } catch (Exception ex) {
            throw new IllegalStateException("Could not read advancements from " + file, ex);
        }
        for (String key : root.getAllKeys()) {
            ListTag list = root.getList(key, Tag.TAG_STRING);
            Set<String> done = new LinkedHashSet<>();
            for (int i = 0; i < list.size(); i++) {
                done.add(list.getString(i));
            }
            loaded.put(ResourceLocation.parse(key), done);
        }
    }

    private static ListTag list(Set<String> names) {
        ListTag list = new ListTag();
        for (String n : names) {
            list.add(StringTag.valueOf(n));
        }
        return list;
    }
}
