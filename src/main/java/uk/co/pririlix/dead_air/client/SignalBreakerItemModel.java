/*
 * Points GeckoLib at fixed dead_air model, texture and animation files for the signal breaker,
 * returning the same three locations whatever item instance is passed in.
 */
package uk.co.pririlix.dead_air.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import uk.co.pririlix.dead_air.item.SignalBreakerItem;

public class SignalBreakerItemModel extends GeoModel<SignalBreakerItem> {

    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("dead_air", "geo/item/signal_breaker.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("dead_air", "textures/item/signal_breaker_3d.png");
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("dead_air", "animations/item/signal_breaker.animation.json");

    @Override
    public ResourceLocation getModelResource(SignalBreakerItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SignalBreakerItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SignalBreakerItem animatable) {
        return ANIMATIONS;
    }

    /**
     * A solid entity type is used for the model as a whole; the signal breaker renderer swaps in a
     * translucent type only for its blade bones, so every other bone draws opaque.
     */
    @Override
    public RenderType getRenderType(SignalBreakerItem animatable, ResourceLocation texture) {
        return RenderType.entitySolid(texture);
    }
}
