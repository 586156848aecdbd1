/*
 * Builds GeckoLib item renderers on the client. Each public static getter takes no arguments and
 * returns a new renderer instance. The radio uses a stock GeoItemRenderer over its model, and the
 * other items use their own renderer classes. A renderer that draws nothing is built from the
 * game's block entity dispatcher and entity models.
 */
package uk.co.pririlix.dead_air.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeoItem BEWLRs, looked up by getter name from {@code item.ClientGeoRenderers} so the item
 * classes never name a client class.
 */
public final class ClientItemRenderers {

    private ClientItemRenderers() {}

    /** Draws nothing; the fallback when a renderer cannot be built. */
    public static BlockEntityWithoutLevelRenderer getNoopRenderer() {
        // Minecraft.getInstance() only exists on the client, so these getters must only be called
        // there.
        Minecraft mc = Minecraft.getInstance();
        return new BlockEntityWithoutLevelRenderer(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels()) {
            @Override
            public void renderByItem(ItemStack stack, ItemDisplayContext displayContext,
                                     PoseStack poseStack, MultiBufferSource buffer,
                                     int packedLight, int packedOverlay) {}
        };
    }

    public static BlockEntityWithoutLevelRenderer getSignalBreakerRenderer() {
        return new SignalBreakerItemRenderer();
    }

    public static BlockEntityWithoutLevelRenderer getRadioRenderer() {
        // A stock GeckoLib renderer is enough here; RadioItemModel supplies the files.
        return new GeoItemRenderer<>(new RadioItemModel());
    }

    public static BlockEntityWithoutLevelRenderer getResonantChordRenderer() {
        return new ResonantChordItemRenderer();
    }

    public static BlockEntityWithoutLevelRenderer getDimensionalRelayRenderer() {
        return new DimensionalRelayItemRenderer();
    }
}
