/*
 * Resolves a renderer by reflectively calling a named static getter on a client-side class. If
 * that fails, it falls back in stages: first that class's no-op getter, then an anonymous renderer
 * that draws nothing, and finally null. A lookup or invocation failure at any stage is logged with
 * its cause instead of being thrown.
 */
package uk.co.pririlix.dead_air.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import uk.co.pririlix.dead_air.Dead_air;

/**
 * Client-only factory methods for GeoItem BEWLRs.
 *
 * <p>The lookup is done by name and reflectively invoked so this package doesn't hold a
 * static reference to the client renderer class.
 */
final class ClientGeoRenderers {

    private ClientGeoRenderers() {}

    /**
     * The getter name must be a public no-argument method; a thrown exception or a result that is
     * not a BlockEntityWithoutLevelRenderer moves on to the next stage.
     */
    static BlockEntityWithoutLevelRenderer load(String getterMethod) {
        try {
            Class<?> c = Class.forName("uk.co.pririlix.dead_air.client.ClientItemRenderers");
            // Passing null as the target only works because the getter is static; an instance
            // method would throw here and be logged.
            Object renderer = c.getMethod(getterMethod).invoke(null);
            if (renderer instanceof BlockEntityWithoutLevelRenderer bewlr) return bewlr;
        } catch (Throwable t) {
            Dead_air.LOGGER.error("Failed to create GeoItem renderer via {} \u2014 falling back to no-op", getterMethod, t);
        }
        try {
            Class<?> c = Class.forName("uk.co.pririlix.dead_air.client.ClientItemRenderers");
            Object noop = c.getMethod("getNoopRenderer").invoke(null);
            if (noop instanceof BlockEntityWithoutLevelRenderer bewlr) return bewlr;
        } catch (Throwable t) {
            Dead_air.LOGGER.error("Failed to load no-op GeoItem renderer", t);
        }
        // Last-resort empty renderer, constructed directly without going through
        // ClientItemRenderers.
        try {
            // Needs the client singleton for its block entity dispatcher and entity models, so
            // this stage is guarded too.
            Minecraft mc = Minecraft.getInstance();
            return new BlockEntityWithoutLevelRenderer(
                    mc.getBlockEntityRenderDispatcher(),
                    mc.getEntityModels()) {
                @Override
                public void renderByItem(ItemStack stack, ItemDisplayContext displayContext,
                                         PoseStack poseStack, MultiBufferSource buffer,
                                         int packedLight, int packedOverlay) {}
            };
        } catch (Throwable t) {
            Dead_air.LOGGER.error("Failed to construct emergency no-op GeoItem renderer", t);
            // Callers must handle null, which is returned only when all three stages fail.
            return null;
        }
    }
}
