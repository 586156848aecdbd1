// Stand-in for GeckoLib's GeoRenderProvider: supplies the custom item renderer of a GeoItem.
package software.bernie.geckolib.animatable.client;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface GeoRenderProvider {
    @Nullable
    default BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
        return null;
    }
}
