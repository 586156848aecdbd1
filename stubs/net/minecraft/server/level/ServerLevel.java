// Stand-in for Minecraft's ServerLevel: a server-side Level that ticks its entities, tracks who sees them, and saves its data.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    /**
     * One horizontal range applies to every entity type here. Minecraft's ChunkMap uses a per-type
     * tracking range limited by view distance.
     */
    private static final double TRACKING_RANGE = 128.0;
    private static final double PARTICLE_RANGE = 32.0;

    private final MinecraftServer server;
    private final Path folder;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<Entity, Set<ServerPlayer>> seenBy = new IdentityHashMap<>();
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager();
    private final StructureTemplateManager templateManager = new StructureTemplateManager();
    private final LongSet forcedChunks = new LongOpenHashSet();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.folder = dimensionFolder(server.getWorldDir(), dimension);
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
    }

    private static Path dimensionFolder(Path world, ResourceKey<Level> dimension) {
        if (dimension.equals(Level.OVERWORLD)) {
            return world;
        }
        return world.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public StructureTemplateManager getStructureManager() {
        return templateManager;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Minecraft goes through its BiomeManager, which jitters the position and reads biomes
        // stored in loaded chunks. This stub asks the biome source directly at the quart position.
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(QuartPos.fromBlock(pos.getX()),
                QuartPos.fromBlock(pos.getY()), QuartPos.fromBlock(pos.getZ()), chunkSource.randomState().sampler());
    }

    // ---- forced chunks ----

    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        // The key packs the coordinates the same way as ChunkPos.asLong. Unlike Minecraft, the set
        // lives only in memory and no chunk ticket is added, so forced chunks are neither saved
        // nor kept loaded.
        long key = (chunkX & 0xffffffffL) | ((chunkZ & 0xffffffffL) << 32);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public LongSet getForcedChunks() {
        return LongSets.unmodifiable(forcedChunks);
    }

    // ---- players ----

    @Override
    public List<ServerPlayer> players() {
        return Collections.unmodifiableList(players);
    }

    public void addNewPlayer(ServerPlayer player) {
        addDuringTeleport(player);
    }

    public void addDuringTeleport(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            if (!players.contains(player)) {
                players.add(player);
            }
            if (entities.contains(player)) {
                return;
            }
            NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this));
            addEntityInternal(player);
            updateTracking();
        } else {
            addFreshEntity(entity);
        }
    }

    // Stand-in: takes the player out of this level at once (logout or dimension change); the reason is not used.
    public void removePlayerImmediately(ServerPlayer player, @Nullable Entity.RemovalReason reason) {
        players.remove(player);
        untrack(player);
        removeEntityInternal(player);
    }

    // ---- entities ----

    @Override
    protected boolean addEntity(Entity entity, boolean loadedFromDisk) {
        if (!super.addEntity(entity, loadedFromDisk)) {
            return false;
        }
        if (entity instanceof ServerPlayer player && !players.contains(player)) {
            players.add(player);
        }
        updateTracking(entity);
        return true;
    }

    public void tick() {
        gameTime++;
        // Here dayTime advances on every tick. Minecraft advances it only while the
        // doDaylightCycle game rule is on, and its level tick also runs weather, block ticks and
        // chunk ticking.
        dayTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved() && !e.isPassenger() && e.level() == this) {
                e.tick();
            }
        }
        updateTracking();
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved() || e.level() != this) {
                untrack(e);
                removeEntityInternal(e);
                if (e instanceof ServerPlayer p) {
                    players.remove(p);
                }
            }
        }
    }

    private void updateTracking() {
        for (Entity e : new ArrayList<>(entities)) {
            updateTracking(e);
        }
    }

    private void updateTracking(Entity e) {
        if (e.isRemoved()) {
            return;
        }
        Set<ServerPlayer> seen = seenBy.computeIfAbsent(e, k -> new LinkedHashSet<>());
        for (ServerPlayer p : new ArrayList<>(players)) {
            if (p == e) {
                continue;
            }
            double dx = p.getX() - e.getX();
            double dz = p.getZ() - e.getZ();
            boolean near = !p.isRemoved() && dx * dx + dz * dz <= TRACKING_RANGE * TRACKING_RANGE;
            if (near && seen.add(p)) {
                e.startSeenByPlayer(p);
            } else if (!near && seen.remove(p)) {
                e.stopSeenByPlayer(p);
            }
        }
        for (Iterator<ServerPlayer> it = seen.iterator(); it.hasNext(); ) {
            ServerPlayer p = it.next();
            if (!players.contains(p)) {
                it.remove();
                e.stopSeenByPlayer(p);
            }
        }
    }

    private void untrack(Entity e) {
        Set<ServerPlayer> seen = seenBy.remove(e);
        if (seen != null) {
            for (ServerPlayer p : seen) {
                e.stopSeenByPlayer(p);
            }
        }
        if (e instanceof ServerPlayer player) {
            for (Map.Entry<Entity, Set<ServerPlayer>> entry : new ArrayList<>(seenBy.entrySet())) {
                if (entry.getValue().remove(player)) {
                    entry.getKey().stopSeenByPlayer(player);
                }
            }
        }
    }

    // ---- particles ----

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                        double dx, double dy, double dz, double speed) {
        // Nothing is sent in this stub; it only counts players within 32 blocks. The particle,
        // count, spread and speed are ignored, while Minecraft sends a packet to each such player.
        int sent = 0;
        for (ServerPlayer p : players) {
            if (p.distanceToSqr(x, y, z) <= PARTICLE_RANGE * PARTICLE_RANGE) {
                sent++;
            }
        }
        return sent;
    }

    // ---- persistence ----

    // Stand-in: writes dirty SavedData, the level clock, every saved entity, changed blocks and block entities under this dimension's folder.
    public void save() {
        dataStorage.save();
        CompoundTag root = new CompoundTag();
        // Minecraft keeps the level clock in level.dat and chunks in region files. This stub
        // writes both clocks per dimension into entities.dat.
        root.putLong("DayTime", dayTime);
        root.putLong("Time", gameTime);
        ListTag list = new ListTag();
        for (Entity e : entities) {
            if (e instanceof Player || e.isRemoved() || !e.isAlive() || e.isPassenger()) {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString());
            list.add(e.saveWithoutId(tag));
        }
        root.put("Entities", list);
        try {
            Files.createDirectories(folder);
            NbtIo.write(root, folder.resolve("entities.dat"));
            NbtIo.write(saveBlocks(), folder.resolve("blocks.dat"));
        } catch (Exception ex) {
            throw new IllegalStateException("Could not save level " + dimension.location(), ex);
        }
    }

    // Stand-in: the cells changed from the flat terrain ({Pos, Name, Properties}) and every block entity ({Pos, ...saved data}).
    private CompoundTag saveBlocks() {
        ListTag cells = new ListTag();
        for (Map.Entry<Long, BlockState> e : blocks.entrySet()) {
            BlockState state = e.getValue();
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            CompoundTag cell = new CompoundTag();
            cell.putLong("Pos", e.getKey());
            cell.putString("Name", id.toString());
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> v : state.getValues().entrySet()) {
                props.putString(v.getKey().getName(), valueName(v.getKey(), v.getValue()));
            }
            cell.put("Properties", props);
            cells.add(cell);
        }
        ListTag blockEntityList = new ListTag();
        for (Map.Entry<Long, BlockEntity> e : blockEntities.entrySet()) {
            if (e.getValue().isRemoved()) {
                continue;
            }
            CompoundTag tag = e.getValue().saveWithoutMetadata(registryAccess());
            tag.putLong("Pos", e.getKey());
            blockEntityList.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put("Blocks", cells);
        root.put("BlockEntities", blockEntityList);
        return root;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    // Stand-in: puts the saved cells back (block entities are made by setBlock), then loads each block entity's data.
    private void loadBlocks(CompoundTag root) {
        ListTag cells = root.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < cells.size(); i++) {
            CompoundTag cell = cells.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(cell.getString("Name"));
            if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
                continue; // a block of a mod that is not loaded now
            }
            BlockState state = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
            CompoundTag props = cell.getCompound("Properties");
            for (String name : props.getAllKeys()) {
                Property<?> property = state.getBlock().getStateDefinition().getProperty(name);
                if (property != null) {
                    state = withValue(state, property, props.getString(name));
                }
            }
            setBlock(BlockPos.of(cell.getLong("Pos")), state, 2);
        }
        ListTag list = root.getList("BlockEntities", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            BlockEntity be = blockEntities.get(tag.getLong("Pos"));
            if (be != null) {
                be.loadWithComponents(tag, registryAccess());
            }
        }
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        Optional<T> value = property.getValue(text);
        return value.isPresent() ? state.setValue(property, value.get()) : state;
    }

    // Stand-in: restores the changed blocks and block entities, reads the level clock and re-creates the saved entities (each joins with EntityJoinLevelEvent).
    public void load() {
        Path blocksFile = folder.resolve("blocks.dat");
        Path file = folder.resolve("entities.dat");
        CompoundTag root;
        try {
            if (Files.exists(blocksFile)) {
                loadBlocks(NbtIo.read(blocksFile));
            }
            if (!Files.exists(file)) {
                return;
            }
            root = NbtIo.read(file);
        } catch (java.io.IOException ex) {
            throw new IllegalStateException("Could not read level " + dimension.location(), ex);
        }
        dayTime = root.getLong("DayTime");
        gameTime = root.getLong("Time");
        ListTag list = root.getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Entity e = loadEntity(list.getCompound(i));
            if (e != null) {
                addWithPassengers(e);
            }
        }
    }

    // Stand-in: re-creates a saved entity with its saved passengers riding it (null for a type no longer registered).
    @Nullable
    private Entity loadEntity(CompoundTag tag) {
        Optional<EntityType<?>> type = EntityType.byString(tag.getString("id"));
        Entity e = type.isEmpty() ? null : type.get().create(this);
        if (e == null) {
            return null;
        }
        e.load(tag);
        ListTag riders = tag.getList("Passengers", Tag.TAG_COMPOUND);
        for (int i = 0; i < riders.size(); i++) {
            Entity rider = loadEntity(riders.getCompound(i));
            if (rider != null) {
                rider.startRiding(e, true);
            }
        }
        return e;
    }

    private void addWithPassengers(Entity e) {
        addEntity(e, true);
        for (Entity rider : e.getPassengers()) {
            addWithPassengers(rider);
        }
    }
}
