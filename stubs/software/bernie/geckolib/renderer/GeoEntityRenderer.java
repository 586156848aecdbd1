// Stand-in for GeckoLib's GeoEntityRenderer: an entity renderer driven by a GeoModel; rendering runs the animation controllers and layers, drawing nothing.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Runs the model's animation handling, each render layer and then the base entity render, but
 * draws no model bones, unlike GeckoLib. The colour from getRenderColor is discarded, and layers
 * always get packed overlay 0.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    @Nullable
    protected T animatable;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return Collections.unmodifiableList(renderLayers);
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    @Nullable
    public T getAnimatable() {
        return animatable;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        this.animatable = entity;
        Vec3 motion = entity.getDeltaMovement();
        boolean moving = motion.x * motion.x + motion.z * motion.z > 1.0E-6;
        model.handleAnimations(entity, new AnimationState<>(entity, 0.0F, moving ? 1.0F : 0.0F, partialTick, moving));
        RenderType renderType = getRenderType(entity, getTextureLocation(entity), bufferSource, partialTick);
        getRenderColor(entity, partialTick, packedLight);
        poseStack.pushPose();
        for (GeoRenderLayer<T> layer : renderLayers) {
            layer.render(poseStack, entity, renderType, bufferSource, partialTick, packedLight, 0);
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
