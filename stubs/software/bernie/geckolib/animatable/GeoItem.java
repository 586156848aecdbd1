// Stand-in for GeckoLib's GeoItem: an animatable item whose renderer is handed out through a GeoRenderProvider.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
    /** Marks the animatable as synced between server and client; one process here, so nothing to do. */
    static void registerSyncedAnimatable(GeoAnimatable animatable) {
    }

    /** Called once at client setup for every registered GeoItem; the item hands over its render provider. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
