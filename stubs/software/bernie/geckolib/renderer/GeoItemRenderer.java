// Stand-in for GeckoLib's GeoItemRenderer: a custom item renderer driven by a GeoModel; rendering runs the item's controllers, drawing nothing.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Only animates the stack's item and looks up its render type. Unlike GeckoLib, it draws nothing
 * and uses a fixed zero partial tick. Without a Minecraft instance, the constructor passes null
 * dispatchers.
 */
public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    @Nullable
    protected T animatable;
    protected ItemStack currentItemStack = ItemStack.EMPTY;

    public GeoItemRenderer(GeoModel<T> model) {
        super(Minecraft.getInstance() != null ? Minecraft.getInstance().getBlockEntityRenderDispatcher() : null,
                Minecraft.getInstance() != null ? Minecraft.getInstance().getEntityModels() : null);
        this.model = model;
    }

    public GeoItemRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return Collections.unmodifiableList(renderLayers);
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    @Nullable
    public T getAnimatable() {
        return animatable;
    }

    public ItemStack getCurrentItemStack() {
        return currentItemStack;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        this.animatable = (T) stack.getItem();
        this.currentItemStack = stack;
        model.handleAnimations(animatable, new AnimationState<>(animatable, 0.0F, 0.0F, 0.0F, false));
        getRenderType(animatable, getTextureLocation(animatable), bufferSource, 0.0F);
    }
}
