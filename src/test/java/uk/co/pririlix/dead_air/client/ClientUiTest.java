/*
 * Drives the client-side UI end to end: screens, HUD rows, key bindings, listener effects, the
 * relay hunt beeps and the registered renderers. Each test gets a newly booted TestServer and
 * closes it afterwards, so no world state carries between tests. Tests act as a player would by
 * passing console-style steps to TestServer.run, such as slash commands, "wait N" ticks,
 * "interact", "click", "key" and "close". They then check the open screen, the button labels and
 * the text ClientHooks reports as rendered, along with the chat, sound and actionbar lines the
 * server records. Some steps sleep on wall-clock time between ticks because the timers they check
 * are given in seconds.
 */
package uk.co.pririlix.dead_air.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.ClientHooks;

import software.bernie.geckolib.renderer.GeoItemRenderer;

import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.broadcast.BroadcastProgress;
import uk.co.pririlix.dead_air.entity.DeadAirEntities;
import uk.co.pririlix.dead_air.entity.ListenerEntity;
import uk.co.pririlix.dead_air.item.DeadAirItems;
import uk.co.pririlix.dead_air.net.BroadcastMessagePacket;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.SurvivorActionPacket;
import uk.co.pririlix.dead_air.net.SurvivorPartySyncPacket;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity.Profession;

/** U1–U12: the client's screens, HUD, keys, effects and renderers, driven from the console as a player would. */
class ClientUiTest {
    /**
     * Reassigned before every test and closed after it.
     */
    private TestServer s;

    @BeforeEach
    void boot() {
        s = TestServer.boot();
    }

    @AfterEach
    void stop() {
        s.close();
    }

    /**
     * Joins the rendered lines with newlines so tests can match text across lines or split it back
     * into HUD rows. With no lines the result is the empty string, which u9 expects once the
     * listener has stopped.
     */
    private static String screen() {
        return String.join("\n", ClientHooks.renderScreenText());
    }

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    /** A stranded survivor of one trade at (x, 64, z); recruited through the dialogue's Join action when {@code own}. */
    private SurvivorEntity survivor(Profession p, double x, double z, boolean own) {
        // Position, random setup and profession are all applied before addFreshEntity, so the
        // survivor joins the level already configured.
        SurvivorEntity e = DeadAirEntities.SURVIVOR.get().create(s.level());
        e.moveTo(x, 64, z, 0, 0);
        e.initRandom(s.level().random, null);
        // Applied after initRandom, so p replaces any trade the random setup may have chosen.
        e.setProfession(p);
        s.level().addFreshEntity(e);
        if (own) {
            // Action 0 is the dialogue's Join. The packet goes from client to server, so tests
            // wait ticks before they rely on the survivor being in the party.
            DeadAirNet.sendToServer(new SurvivorActionPacket(e.getId(), 0));
        }
        return e;
    }

