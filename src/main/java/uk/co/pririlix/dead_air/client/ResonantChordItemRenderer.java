package uk.co.pririlix.dead_air.client;

import software.bernie.geckolib.renderer.GeoItemRenderer;

import uk.co.pririlix.dead_air.item.ResonantChordItem;

/** Plain GeoItemRenderer for the resonant chord item, using standard GeckoLib bone rendering. */
public class ResonantChordItemRenderer extends GeoItemRenderer<ResonantChordItem> {

    public ResonantChordItemRenderer() {
        // Each renderer builds and owns its own model instance.
        super(new ResonantChordItemModel());
    }
}
