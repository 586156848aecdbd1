// Stand-in for Minecraft's BlockEntity: extra data attached to one block cell (position, level, persistent data).
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    @Nullable
    protected Level level;
    protected boolean remove;
    @Nullable
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    @Nullable
    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean hasLevel() {
        return level != null;
    }

    // NeoForge: free-form data other code may attach; saved as "NeoForgeData".
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // Marks the data as changed; the stand-in keeps block entities in memory, so nothing more is needed.
    public void setChanged() {
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /**
     * Writes only subclass fields and NeoForgeData; the real method also encodes the block
     * entity's data components into the tag.
     */
    public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        return tag;
    }

    /**
     * Reads only NeoForgeData and subclass fields; the real method also decodes the stored data
     * components.
     */
    public void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("NeoForgeData")) {
            persistentData = tag.getCompound("NeoForgeData");
        }
        loadAdditional(tag, registries);
    }
}
