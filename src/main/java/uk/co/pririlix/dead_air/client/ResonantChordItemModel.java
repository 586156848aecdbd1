/*
 * Supplies GeckoLib with the resonant chord's geometry, texture and animation locations in the
 * dead_air namespace. The three constants are shared by every call, whatever animatable is passed
 * in.
 */
package uk.co.pririlix.dead_air.client;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import uk.co.pririlix.dead_air.item.ResonantChordItem;

public class ResonantChordItemModel extends GeoModel<ResonantChordItem> {

    /**
     * The texture used is the _3d variant, separate from any flat item icon.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("dead_air", "geo/item/resonant_chord.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("dead_air", "textures/item/resonant_chord_3d.png");
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("dead_air", "animations/item/resonant_chord.animation.json");

    @Override
    public ResourceLocation getModelResource(ResonantChordItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ResonantChordItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ResonantChordItem animatable) {
        return ANIMATIONS;
    }
}
