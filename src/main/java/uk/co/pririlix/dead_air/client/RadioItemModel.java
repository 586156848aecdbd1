/*
 * Supplies GeckoLib with the model, texture and animation locations for a radio item by asking the
 * item instance itself, so each RadioItem can name its own assets and this model holds no paths.
 */
package uk.co.pririlix.dead_air.client;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import uk.co.pririlix.dead_air.item.RadioItem;

/** GeckoLib model for {@link uk.co.pririlix.dead_air.item.RadioItem} — uses the
 *  item's own asset paths. */
public class RadioItemModel extends GeoModel<RadioItem> {

    @Override
    public ResourceLocation getModelResource(RadioItem animatable) {
        return animatable.getGeoModelResource();
    }

    @Override
    public ResourceLocation getTextureResource(RadioItem animatable) {
        return animatable.getGeoTextureResource();
    }

    @Override
    public ResourceLocation getAnimationResource(RadioItem animatable) {
        return animatable.getGeoAnimationResource();
    }
}
