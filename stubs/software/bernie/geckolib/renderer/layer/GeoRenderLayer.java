// Stand-in for GeckoLib's GeoRenderLayer: an extra render pass over a GeckoLib renderer; draws nothing.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    protected final GeoRenderer<T> renderer;

    public GeoRenderLayer(GeoRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public GeoRenderer<T> getRenderer() {
        return renderer;
    }

    public GeoModel<T> getGeoModel() {
        return renderer.getGeoModel();
    }

    public void render(PoseStack poseStack, T animatable, RenderType renderType, MultiBufferSource bufferSource,
            float partialTick, int packedLight, int packedOverlay) {
    }
}
