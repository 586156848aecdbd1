// Stand-in for GeckoLib's AutoGlowingGeoLayer: the emissive pass using the "<texture>_glowmask.png" texture; draws nothing.
package software.bernie.geckolib.renderer.layer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Builds the glowmask texture path but returns a plain translucent render type, unlike GeckoLib's
 * emissive one.
 */
public class AutoGlowingGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    public AutoGlowingGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    protected RenderType getRenderType(T animatable) {
        ResourceLocation texture = renderer.getTextureLocation(animatable);
        String path = texture.getPath().endsWith(".png")
                ? texture.getPath().substring(0, texture.getPath().length() - 4) + "_glowmask.png"
                : texture.getPath() + "_glowmask";
        return RenderType.entityTranslucent(ResourceLocation.fromNamespaceAndPath(texture.getNamespace(), path));
    }
}
