/*
 * GeckoLib item renderer that draws DimensionalRelayItem with a DimensionalRelayItemModel.
 */
package uk.co.pririlix.dead_air.client;

import software.bernie.geckolib.renderer.GeoItemRenderer;

import uk.co.pririlix.dead_air.item.DimensionalRelayItem;

public class DimensionalRelayItemRenderer extends GeoItemRenderer<DimensionalRelayItem> {
    public DimensionalRelayItemRenderer() {
        super(new DimensionalRelayItemModel());
    }
}
