// Stand-in for Minecraft's DimensionDataStorage: loads SavedData from <dim>/data/<name>.dat and writes dirty ones back.
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) {
            return (T) cached;
        }
        Path file = dataFolder.resolve(name + ".dat");
        if (!Files.exists(file)) {
            return null;
        }
        CompoundTag root;
        try {
            root = NbtIo.read(file);
        } catch (Exception e) {
            // A file that cannot be read throws in this stub; Minecraft logs the error and treats
            // the data as absent.
            throw new IllegalStateException("Could not read saved data " + file, e);
        }
        T data = factory.deserializer().apply(root.getCompound("data"), registries);
        if (data != null) {
            cache.put(name, data);
        }
        return data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.isDirty()) {
                continue;
            }
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            // DataVersion is fixed at 1 in this stub; Minecraft writes the current game data
            // version and logs, rather than throws, on a failed write.
            root.putInt("DataVersion", 1);
            try {
                Files.createDirectories(dataFolder);
                NbtIo.write(root, dataFolder.resolve(e.getKey() + ".dat"));
            } catch (Exception ex) {
                throw new IllegalStateException("Could not save data " + e.getKey(), ex);
            }
            data.setDirty(false);
        }
    }
}
