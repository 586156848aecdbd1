// Stand-in for the author's ESL library EslForceLoadRegistry: per owner and key, which chunk of which level is force-loaded.
package uk.co.pririlix.esl.forceload;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class EslForceLoadRegistry {
    public record Entry(ResourceKey<Level> dimension, BlockPos pos) {
        public int chunkX() {
            return pos.getX() >> 4;
        }

        public int chunkZ() {
            return pos.getZ() >> 4;
        }
    }

    private static final Map<MinecraftServer, Map<String, Map<String, Entry>>> ENTRIES = new WeakHashMap<>();

    private EslForceLoadRegistry() {}

    public static void set(MinecraftServer server, String owner, String key, ResourceKey<Level> dimension, BlockPos pos) {
        clear(server, owner, key);
        ServerLevel level = server.getLevel(dimension);
        if (level == null) {
            return;
        }
        Entry entry = new Entry(dimension, pos.immutable());
        ENTRIES.computeIfAbsent(server, s -> new LinkedHashMap<>()).computeIfAbsent(owner, o -> new LinkedHashMap<>()).put(key, entry);
        level.setChunkForced(entry.chunkX(), entry.chunkZ(), true);
    }

    public static void clear(MinecraftServer server, String owner, String key) {
        Map<String, Entry> byKey = ENTRIES.getOrDefault(server, Map.of()).get(owner);
        Entry old = byKey == null ? null : byKey.remove(key);
        if (old == null || isForced(server, old.dimension(), old.pos())) {
            return;
        }
        ServerLevel level = server.getLevel(old.dimension());
        if (level != null) {
            level.setChunkForced(old.chunkX(), old.chunkZ(), false);
        }
    }

    public static boolean isForced(MinecraftServer server, ResourceKey<Level> dimension, BlockPos pos) {
        for (Map<String, Entry> byKey : ENTRIES.getOrDefault(server, Map.of()).values()) {
            for (Entry e : byKey.values()) {
                if (e.dimension().equals(dimension) && e.chunkX() == pos.getX() >> 4 && e.chunkZ() == pos.getZ() >> 4) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Map<String, Entry> entries(MinecraftServer server, String owner) {
        Map<String, Entry> byKey = ENTRIES.getOrDefault(server, Map.of()).get(owner);
        return byKey == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(byKey));
    }
}
