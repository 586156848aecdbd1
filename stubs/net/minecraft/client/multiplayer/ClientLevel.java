// Stand-in for Minecraft's ClientLevel: the client's view of a level; block, entity and time queries read the server level it shows (one process).
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level source;

    /**
     * Holds no chunks or entities of its own: each query below reads the given server level,
     * whereas Minecraft's ClientLevel keeps its own copy filled from network packets.
     */
    public ClientLevel(Level source) {
        super(source.dimension(), true);
        this.source = source;
    }

    /** Stand-in helper: the server level this client level shows. */
    public Level source() {
        return source;
    }

    @Override
    public RegistryAccess registryAccess() {
        return source.registryAccess();
    }

    @Override
    public long getDayTime() {
        return source.getDayTime();
    }

    @Override
    public long dayTime() {
        return source.dayTime();
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }

    @Override
    public boolean isNight() {
        return source.isNight();
    }

    @Override
    public boolean isDay() {
        return source.isDay();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return source.getBlockEntity(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return source.getHeight(type, x, z);
    }

    @Override
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return source.getHeightmapPos(type, pos);
    }

    @Override
    @Nullable
    public Entity getEntity(int id) {
        return source.getEntity(id);
    }

    @Override
    @Nullable
    public Entity getEntity(UUID id) {
        return source.getEntity(id);
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        return source.getAllEntities();
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        return source.getEntities(except, box, predicate);
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return source.getEntitiesOfClass(type, box, predicate);
    }

    @Override
    public List<? extends Player> players() {
        return source.players();
    }

    @Override
    public java.util.Map<BlockPos, BlockEntity> blockEntitiesInChunk(int chunkX, int chunkZ) {
        return source.blockEntitiesInChunk(chunkX, chunkZ);
    }

    /** A sound the local player makes itself is heard at once (the server does not echo it back). */
    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && except != null && except == mc.player) {
            playLocalSound(x, y, z, sound, source, volume, pitch, false);
        }
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            // Position and distanceDelay are dropped here; Minecraft's ClientLevel plays the sound
            // at x, y, z and, with distanceDelay, delays it by the distance from the camera.
            mc.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch));
        }
    }
}
