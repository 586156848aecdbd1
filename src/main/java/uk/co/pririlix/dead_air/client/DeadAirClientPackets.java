/*
 * Client-side handlers for server packets. Each passes the packet's data on to the broadcast HUD,
 * the radio, the Listener effects or a screen. All handlers except onEncounterState and
 * onSurvivorScreen return early when there is no local player.
 */
package uk.co.pririlix.dead_air.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import uk.co.pririlix.dead_air.net.BroadcastMessagePacket;
import uk.co.pririlix.dead_air.net.EncounterStatePacket;
import uk.co.pririlix.dead_air.net.ForceEmergencyTunePacket;
import uk.co.pririlix.dead_air.net.SurvivorScreenPacket;
import uk.co.pririlix.dead_air.radio.RadioManager;
import uk.co.pririlix.dead_air.radio.RadioStation;
import uk.co.pririlix.dead_air.radio.StationRegistry;

public final class DeadAirClientPackets {

    private DeadAirClientPackets() {}

    public static void onBroadcast(BroadcastMessagePacket msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // Each broadcast goes both to the on-screen panel and to chat. The bracketed title is red
        // for story broadcasts and gold otherwise, and each line is aqua when decoded and dark
        // grey when not.
        BroadcastHud.show(msg.title, msg.lines, msg.decoded, msg.story);
        ChatFormatting head = msg.story ? ChatFormatting.RED : ChatFormatting.GOLD;
        mc.player.sendSystemMessage(Component.literal('[' + msg.title + ']')
                .withStyle(head, ChatFormatting.BOLD));
        for (String line : msg.lines) {
            mc.player.sendSystemMessage(Component.literal(line)
                    .withStyle(msg.decoded ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY));
        }
        // The scrambled notice follows the lines only when the broadcast was not decoded.
        if (!msg.decoded) {
            mc.player.sendSystemMessage(Component.translatable(
                            "message.dead_air.broadcast.scrambled")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }

    public static void onForceTune(int mode) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // Mode values are the ForceEmergencyTunePacket constants. Any other value is ignored.
        switch (mode) {
            case ForceEmergencyTunePacket.TUNE_EMERGENCY -> {
                RadioStation emergency = StationRegistry.getStation(StationRegistry.EMERGENCY_BROADCAST_ID);
                ItemStack radio = RadioManager.getPrimaryRadioStack(mc.player);
                // Tunes only when the emergency station is registered and the player has a
                // non-empty primary radio stack; otherwise it does nothing.
                if (emergency != null && radio != null && !radio.isEmpty()) {
                    RadioManager.tuneToStation(mc.player, emergency, radio);
                }
            }
            case ForceEmergencyTunePacket.JAM_ON -> ListenerClientEffects.setJammed(true);
            case ForceEmergencyTunePacket.JAM_OFF -> ListenerClientEffects.setJammed(false);
            default -> {
            }
        }
    }

    public static void onEncounterState(EncounterStatePacket msg) {
        ListenerClientEffects.apply(msg.active, msg.silenceTicks, msg.screamFlashTicks);
    }

    public static void onSurvivorScreen(SurvivorScreenPacket msg) {
        Minecraft.getInstance().setScreen(new SurvivorDialogueScreen(msg));
    }

    public static void onEbSignalPrompt(String siteKey, String siteKind) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // Stops a repeated prompt from replacing an already open prompt screen with a new one.
        if (mc.screen instanceof EbTunePromptScreen) {
            return;
        }
        mc.setScreen(new EbTunePromptScreen(siteKey, siteKind));
    }
}
