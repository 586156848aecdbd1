/*
 * Keeps the active hunt target from sync packets and turns it into bearing, distance and audio
 * cues for the local player. apply() sets or clears the target and may play a one-time voice line
 * per site key. The query methods recompute bearing and distance from the player's current
 * position each time they are called. clientTick() plays pings whose rate, volume and pitch depend
 * on facing and distance, timed by the shared nextBeepMs.
 */
package uk.co.pririlix.dead_air.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import uk.co.pririlix.dead_air.net.EbHuntSyncPacket;

/** Client-side EB hunt state: target bearing, distance and facing beeps. */
public final class EbHuntClient {

    private static boolean active;
    private static int targetX;
    private static int targetZ;
    private static String siteKind = "";
    private static String siteKey = "";
    /**
     * Wall-clock time before which clientTick plays no ping. playVo sets it 3.5 s ahead.
     */
    private static long nextBeepMs;
    /**
     * Survives an inactive sync, so a site that is re-sent does not replay its voice line. Only
     * clear() resets it.
     */
    private static String lastVoKey = "";

    private EbHuntClient() {}

    public static void apply(EbHuntSyncPacket msg) {
        // An inactive packet leaves the old target coordinates and lastVoKey in place.
        if (!msg.active) {
            active = false;
            siteKey = "";
            siteKind = "";
            nextBeepMs = 0L;
            return;
        }
        active = true;
        targetX = msg.targetX;
        targetZ = msg.targetZ;
        siteKind = msg.siteKind;
        siteKey = msg.siteKey;
        if (msg.playVo && !siteKey.equals(lastVoKey)) {
            playVo();
        }
    }

    private static void playVo() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        lastVoKey = siteKey;
        // An empty site kind falls back to the "signal" voice message key.
        String key = "message.dead_air.hunt.vo." + (siteKind.isEmpty() ? "signal" : siteKind);
        mc.player.sendSystemMessage(Component.translatable(key).withStyle(ChatFormatting.AQUA, ChatFormatting.ITALIC));
        mc.player.playNotifySound(DeadAirSounds.BROADCAST_VOICE.get(), SoundSource.RECORDS, 0.75f, 1.0f);
        nextBeepMs = System.currentTimeMillis() + 3500L;
    }

    public static boolean isActive() {
        return active;
    }

    public static void clear() {
        active = false;
        siteKey = "";
        siteKind = "";
        lastVoKey = "";
        nextBeepMs = 0L;
    }

    /** Degrees: 0 = straight ahead, ±180 = behind. */
    public static float relativeBearingDegrees() {
        if (!active) {
            return 0f;
        }
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) {
            return 0f;
        }
        // The +0.5 aims at the centre of the target block.
        double dx = targetX + 0.5 - player.getX();
        double dz = targetZ + 0.5 - player.getZ();
        // atan2(dz, dx) measures the angle from +X. Subtracting 90 converts it to yaw, where 0
        // faces +Z. A target due +Z gives 90 − 90 = 0. Subtracting the player's yaw and wrapping
        // keeps the result between -180 and 180.
        float bearing = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90f;
        return Mth.wrapDegrees(bearing - player.getYRot());
    }

    public static int distanceMeters() {
        if (!active) {
            return 0;
        }
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) {
            return 0;
        }
        double dx = targetX + 0.5 - player.getX();
        double dz = targetZ + 0.5 - player.getZ();
        // Horizontal distance only, truncated to whole blocks.
        return (int) Math.sqrt(dx * dx + dz * dz);
    }

    public static boolean facingTarget() {
        // Facing means within 25 degrees on either side.
        return Math.abs(relativeBearingDegrees()) < 25f;
    }

    /** Key built from the bearing bucket, distance and facing state; "off" when no hunt is active. */
    public static String lcdFingerprint() {
        if (!active) {
            return "off";
        }
        // Bearing is rounded to 5-degree steps so small head turns do not change the key. For
        // example, -12.4 / 5 = -2.48, which rounds to -2 and gives -10.
        int bearingBucket = Math.round(relativeBearingDegrees() / 5f) * 5;
        return bearingBucket + "|" + distanceMeters() + "|" + (facingTarget() ? 1 : 0);
    }

    /** Client tick — facing-pulse beeps while hunt active. */
    public static void clientTick() {
        if (!active) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now < nextBeepMs) {
            return;
        }
        float diff = Math.abs(relativeBearingDegrees());
        // The narrower the angle, the faster the pings. Within 48 blocks the interval drops by a
        // further 120 ms, but never below 180 ms. For example, diff 40 at 30 blocks gives 550 −
        // 120 = 430 ms, and diff 10 at 30 blocks gives max(180, 160) = 180 ms.
        long interval = diff < 25f ? 280L : diff < 60f ? 550L : diff < 110f ? 900L : 1400L;
        int dist = distanceMeters();
        if (dist < 48) {
            interval = Math.max(180L, interval - 120L);
        }
        nextBeepMs = now + interval;
        // Pings are louder within 60 degrees and higher-pitched within 25 degrees.
        float vol = diff < 60f ? 0.22f : 0.12f;
        float pitch = diff < 25f ? 1.15f : 0.95f;
        if (mc.getSoundManager() != null) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    DeadAirSounds.RELAY_PING.get(), pitch, vol));
        }
    }
}
