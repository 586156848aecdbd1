/*
 * A readable item whose stack stores a zero-based index and a list of text lines in its custom
 * data component. The create method builds such a stack. Using it sends, from the server only, a
 * header with the index shown one-based, then each stored line as a gray italic chat message. The
 * tooltip shows the same one-based number, and stacks without custom data show 1 and no lines.
 */
package uk.co.pririlix.dead_air.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class RelayLogItem extends Item {
    private static final String TAG_LINES = "LogLines";
    private static final String TAG_INDEX = "LogIndex";

    public RelayLogItem(Properties properties) {
        super(properties);
    }

    /** Build a fully-populated log stack. */
    public static ItemStack create(int index, List<String> lines) {
        // Lines keep their order as string tags; an empty list still writes an empty tag list, so
        // use prints only the header.
        ItemStack stack = new ItemStack(DeadAirItems.RELAY_LOG.get());
        CompoundTag tag = new CompoundTag();
        tag.putInt(TAG_INDEX, index);
        ListTag list = new ListTag();
        for (String l : lines) list.add(StringTag.valueOf(l));
        tag.put(TAG_LINES, list);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    @Nullable
    private static CompoundTag getTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Null means the stack has no custom data, which both callers treat as index 0 with no
        // lines.
        return data == null ? null : data.copyTag();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client nothing is sent, and sidedSuccess with true gives SUCCESS so the hand
        // swings; the messages go out only from the server, which returns CONSUME below.
        if (level.isClientSide) return InteractionResultHolder.sidedSuccess(stack, true);

        CompoundTag tag = getTag(stack);
        // Stored 0 shows as 1 and stored 4 as 5; a tag lacking LogIndex reads as 0, so it also
        // shows 1.
        player.sendSystemMessage(Component.translatable(
                "item.dead_air.relay_log.header", tag != null ? tag.getInt(TAG_INDEX) + 1 : 1)
                .withStyle(ChatFormatting.AQUA));
        if (tag != null) {
            // Asking for TAG_STRING means a LogLines list of any other element type reads as
            // empty, leaving just the header.
            ListTag list = tag.getList(TAG_LINES, Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                player.sendSystemMessage(Component.literal(list.getString(i))
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = getTag(stack);
        // Same one-based numbering as the header in use, e.g. stored 2 shows as 3.
        int index = tag != null ? tag.getInt(TAG_INDEX) + 1 : 1;
        tooltip.add(Component.translatable("item.dead_air.relay_log.tooltip", index).withStyle(ChatFormatting.GRAY));
    }
}
