/*
 * Registers a five-option party-order wheel and handles its confirmation. register binds the wheel
 * to the party-orders key and lets it open only while SurvivorPartyHud reports loaded members.
 * Confirming an option sends its index to the server, notifies the HUD and shows an action-bar
 * notice. isOpen finds the wheel by WHEEL_ID, the same id register uses.
 */
package uk.co.pririlix.dead_air.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.SurvivorPartyOrderPacket;
import uk.co.pririlix.extraspecial.esc.ui.EscActionWheel;
import uk.co.pririlix.extraspecial.esc.ui.EscActionWheelOption;

/**
 * Registers Dead Air's party-order action wheel on the shared action wheel
 * framework.
 */
public final class SurvivorPartyWheelBootstrap {

    public static final String WHEEL_ID = "dead_air.party_orders";

    /**
     * List position is the order code: the confirmed index is sent as-is and also used to look up
     * the label here.
     */
    private static final List<EscActionWheelOption> OPTIONS = List.of(
        new EscActionWheelOption("hud.dead_air.party.follow",
            "hud.dead_air.party.blurb.follow"),
        new EscActionWheelOption("hud.dead_air.party.defend",
            "hud.dead_air.party.blurb.defend"),
        new EscActionWheelOption("hud.dead_air.party.attack",
            "hud.dead_air.party.blurb.attack"),
        new EscActionWheelOption("hud.dead_air.party.retreat",
            "hud.dead_air.party.blurb.retreat"),
        new EscActionWheelOption("hud.dead_air.party.regroup",
            "hud.dead_air.party.blurb.regroup"));

    private SurvivorPartyWheelBootstrap() {
    }

    public static void register() {
        EscActionWheel.register(WHEEL_ID, KeyBindings.PARTY_ORDERS)
            .options(OPTIONS)
            .canOpen(SurvivorPartyHud::hasLoadedMembers)
            .hubSubtitle(() -> Component.translatable("hud.dead_air.party.wheel_squad",
                SurvivorPartyHud.loadedMemberCount()))
            .idleHint(() -> Component.translatable("hud.dead_air.party.wheel_hint"))
            .cancelLabel(() -> Component.translatable("hud.dead_air.party.wheel_cancel"))
            .actionBarOnConfirm(false)
            .doubleTapRepeat(true)
            .releaseMouse(true)
            .onConfirm(SurvivorPartyWheelBootstrap::confirmOrder);
    }

    private static void confirmOrder(int index) {
        // Accepts only 0 to 4, matching the five options, so the later OPTIONS.get cannot go out
        // of range.
        if (index < 0 || index > 4) return;
        // Checked again because members can unload between opening the wheel and confirming it.
        if (!SurvivorPartyHud.hasLoadedMembers()) return;

        DeadAirNet.sendToServer(new SurvivorPartyOrderPacket(index));
        SurvivorPartyHud.notifyOrderApplied(index);

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // The true flag shows the notice in the action bar instead of chat.
            mc.player.displayClientMessage(
                Component.translatable("hud.dead_air.party.order_sent",
                    OPTIONS.get(index).label(), SurvivorPartyHud.loadedMemberCount()), true);
        }
    }

    public static boolean isOpen() {
        // The null check makes this return false when no wheel is found under the id.
        EscActionWheel w = EscActionWheel.get(WHEEL_ID);
        return w != null && w.isOpen();
    }
}
