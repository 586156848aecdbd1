package uk.co.pririlix.dead_air.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import uk.co.pririlix.dead_air.radio.RadioManager;
import uk.co.pririlix.dead_air.radio.RadioStation;
import uk.co.pririlix.dead_air.radio.StationRegistry;

/** Entry points for other mods: the radio/walkie GUI openers and the music query. */
public final class DeadAirAPI {
    private static final List<RadioGuiOpener> RADIO_GUI_OPENERS = new CopyOnWriteArrayList<>();
    private static final List<WalkieGuiOpener> WALKIE_GUI_OPENERS = new CopyOnWriteArrayList<>();

    private DeadAirAPI() {}

    /** True when the radio the player listens to is tuned to a music station. */
    public static boolean isPlayerPlayingMusic(ServerPlayer player) {
        ResourceLocation id = RadioManager.getTunedStationId(RadioManager.findListeningRadio(player));
        RadioStation station = id != null ? StationRegistry.getStation(id) : null;
        return station != null && station.getType() == RadioStation.StationType.MUSIC;
    }

    public static void registerRadioGuiOpener(RadioGuiOpener opener) {
        RADIO_GUI_OPENERS.add(opener);
    }

    public static void registerWalkieGuiOpener(WalkieGuiOpener opener) {
        WALKIE_GUI_OPENERS.add(opener);
    }

    /** Offers the radio to each registered opener in order; true when one opened a GUI. */
    public static boolean openRadioGui(InteractionHand hand, ItemStack stack) {
        for (RadioGuiOpener opener : RADIO_GUI_OPENERS) {
            if (opener.tryOpen(hand, stack)) return true;
        }
        return false;
    }

    /** Offers the walkie-talkie to each registered opener in order; true when one opened a GUI. */
    public static boolean openWalkieGui(InteractionHand hand, ItemStack stack) {
        for (WalkieGuiOpener opener : WALKIE_GUI_OPENERS) {
            if (opener.tryOpen(hand, stack)) return true;
        }
        return false;
    }
}
