/*
 * Subclasses the vanilla held-item layer without overriding any rendering method, so all item
 * placement and drawing behaviour is inherited unchanged from ItemInHandLayer.
 */
package uk.co.pririlix.dead_air.client;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.LivingEntity;

/** Survivor held-item layer: draws the main-hand and off-hand items through the {@link ItemInHandRenderer}. */
public final class SurvivorGunLodHandLayer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel>
        extends ItemInHandLayer<T, M> {

    /**
     * The M bound requires an ArmedModel, which the inherited rendering relies on to position
     * items at the model's arms.
     */
    public SurvivorGunLodHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
        // Both arguments go straight to the superclass; this layer keeps no state of its own.
        super(renderer, itemInHandRenderer);
    }
}
