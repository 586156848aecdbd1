// Stand-in for Minecraft's BlockBehaviour: the overridable behaviour of a block and its construction Properties.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    public Properties properties() {
        return properties;
    }

    // Codecs are declared by blocks but never run in the stand-in.
    protected MapCodec<? extends Block> codec() {
        // Returns null in this stub, unlike Minecraft, where BlockBehaviour declares codec
        // abstract and every block overrides it.
        return null;
    }

    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        // The factory is ignored and the codec decodes nothing in this stub, unlike Minecraft,
        // whose simpleCodec builds a codec that reads the properties and calls the factory.
        return new MapCodec<>();
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        if (!properties.replaceable) {
            return false;
        }
        ItemStack held = context.getItemInHand();
        return held.isEmpty() || held.getItem() != ((Block) this).asItem();
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean isAir;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        private Properties() {}

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties;
            Properties p = new Properties();
            p.destroyTime = from.destroyTime;
            p.explosionResistance = from.explosionResistance;
            p.hasCollision = from.hasCollision;
            p.canOcclude = from.canOcclude;
            p.replaceable = from.replaceable;
            p.isAir = from.isAir;
            p.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            p.isRandomlyTicking = from.isRandomlyTicking;
            p.lightEmission = from.lightEmission;
            return p;
        }

        public static Properties ofLegacyCopy(BlockBehaviour block) {
            return ofFullCopy(block);
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties destroyTime(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties explosionResistance(float explosionResistance) {
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties randomTicks() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }
    }
}
