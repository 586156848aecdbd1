package uk.co.pririlix.dead_air.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import uk.co.pririlix.dead_air.entity.ListenerEntity;
import uk.co.pririlix.dead_air.music.ExpansionPacks;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.ExpansionPacksAnnouncePacket;

/**
 * Client-side Listener effects: static flood (with a random horizontal tear + occasional flicker),
 * proximity aura (vision fog + dark vignette while any Listener is within {@link #AURA_RADIUS}),
 * and looping drone sounds while the Listener is active.
 */
@EventBusSubscriber(modid = "dead_air", value = Dist.CLIENT)
public final class ListenerClientEffects {

    /**
     * Set only through apply() and cleared by reset(). It starts the drone sounds and makes
     * isJammed() true.
     */
    private static boolean active;
    /** True while any living Listener is within AURA_RADIUS — drives the visual effects. */
    private static boolean proximityAura;
    /** Blocks within which a Listener triggers the proximity aura. */
    public static final double AURA_RADIUS = 48D;
    /** Radio-jam flag set from outside via {@link #setJammed}. */
    private static boolean jammed;
    private static int silenceTicks;
    private static int screamTicks;
    private static int flickerTicks;
    private static float flickerAlpha;
    private static DroneSound drone;
    private static FadePulseSound fadePulse;
    private static final RandomSource RANDOM = RandomSource.create();

    public static boolean isActive() { return active; }

    /** True while a Listener is within the visual aura radius (vision + static). */
    public static boolean hasAtmosphereDistort() { return proximityAura; }

    /** True while jammed or while the Listener is active. */
    public static boolean isJammed() { return jammed || active; }

    public static void setJammed(boolean value) { jammed = value; }

    /**
     * silence and scream are tick counts; onClientTick lowers each by one per tick until it
     * reaches zero.
     */
    public static void apply(boolean isActive, int silence, int scream) {
        active = isActive;
        silenceTicks = silence;
        screamTicks = scream;
    }

