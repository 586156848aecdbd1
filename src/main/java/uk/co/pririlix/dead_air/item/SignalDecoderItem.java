/*
 * Looks in the hand opposite the one used. When that hand holds a T2 radio, the server swaps it
 * for a fresh T3 radio carrying the same radio data. It then takes one decoder unless the player
 * builds instantly, and plays a sound and an action-bar message. The client only reports success,
 * so both sides agree, and any other item in the other hand gets a hint and a failed result.
 */
package uk.co.pririlix.dead_air.item;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import uk.co.pririlix.dead_air.radio.RadioNbt;

/**
 * Held in one hand together with a T2 radio in the other; consumes itself to upgrade that
 * radio to T3, copying its data via {@link RadioNbt}.
 */
public class SignalDecoderItem extends Item {
    public SignalDecoderItem(Properties properties) {
        super(properties);
    }

    @Override
    @Nonnull
    public InteractionResultHolder<ItemStack> use(@Nonnull Level level,
                                                  @Nonnull Player player,
                                                  @Nonnull InteractionHand hand) {
        ItemStack decoder = player.getItemInHand(hand);
        // The radio is always looked for in the hand not holding the decoder, so either hand may
        // hold either item.
        InteractionHand other = hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;
        ItemStack radio = player.getItemInHand(other);

        // Only an exact T2 tier matches; any other tier falls through to the hint message.
        if (radio.getItem() instanceof RadioItem radioItem
                && radioItem.getTier() == RadioItem.Tier.T2) {
            if (!level.isClientSide) {
                ItemStack upgraded = new ItemStack(DeadAirItems.RADIO_T3.get());
                // With no radio data the T3 stack keeps its defaults; otherwise a copy is stored,
                // so the old stack's tag isn't shared.
                CompoundTag tag = RadioNbt.get(radio);
                if (tag != null) RadioNbt.set(upgraded, tag.copy());
                // The new stack has a count of one and carries only the RadioNbt data.
                player.setItemInHand(other, upgraded);
                // Players with instabuild, as in creative mode, keep the decoder.
                if (!player.getAbilities().instabuild) decoder.shrink(1);
                // A null player sends the sound to everyone nearby including the user; pitch 1.4
                // raises the anvil sound.
                level.playSound(null, player.blockPosition(),
                        SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 0.5f, 1.4f);
                // The true flag puts the text on the action bar instead of in chat.
                player.displayClientMessage(
                        Component.translatable("message.dead_air.decoder.upgraded")
                                .withStyle(ChatFormatting.AQUA),
                        true);
            }
            // Gives SUCCESS on the client and CONSUME on the server.
            return InteractionResultHolder.sidedSuccess(decoder, level.isClientSide());
        }

        // Feedback when used without a T2 radio in the other hand.
        if (!level.isClientSide) {
            player.displayClientMessage(
                    Component.translatable("message.dead_air.decoder.need_t2")
                            .withStyle(ChatFormatting.GRAY),
                    true);
        }
        // FAIL is returned on both sides, so the use does not count as handled.
        return InteractionResultHolder.fail(decoder);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // The key is the item's description id plus ".tooltip", so each item registered with this
        // class reads its own key.
        tooltip.add(Component.translatable(getDescriptionId() + ".tooltip")
                .withStyle(ChatFormatting.GRAY));
    }
}
