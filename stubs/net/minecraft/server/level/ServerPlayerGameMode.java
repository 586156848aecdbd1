// Stand-in for Minecraft's ServerPlayerGameMode: right-click with an item, and right-click on a block.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Handles right-clicks with an item or on a block, with fewer checks than Minecraft: neither
 * method tests for spectator mode or an item cooldown, and isCreative reads the instabuild ability
 * where Minecraft compares the game type.
 */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    protected ServerLevel level;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.serverLevel();
    }

    public void setLevel(ServerLevel level) {
        this.level = level;
    }

    public boolean isCreative() {
        return player.getAbilities().instabuild;
    }

    // RightClickItem event (cancel stops it), then the item's use; the resulting stack goes back into the hand.
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) {
            // A cancelled event gives PASS here, in both methods, whereas NeoForge returns the
            // event's cancellation result.
            return InteractionResult.PASS;
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        ItemStack result = holder.getObject();
        if (result == stack && result.getCount() == count && !holder.getResult().consumesAction()) {
            return holder.getResult();
        }
        if (isCreative() && result == stack && result.getCount() < count) {
            result.setCount(count);
        }
        player.setItemInHand(hand, result.isEmpty() ? ItemStack.EMPTY : result);
        return holder.getResult();
    }

    // RightClickBlock event, then (unless sneaking with an item) the block's useItemOn / useWithoutItem, then the item's useOn.
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
                                       BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit)).isCanceled()) {
            return InteractionResult.PASS;
        }
        BlockState state = level.getBlockState(pos);
        boolean holdingSomething = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypassBlock = player.isSecondaryUseActive() && holdingSomething;
        if (!bypassBlock) {
            ItemInteractionResult itemResult = state.useItemOn(stack.copy(), level, player, hand, hit);
            if (itemResult.consumesAction()) {
                return itemResult.result();
            }
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult blockResult = state.useWithoutItem(level, player, hit);
                if (blockResult.consumesAction()) {
                    return blockResult;
                }
            }
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        int count = stack.getCount();
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hit));
        if (isCreative() && stack.getCount() < count) {
            stack.setCount(count);
        }
        return result;
    }
}
