// Stand-in for Minecraft's LivingEntityRenderer: a model renderer with layers; rendering poses and runs the layers, drawing nothing.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        float bob = entity.tickCount + partialTick;
        setupRotations(entity, poseStack, bob, entity.yBodyRot, partialTick, 1.0F);
        // Limb swing, swing amount and head yaw are always 0 here and the model is never drawn;
        // Minecraft's renderer derives them from the entity's movement and renders the model.
        model.setupAnim(entity, 0.0F, 0.0F, bob, 0.0F, entity.getXRot());
        for (RenderLayer<T, M> layer : layers) {
            layer.render(poseStack, bufferSource, packedLight, entity, 0.0F, 0.0F, partialTick, bob, 0.0F, entity.getXRot());
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    protected void setupRotations(T entity, PoseStack poseStack, float bob, float yBodyRot, float partialTick, float scale) {
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yBodyRot));
    }
}