    /**
     * Sounds are not stopped here. They stop themselves on their next tick once active is false.
     */
    public static void reset() {
        active = false;
        proximityAura = false;
        jammed = false;
        silenceTicks = 0;
        screamTicks = 0;
        flickerTicks = 0;
        BroadcastHud.clear();
        SurvivorPartyHud.clear();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // These HUD ticks run before the player check, so they keep advancing even when no player
        // is loaded.
        EbHuntClient.clientTick();
        SurvivorPartyHud.clientTick();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            // Clears the state once after leaving a world, not on every player-less tick.
            if (active || jammed || proximityAura) reset();
            return;
        }
        proximityAura = scanProximityAura(mc);
        if (silenceTicks > 0) silenceTicks--;
        if (screamTicks > 0) screamTicks--;
        if (flickerTicks > 0) {
            flickerTicks--;
        } else if (proximityAura && RANDOM.nextInt(40) == 0) {
            flickerTicks = 2 + RANDOM.nextInt(5);
            flickerAlpha = 0.30F + RANDOM.nextFloat() * 0.35F;
        }
        // A new drone starts only when none is playing. A stopped one is replaced the next time
        // active turns true.
        if (active && (drone == null || drone.isStopped())) {
            drone = new DroneSound();
            mc.getSoundManager().play(drone);
        }
        // The fade pulse loop also runs while the Listener is active.
        if (active && (fadePulse == null || fadePulse.isStopped())) {
            fadePulse = new FadePulseSound();
            mc.getSoundManager().play(fadePulse);
        }
    }

    private static boolean scanProximityAura(Minecraft mc) {
        var player = mc.player;
        if (player == null || mc.level == null) return false;
        double r = AURA_RADIUS;
        // The inflated box is a cube query; the distance check then trims its corners down to a
        // 48-block sphere.
        var box = player.getBoundingBox().inflate(r);
        for (var ent : mc.level.getEntitiesOfClass(ListenerEntity.class, box,
                e -> e.isAlive() && !e.isRemoved())) {
            if (player.distanceTo(ent) <= r) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        DeadAirNet.sendToServer(new ExpansionPacksAnnouncePacket(ExpansionPacks.installedKnownPacks()));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    /** A left press on a party-HUD row (no screen open, mouse free) turns the player to that survivor. */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // Button 0 with action 1 is a left press. Raw mouse positions are window pixels, so they
        // are divided by the GUI scale to get GUI coordinates. Cancelling the event keeps the
        // click from reaching the game.
        if (event.getButton() == 0 && event.getAction() == 1 && SurvivorPartyHud.click(
                mc.mouseHandler.xpos() / mc.getWindow().getGuiScale(), mc.mouseHandler.ypos() / mc.getWindow().getGuiScale())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (!proximityAura) return;
        // Slowly breathing fog distance, pulled in further during a flicker.
        float far = 26F + Mth.sin((System.currentTimeMillis() % 6283) / 1000F) * 4F;
        // During a flicker the range drops to about 13 to 18 blocks.
        if (flickerTicks > 0) far *= 0.6F;
        event.setNearPlaneDistance(0F);
        // Taking the minimum never pushes out a fog that is already closer. Cancelling the event
        // is what makes the new plane distances apply.
        event.setFarPlaneDistance(Math.min(event.getFarPlaneDistance(), far));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        if (!proximityAura) return;
        event.setRed(0.10F);
        event.setGreen(0.09F);
        event.setBlue(0.15F);
    }

    /** Draws the Listener overlays. Inside the aura:
     *
     *   1. Edge vignette — dark bands at the top and bottom of the screen.
     *   2. Static noise — random 1-2 px grey specks over the whole frame.
     *   3. Horizontal tear — an occasional thin line at a random height.
     *   4. Occasional global flicker — a dark full-screen wash.
     *
     *  Then the scream flash and the pulsing "listening" text while silence ticks remain. */
    public static void renderOverlay(GuiGraphics g, int width, int height, float partialTick) {
        var mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (proximityAura) {
            // 1. edge vignette — darkness eats the top and bottom bands
            int edge = 0x90100818;
            // mid has zero alpha, so each band fades from dark at the screen edge to clear. Each
            // band is one fifth of the height.
            int mid  = 0x100818;
            int band = height / 5;
            g.fillGradient(0, 0, width, band, edge, mid);
            g.fillGradient(0, height - band, width, height, mid, edge);
            // 2. static noise grain
            for (int i = 0; i < 90; i++) {
                int x = RANDOM.nextInt(width);
                int y = RANDOM.nextInt(height);
                int shade = 0x60 + RANDOM.nextInt(0x60);
                g.fill(x, y, x + 1 + RANDOM.nextInt(2), y + 1,
                        0x50000000 | (shade << 16) | (shade << 8) | shade);
            }
            // 3. horizontal tear
            if (RANDOM.nextInt(6) == 0) {
                int ty = RANDOM.nextInt(height);
                g.fill(0, ty, width, ty + 1, 0x302FA8FF);
            }
            // 4. occasional global flicker
            if (flickerTicks > 0) {
                int a = (int) (flickerAlpha * 255F);
                g.fill(0, 0, width, height, (a << 24) | 0x05030A);
            }
        }
        if (screamTicks > 0) {
            // Alpha falls linearly with the remaining ticks, e.g. 12 ticks give 150 and 6 ticks
            // give 75.
            int a = (int) ((screamTicks / 12F) * 150F);
            g.fill(0, 0, width, height, (a << 24) | 0xD8E8FF);
        }
        if (silenceTicks > 0) {
            // Pulsing purple alpha — "you're being listened to" overlay.
            float pulse = 0.6F + 0.4F * Mth.sin((System.currentTimeMillis() % 6283) / 180F);
            int alpha = (int) (pulse * 255F) << 24;
            Component titleText = Component.translatable("hud.dead_air.listener.listening");
            // Crouching without sprinting shows the quiet hint; otherwise the general hint.
            boolean safe = mc.player.isCrouching() && !mc.player.isSprinting();
            Component hintText = Component.translatable(safe
                    ? "hud.dead_air.listener.listening_quiet"
                    : "hud.dead_air.listener.listening_hint");
            int cy = height / 2 - 40;
            g.drawCenteredString(mc.font, titleText, width / 2, cy, alpha | 0xB070FF);
            g.drawCenteredString(mc.font, hintText, width / 2, cy + 12,
                    safe ? 0xC08900AA : 0xC0FFAA88);
        }
    }

    private ListenerClientEffects() {}

    /** Looping background drone played while the Listener is active. */
    private static final class DroneSound extends AbstractTickableSoundInstance {
        DroneSound() {
            // A relative sound with no attenuation plays at a constant volume wherever the player
            // stands.
            super(DeadAirSounds.LISTENER_DRONE.get(), SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
            this.looping = true;
            this.delay = 0;
            this.volume = 0.7F;
            this.relative = true;
            this.attenuation = SoundInstance.Attenuation.NONE;
        }

        @Override
        public void tick() {
            // Stopping here lets onClientTick start a fresh instance on the next activation.
            if (!active) this.stop();
        }
    }

    /** Looping fade pulse played while the Listener is active; stops once it is not. */
    private static final class FadePulseSound extends AbstractTickableSoundInstance {
        FadePulseSound() {
            super(DeadAirSounds.LISTENER_FADE_PULSE.get(), SoundSource.AMBIENT,
                    SoundInstance.createUnseededRandom());
            this.looping = true;
            this.delay = 0;
            this.volume = 0.35F;
            this.relative = true;
            this.attenuation = SoundInstance.Attenuation.NONE;
        }

        @Override
        public void tick() {
            if (!active) this.stop();
        }
    }
}
