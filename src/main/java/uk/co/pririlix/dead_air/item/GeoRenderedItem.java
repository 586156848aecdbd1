/*
 * Base for GeckoLib-drawn items. It holds the animatable instance cache GeckoLib asks for, and
 * hands GeckoLib a render provider. On first request, the provider passes the stored getter name
 * to ClientGeoRenderers.load, then keeps returning the same renderer. No animation controllers are
 * registered.
 */
package uk.co.pririlix.dead_air.item;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** An item drawn by GeckoLib, with the renderer {@link ClientGeoRenderers} loads by its getter name. */
abstract class GeoRenderedItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The name of a static renderer getter, such as getRadioRenderer, supplied by the subclass
     * constructor.
     */
    private final String rendererGetter;

    GeoRenderedItem(Properties properties, String rendererGetter) {
        super(properties);
        this.rendererGetter = rendererGetter;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Built on first request rather than in the constructor, so no renderer exists
                // until GeckoLib asks for one; later calls reuse it.
                if (renderer == null) renderer = ClientGeoRenderers.load(rendererGetter);
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
