package uk.co.pririlix.dead_air.radio;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import uk.co.pririlix.dead_air.item.RadioItem;

/**
 * Which radio a player listens to and what it is tuned to. A radio is always on: carrying one (main
 * inventory or off hand) is listening, and an untuned radio plays static. The tune is the station id
 * stored in the stack's {@link RadioNbt} compound.
 */
public final class RadioManager {
    private static final String TAG_STATION = "Station";

    private RadioManager() {}

    public static boolean isRadioItem(ItemStack stack) {
        return stack.getItem() instanceof RadioItem;
    }

    /** The station the radio is tuned to, or null when untuned. */
    @Nullable
    public static ResourceLocation getTunedStationId(ItemStack stack) {
        CompoundTag tag = RadioNbt.get(stack);
        if (tag == null || !tag.contains(TAG_STATION)) return null;
        return ResourceLocation.tryParse(tag.getString(TAG_STATION));
    }

    public static boolean isRadioTunedToStation(ItemStack stack, ResourceLocation stationId) {
        return isRadioItem(stack) && stationId.equals(getTunedStationId(stack));
    }

    /** The radio the player hears: main hand, else off hand, else the first one in the inventory; EMPTY when none. */
    public static ItemStack findListeningRadio(Player player) {
        if (isRadioItem(player.getMainHandItem())) return player.getMainHandItem();
        if (isRadioItem(player.getOffhandItem())) return player.getOffhandItem();
        for (ItemStack stack : player.getInventory().items) {
            if (isRadioItem(stack)) return stack;
        }
        return ItemStack.EMPTY;
    }

    /** The radio that tuning applies to (the one the player hears). */
    public static ItemStack getPrimaryRadioStack(Player player) {
        return findListeningRadio(player);
    }

    public static boolean isListeningToRadio(Player player) {
        return hasRadioInInventory(player);
    }

    public static boolean isHoldingRadio(Player player) {
        return isRadioItem(player.getMainHandItem()) || isRadioItem(player.getOffhandItem());
    }

    public static boolean hasRadioInInventory(Player player) {
        return !findListeningRadio(player).isEmpty();
    }

    /** Tunes the player's primary radio to the station. */
    public static void tuneToStation(Player player, RadioStation station) {
        tuneToStation(player, station, getPrimaryRadioStack(player));
    }

    /** Tunes the given radio stack to the station. */
    public static void tuneToStation(Player player, RadioStation station, ItemStack radio) {
        if (!isRadioItem(radio)) return;
        CompoundTag tag = RadioNbt.get(radio);
        if (tag == null) tag = new CompoundTag();
        tag.putString(TAG_STATION, station.getId().toString());
        RadioNbt.set(radio, tag);
    }
}