    /**
     * The condition is checked before each single tick, so a condition that already holds costs no
     * ticks. After at most max ticks the final assert fails if the condition still does not hold.
     */
    private void waitFor(int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            s.run("wait 1");
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    void u1_u2_broadcastTypesIntoTheTopPanelAndChat() throws Exception {
        // A story broadcast at stage 2 yields the IT HEARS YOU transmission, which reaches chat at
        // once.
        s.run("/deadair listener givet3", "/deadair listener stage 2", "/deadair listener broadcast story");
        assertTrue(s.saw("[chat] [IT HEARS YOU]"));
        String text = screen();
        // Straight after the broadcast the top panel holds only the title line and no body yet.
        assertTrue(text.contains("IT HEARS YOU") && text.split("\n").length == 1, text);
        // Typing advances on real time, so 300 ms lets the body line begin.
        Thread.sleep(300);
        text = screen();
        assertTrue(text.matches("(?s).*IT HEARS YOU\n[A-Z .,']+_.*"), text); // typing, cursor last
        // the next transmission waits for this one to finish
        DeadAirNet.sendTo(s.player(), new BroadcastMessagePacket("SECOND", List.of("LINE"), false, false));
        // Chat gets the whole second message at once, including the static line that ends it.
        assertTrue(s.saw("[chat] [SECOND]") && s.saw("[chat] ...the signal breaks into static."));
        assertFalse(screen().contains("SECOND"));
    }

    @Test
    void u3_r4_closingTheTunePromptDeclines() {
        // The 40 ticks let the relay placed near the player raise its proximity prompt.
        s.run("/deadair listener givet3", "/deadair listener spawnrelay", "wait 40");
        assertInstanceOf(EbTunePromptScreen.class, mc().screen);
        assertTrue(screen().contains("EMERGENCY BROADCAST\nA signal is close. Tune in and follow it?"), screen());
        assertEquals(List.of("Tune in", "Ignore"), ClientHooks.buttons());
        // Closes the prompt without pressing either button.
        s.run("close");
        assertNull(mc().screen);
        BroadcastProgress.PlayerProgress p = BroadcastProgress.get(s.server()).get(s.player().getUUID());
        // Declining sets one prompt cooldown and injects no site.
        assertEquals(1, p.proximityPromptCooldownUntil.size());
        assertTrue(p.proximityInjected.isEmpty());
    }

    @Test
    void u4_v1_dialogueButtonsFollowTheSurvivorsState() {
        SurvivorEntity e = survivor(Profession.CIVILIAN, 1.5, 2.5, false);
        s.run("interact " + e.getId());
        // An unowned survivor offers only the stranger options.
        assertEquals(List.of("Who are you?", "Join me", "Not now"), ClientHooks.buttons());
        s.run("click Not now");
        assertNull(mc().screen);
        assertFalse(e.isInConversation());
        assertNull(e.getOwnerUuid());
        // Recruits, settles, then reopens the dialogue. A settled survivor's menu gains the
        // training, waypoint and patrol actions.
        s.run("interact " + e.getId(), "click Join me", "interact " + e.getId(), "click Settle here",
                "interact " + e.getId());
        assertEquals(List.of("Follow me", "Gear", "Talk", "Train: Scavenger", "Train: Medic", "Train: Radio Operator",
                "Train: Military", "Train: Pilot", "Hold here", "Add waypoint", "Start patrol", "Clear patrol",
                "Dismiss", "Who are you?"), ClientHooks.buttons());
        // The medic is recruited but not settled, so its menu shows Settle here where the settled
        // one shows Follow me, and Heal me where the settled one shows training.
        SurvivorEntity medic = survivor(Profession.MEDIC, 2.5, 2.5, true);
        // Closes the open dialogue before starting the next one.
        s.run("close", "interact " + medic.getId());
        assertEquals(List.of("Settle here", "Gear", "Talk", "Heal me", "Hold here", "Dismiss", "Who are you?"),
                ClientHooks.buttons());
    }

    @Test
    void u5_v14_gearScreenShowsGearPackAndInventory() {
        SurvivorEntity e = survivor(Profession.SCAVENGER, 1.5, 2.5, true);
        // Loot goes straight into the survivor's pack on the server side, so the screen must read
        // it back as "5x Flint".
        e.tryInsertLoot(new ItemStack(Items.FLINT, 5));
        s.run("/give Dev minecraft:apple 3", "interact " + e.getId(), "click Gear");
        SurvivorEquipmentScreen gear = assertInstanceOf(SurvivorEquipmentScreen.class, mc().screen);
        assertTrue(gear.getMenu().hasLootPack());
        String text = screen();
        assertTrue(text.contains(e.getName().getString() + " — Gear") && text.contains("5x Flint")
                && text.contains("Inventory") && text.contains("3x Apple"), text);
        assertTrue(e.isInConversation()); // Gear keeps the talk open
        s.run("close");
        assertNull(mc().screen);
        // Closing clears the server-side container menu as well as the screen.
        assertNull(s.player().containerMenu);
        assertFalse(e.isInConversation());
    }

    @Test
    void u6_partyHudRowsSortDownedFirstAndShowMixedOrders() {
        SurvivorEntity civilian = survivor(Profession.CIVILIAN, 1.5, 2.5, true);
        SurvivorEntity soldier = survivor(Profession.MILITARY, 2.5, 2.5, true);
        // The 20 ticks let the recruit packets and the party sync reach the HUD.
        s.run("wait 20");
        String[] hud = screen().split("\n");
        assertEquals("PARTY 2/4  F", hud[0]);
        // Matched by pattern because the row ends in a distance in metres that varies.
        assertTrue(hud[1].matches("F… {2}L1 {2}\\d+m"), hud[1]);
        // The sixth line is the orders hint, which shows only at first.
        assertEquals("[G] Orders", hud[5]);
        soldier.debugForceDowned();
        civilian.setPartyOrder(1);
        // Long enough for the orders hint to time out, as the length check below relies on.
        s.run("wait 240");
        hud = screen().split("\n");
        assertEquals("PARTY 2/4  MIX", hud[0]);
        assertEquals(List.of("T", "C"), List.of(hud[2], hud[4]));
        assertEquals(5, hud.length); // the orders hint has timed out
        // A sync that carries no member entries leaves only the header and the out-of-range line.
        DeadAirNet.sendTo(s.player(), new SurvivorPartySyncPacket(4, 2, List.of()));
        assertEquals("PARTY 2/4\nParty out of range.", screen());
    }

    @Test
    void u7_clickingAPartyRowFacesThatSurvivor() {
        SurvivorEntity e = survivor(Profession.MEDIC, 6.5, 0.5, true);
        // With no AI the medic stays where it was placed, so the bearing to it is fixed.
        e.setNoAi(true);
        s.run("wait 20", "click L1", "wait 1");
        assertTrue(s.saw("[sound] minecraft:ui.button.click"));
        // In Minecraft a yaw of -90 faces the +X direction, where the medic stands.
        assertEquals(-90.0F, s.player().getYRot(), 0.5F);
        assertFalse(mc().mouseHandler.isMouseGrabbed()); // the HUD took the click
        s.run("wait 240"); // once the orders hint is gone, the hovered row tells what a click does
        assertTrue(screen().endsWith("\nMedic · …"), screen());
        s.run("click PARTY"); // not a row: the game takes the click back
        assertTrue(mc().mouseHandler.isMouseGrabbed());
        // Exactly one click sound over the whole test shows that the miss on PARTY played none.
        assertEquals(1, s.sent().stream().filter("[sound] minecraft:ui.button.click"::equals).count());
    }

    @Test
    void u8_v18_orderWheelOpensOnlyWithAPartyAndCancels() {
        // With no party the key opens nothing.
        s.run("key party_orders", "wait 1");
        assertNull(mc().screen);
        SurvivorEntity e = survivor(Profession.MILITARY, 1.5, 2.5, true);
        s.run("wait 20", "key party_orders", "wait 1");
        String text = screen();
        // The wheel replaces the party HUD, so no PARTY text shows while it is open.
        assertTrue(text.contains("Squad: 1") && text.contains("Pick an order") && text.contains("Hold this position.")
                && !text.contains("PARTY"), text);
        assertEquals(List.of("Follow", "Defend", "Attack", "Retreat", "Regroup", "Cancel"), ClientHooks.buttons());
        s.run("click Cancel");
        assertNull(mc().screen);
        assertFalse(s.saw("Order sent"));
        // Retreat stores order 3 and shows R as the header's order letter.
        s.run("key party_orders", "wait 1", "click Retreat");
        assertTrue(s.saw("[actionbar] Order sent to 1."));
        assertEquals(3, e.getPartyOrder());
        assertTrue(screen().startsWith("PARTY 1/4  R"));
    }

    @Test
    void u9_listenerFogDroneAndListeningCue() {
        // Amplifier 4 is Resistance V, which blocks ordinary damage, so the player lives through
        // the encounter.
        s.player().addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100000, 4));
        s.run("/deadair listener start first", "wait 1");
        assertTrue(ListenerClientEffects.isActive() && ListenerClientEffects.isJammed());
        assertTrue(s.saw("[sound] dead_air:listener_drone"));
        // Called only to render a frame, so that lastFog reflects the current state.
        screen();
        assertTrue(ClientHooks.lastFog().custom());
        // Allows up to 800 ticks for the silence cue, since the listening phase starts later.
        waitFor(800, () -> s.saw("[sound] dead_air:listener_silence"));
        assertTrue(screen().contains("IT IS LISTENING\nCrouch. Don't sprint. Make no sound."), screen());
        // Sneaking swaps the warning for the quieter line.
        s.run("sneak on", "wait 1");
        assertTrue(screen().contains("IT IS LISTENING\nQuiet. Stay low."), screen());
        ListenerEntity l = s.level().getEntitiesOfClass(ListenerEntity.class, s.player().getBoundingBox().inflate(64)).get(0);
        // Puts the player 56 blocks along Z from the listener, past the 48-block aura.
        s.run("/tp " + (int) l.getX() + " 64 " + (int) (l.getZ() + 56), "wait 1");
        screen();
        assertTrue(ListenerClientEffects.isActive());
        assertFalse(ClientHooks.lastFog().custom()); // no aura beyond 48 blocks
        s.run("/deadair listener stop", "wait 1");
        assertFalse(ListenerClientEffects.isActive() || ListenerClientEffects.isJammed());
        assertEquals("", screen());
        assertFalse(ClientHooks.lastFog().custom());
    }

    @Test
    void u10_r5_huntBeepsFasterWhenFacingTheSite() throws Exception {
        // Pressing Tune in on the relay prompt starts the hunt.
        s.run("/deadair listener givet3", "/deadair listener broadcast story", "/deadair listener spawnrelay",
                "wait 40", "click Tune in", "wait 10");
        assertTrue(EbHuntClient.isActive());
        assertTrue(s.saw("[sound] dead_air:broadcast_voice"));
        // Adding the relative bearing turns the player to face the site.
        s.player().setYRot(s.player().getYRot() + EbHuntClient.relativeBearingDegrees());
        s.run("wait 1");
        assertTrue(EbHuntClient.facingTarget() && EbHuntClient.lcdFingerprint().matches("0\\|\\d+\\|1"),
                EbHuntClient.lcdFingerprint());
        Thread.sleep(3600); // the voice line plays first
        // Clearing before a single tick means saw only sees sounds from that tick.
        s.clearSent();
        s.run("wait 1");
        assertTrue(s.saw("[sound] dead_air:relay_ping"));
        Thread.sleep(450);
        s.clearSent();
        s.run("wait 1");
        assertTrue(s.saw("[sound] dead_air:relay_ping")); // facing: every 0.28 s
        // Turns the player away from the site.
        s.player().setYRot(s.player().getYRot() + 180);
        Thread.sleep(300);
        s.run("wait 1"); // the last quick beep
        // At the 1.4 s rate, the next ping after the last quick one is not due 1.3 s later, so
        // this tick must be silent.
        Thread.sleep(1000);
        s.clearSent();
        s.run("wait 1");
        assertFalse(s.saw("relay_ping")); // behind: 1.4 s
    }

    @Test
    void u11_entityRenderersAreBuiltWithSurvivorSkins() {
        assertInstanceOf(DeadAirEntityRenderers.ListenerRenderer.class,
                ClientHooks.getEntityRenderer(DeadAirEntities.THE_LISTENER.get()));
        assertInstanceOf(DeadAirEntityRenderers.AnchorRenderer.class,
                ClientHooks.getEntityRenderer(DeadAirEntities.SIGNAL_ANCHOR.get()));
        assertInstanceOf(DeadAirEntityRenderers.AuctionBrokerRenderer.class,
                ClientHooks.getEntityRenderer(DeadAirEntities.AUCTION_BROKER.get()));
        assertInstanceOf(DeadAirEntityRenderers.SeatRenderer.class,
                ClientHooks.getEntityRenderer(DeadAirEntities.SEAT.get()));
        var r = assertInstanceOf(DeadAirEntityRenderers.SurvivorRenderer.class,
                ClientHooks.getEntityRenderer(DeadAirEntities.SURVIVOR.get()));
        SurvivorEntity e = survivor(Profession.PILOT, 1.5, 2.5, false);
        assertEquals("dead_air:textures/entity/survivor/" + e.getSkinTextureKey() + ".png",
                r.getTextureLocation(e).toString());
        assertTrue(e.getSkinTextureKey().startsWith("pilot_"));
        // Rendering once sets the model's slim flag for this survivor.
        r.render(e, 0, 1, new PoseStack(), null, 0);
        assertEquals(e.isFemale(), ((PlayerModel<?>) r.getModel()).isSlim());
    }

    @Test
    void u12_geoItemsGetTheRenderersTheyName() {
        assertInstanceOf(SignalBreakerItemRenderer.class, ClientHooks.getItemRenderer(DeadAirItems.SIGNAL_BREAKER.get()));
        assertInstanceOf(ResonantChordItemRenderer.class, ClientHooks.getItemRenderer(DeadAirItems.RESONANT_CHORD.get()));
        assertInstanceOf(DimensionalRelayItemRenderer.class,
                ClientHooks.getItemRenderer(DeadAirItems.DIMENSIONAL_RELAY.get()));
        @SuppressWarnings("unchecked")
        var radio = (GeoItemRenderer<uk.co.pririlix.dead_air.item.RadioItem>) ClientHooks.getItemRenderer(
                DeadAirItems.RADIO_T3.get());
        // The radio's geo model resolves its texture from the item.
        assertEquals("dead_air:textures/item/radio_t3.png",
                radio.getGeoModel().getTextureResource(DeadAirItems.RADIO_T3.get()).toString());
    }
}
