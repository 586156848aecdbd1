// Stand-in for GeckoLib's GeoRenderer: the shared renderer contract (model, render type, colour, bone recursion); nothing is drawn.
package software.bernie.geckolib.renderer;

import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.Color;

/**
 * Gives the renderers their shared model, texture and render-type lookups.
 */
public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    @Nullable
    T getAnimatable();

    List<GeoRenderLayer<T>> getRenderLayers();

    default ResourceLocation getTextureLocation(T animatable) {
        return getGeoModel().getTextureResource(animatable);
    }

    default RenderType getRenderType(T animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource,
            float partialTick) {
        return getGeoModel().getRenderType(animatable, texture);
    }

    default Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    /** Renders a bone and then its children. */
    default void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int colour) {
        // Only recurses through the bones; unlike GeckoLib, it applies no bone transforms and
        // draws no cubes.
        poseStack.pushPose();
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, colour);
        }
        poseStack.popPose();
    }
}
