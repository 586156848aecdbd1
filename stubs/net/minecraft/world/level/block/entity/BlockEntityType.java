// Stand-in for Minecraft's BlockEntityType: makes the block entity of a set of blocks; vanilla chest types.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST =
            register("chest", Builder.of(ChestBlockEntity::new, Blocks.CHEST));
    /**
     * Builds a plain ChestBlockEntity tagged with this type, where the real game registers
     * TrappedChestBlockEntity::new here.
     */
    public static final BlockEntityType<ChestBlockEntity> TRAPPED_CHEST =
            register("trapped_chest", Builder.of((pos, state) -> new ChestBlockEntity(BlockEntityType.TRAPPED_CHEST, pos, state),
                    Blocks.TRAPPED_CHEST));

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(null));
    }

    @Nullable
    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            // Set.of throws on a duplicate block, while the real builder copies into an immutable
            // set that drops duplicates.
            return new Builder<>(factory, Set.of(blocks));
        }

        // The argument (a data-fixer type in the real game) is ignored.
        public BlockEntityType<T> build(@Nullable Object dataType) {
            return new BlockEntityType<>(factory, validBlocks);
        }
    }
}
