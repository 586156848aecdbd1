/*
 * Points GeckoLib at the dimensional relay's model, texture and animation files in the dead_air
 * namespace. The three locations are built once as constants and returned for any animatable
 * passed in.
 */
package uk.co.pririlix.dead_air.client;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import uk.co.pririlix.dead_air.item.DimensionalRelayItem;

public class DimensionalRelayItemModel extends GeoModel<DimensionalRelayItem> {

    /**
     * Paths are relative to the dead_air assets root; the texture is the _3d variant.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("dead_air", "geo/item/dimensional_relay.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("dead_air", "textures/item/dimensional_relay_3d.png");
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("dead_air", "animations/item/dimensional_relay.animation.json");

    @Override
    public ResourceLocation getModelResource(DimensionalRelayItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DimensionalRelayItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DimensionalRelayItem animatable) {
        return ANIMATIONS;
    }
}
