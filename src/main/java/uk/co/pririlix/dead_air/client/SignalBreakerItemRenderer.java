/*
 * Renders the signal breaker through GeckoLib, but draws each bone named with a frag_ prefix, or
 * named core_glow, through a translucent render type with a slowly pulsing alpha. The pulse is
 * driven by the level's game time.
 */
package uk.co.pririlix.dead_air.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoItemRenderer;

import uk.co.pririlix.dead_air.item.SignalBreakerItem;

public class SignalBreakerItemRenderer extends GeoItemRenderer<SignalBreakerItem> {

    private static final float PULSE_SPEED = 0.045F;
    private static final float ALPHA_MIN = 0.38F;
    private static final float ALPHA_MAX = 0.92F;

    public SignalBreakerItemRenderer() {
        super(new SignalBreakerItemModel());
    }

    @Override
    public void renderRecursively(PoseStack poseStack, SignalBreakerItem animatable, GeoBone bone, RenderType renderType,
                                  MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, int colour) {
        if (isBladeBone(bone.getName())) {
            RenderType translucent = RenderType.entityTranslucent(getGeoModel().getTextureResource(animatable));
            VertexConsumer bladeBuffer = bufferSource.getBuffer(translucent);
            // Alpha is clamped to 0..255 and replaces only the top byte of the incoming colour,
            // keeping its RGB; for example a pulse of 0.38 gives 96 (0x60).
            int a = Mth.clamp((int) (pulseAlpha(partialTick) * 255F), 0, 255);
            int pulsed = (colour & 0x00FFFFFF) | (a << 24);
            super.renderRecursively(poseStack, animatable, bone, translucent, bufferSource, bladeBuffer,
                    isReRender, partialTick, packedLight, packedOverlay, pulsed);
            // Returning here keeps the blade bone from also being drawn through the default solid
            // path below.
            return;
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, colour);
    }

    private static boolean isBladeBone(String name) {
        return name != null && (name.startsWith("frag_") || "core_glow".equals(name));
    }

    private static float pulseAlpha(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level the clock falls back to zero plus partialTick, giving a near-constant
        // alpha.
        float tick = (mc.level != null ? mc.level.getGameTime() : 0L) + partialTick;
        float t = tick * PULSE_SPEED;
        float wave = 0.5F + 0.5F * Mth.sin(t);
        // Mixes 85% of the main wave with 15% of a faster, phase-shifted one, staying within 0..1
        // so lerp maps it to 0.38..0.92; at time 0, wave = 0.425 + 0.15 * (0.5 + 0.5 * sin 1.1) ≈
        // 0.567, giving alpha ≈ 0.69.
        wave = 0.85F * wave + 0.15F * (0.5F + 0.5F * Mth.sin(t * 1.7F + 1.1F));
        return Mth.lerp(wave, ALPHA_MIN, ALPHA_MAX);
    }
}
