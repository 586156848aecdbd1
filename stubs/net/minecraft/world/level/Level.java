// Stand-in for Minecraft's Level: flat terrain plus a map of changed blocks, block entities, entities, time and sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Serves a flat world from a fixed column profile, overlaid by a map of changed blocks, and keeps
 * entities in plain lists and maps. Every chunk counts as loaded and difficulty is fixed, unlike
 * Minecraft's Level, which reads chunks, level data and dimension settings.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;
    public static final int GRASS_Y = 63;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final ResourceKey<Level> dimension;
    protected long dayTime;
    protected long gameTime;
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTop = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected final Map<Integer, Entity> entitiesById = new HashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    // ---- identity, registries, difficulty ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RegistryAccess registryAccess() {
        MinecraftServer server = getServer() != null ? getServer() : MinecraftServer.running();
        return server.registryAccess();
    }

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(registryAccess());
        }
        return damageSources;
    }

    @Override
    public Difficulty getDifficulty() {
        // Always NORMAL here; Minecraft reads the difficulty from the level data.
        return Difficulty.NORMAL;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time and moon brightness are passed as zero, where Minecraft uses the chunk's
        // inhabited time and the current moon phase.
        return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, 0f);
    }

    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, GRASS_Y + 1, 0);
    }

    // ---- time ----

    public long getDayTime() {
        return dayTime;
    }

    @Override
    public long dayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public long getGameTime() {
        return gameTime;
    }

    public boolean isNight() {
        // Night is a fixed tick window here; Minecraft decides it from the sky darkening computed
        // for the dimension.
        long t = Math.floorMod(dayTime, 24000L);
        return t >= 13000L && t < 23000L;
    }

    public boolean isDay() {
        return !isNight();
    }

    // ---- blocks ----

    protected BlockState terrainAt(int y) {
        if (y < MIN_BUILD_HEIGHT || y > GRASS_Y) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == MIN_BUILD_HEIGHT) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        if (y <= 59) {
            return Blocks.STONE.defaultBlockState();
        }
        if (y < GRASS_Y) {
            return Blocks.DIRT.defaultBlockState();
        }
        return Blocks.GRASS_BLOCK.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : terrainAt(pos.getY());
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        BlockPos at = pos.immutable();
        long key = at.asLong();
        blocks.put(key, state);
        if (!state.isAir()) {
            columnTop.merge(column(at.getX(), at.getZ()), at.getY(), Math::max);
        }
        if (old.getBlock() != state.getBlock()) {
            old.onRemove(this, at, state, false);
            blockEntities.remove(key);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity be = entityBlock.newBlockEntity(at, state);
                if (be != null) {
                    be.setLevel(this);
                    blockEntities.put(key, be);
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        // Drops the block's own item rather than rolling its loot table, and plays no break
        // effects, unlike Minecraft.
        if (dropBlock && !isClientSide) {
            Item item = state.getBlock().asItem();
            if (item != Items.AIR) {
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(item)));
            }
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    // Stand-in helper for LevelChunk.getBlockEntities(): the block entities inside one chunk.
    public Map<BlockPos, BlockEntity> blockEntitiesInChunk(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (Map.Entry<Long, BlockEntity> e : blockEntities.entrySet()) {
            BlockPos pos = BlockPos.of(e.getKey());
            if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) {
                out.put(pos, e.getValue());
            }
        }
        return out;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(columnTop.getOrDefault(column(x, z), GRASS_Y), GRASS_Y);
        for (int y = top; y >= MIN_BUILD_HEIGHT; y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return MIN_BUILD_HEIGHT;
    }

    @Override
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        // Every chunk is reported present; Minecraft answers from the loaded chunk source.
        return true;
    }

    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // Builds a new chunk view on each call rather than returning a cached chunk.
        return new LevelChunk(this, chunkX, chunkZ);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    @Override
    public int getMaxBuildHeight() {
        return MAX_BUILD_HEIGHT;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < MIN_BUILD_HEIGHT || y >= MAX_BUILD_HEIGHT;
    }

    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Only block collision shapes are checked; Minecraft's noCollision also tests entity
        // collisions and the world border.
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    VoxelShape shape = state.getCollisionShape(this, pos);
                    for (AABB part : shape.toAabbs()) {
                        if (part.minX + x < box.maxX && part.maxX + x > box.minX
                                && part.minY + y < box.maxY && part.maxY + y > box.minY
                                && part.minZ + z < box.maxZ && part.maxZ + z > box.minZ) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public boolean containsAnyLiquid(AABB box) {
        // Always false here; Minecraft checks the fluid state of each block in the box.
        return false;
    }

    private static long column(int x, int z) {
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        return addEntity(entity, false);
    }

    // Adds an entity after EntityJoinLevelEvent (not cancelled); loadedFromDisk marks entities read from a save.
    protected boolean addEntity(Entity entity, boolean loadedFromDisk) {
        if (entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled()) {
            return false;
        }
        addEntityInternal(entity);
        return true;
    }

    protected void addEntityInternal(Entity entity) {
        entities.add(entity);
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
    }

    protected void removeEntityInternal(Entity entity) {
        entities.remove(entity);
        if (entitiesById.get(entity.getId()) == entity) {
            entitiesById.remove(entity.getId());
        }
        if (entitiesByUuid.get(entity.getUUID()) == entity) {
            entitiesByUuid.remove(entity.getUUID());
        }
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    @Nullable
    public Entity getEntity(UUID id) {
        Entity e = entitiesByUuid.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved()) {
                out.add(e);
            }
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && intersects(e.getBoundingBox(), box) && predicate.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && intersects(e.getBoundingBox(), box)) {
                T t = type.cast(e);
                if (predicate.test(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && !p.isRemoved()) {
                out.add(p);
            }
        }
        return out;
    }

    @Nullable
    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) {
            if (p.getUUID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    @Nullable
    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, false);
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativeOnly) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : players()) {
            if (p.isSpectator()) {
                continue;
            }
            double d = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    private static boolean intersects(AABB a, AABB b) {
        return a.minX < b.maxX && a.maxX > b.minX && a.minY < b.maxY && a.maxY > b.minY && a.minZ < b.maxZ && a.maxZ > b.minZ;
    }

    // ---- sounds and particles ----

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (isClientSide) {
            return;
        }
        double range = sound.getRange(volume);
        for (Player p : players()) {
            if (p != except && p instanceof ServerPlayer sp && sp.distanceToSqr(x, y, z) <= range * range) {
                // Nearby server players get a text message naming the sound instead of a sound
                // packet.
                sp.receive("[sound] " + sound.getLocation());
            }
        }
    }

    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound,
                          SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    @Override
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source) {
        playSound(except, pos, sound, source, 1.0F, 1.0F);
    }

    public void playSound(@Nullable Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
