// Stand-in for Minecraft's EntityRendererProvider: builds an entity renderer from a context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /**
     * Holds only a model set, an in-hand item renderer and a block-entity dispatcher; Minecraft's
     * Context also carries the entity and item renderers, resource manager and font.
     */
    class Context {
        private final EntityModelSet modelSet;
        private final ItemInHandRenderer itemInHandRenderer;
        private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;

        public Context(EntityModelSet modelSet, ItemInHandRenderer itemInHandRenderer,
                BlockEntityRenderDispatcher blockEntityRenderDispatcher) {
            this.modelSet = modelSet;
            this.itemInHandRenderer = itemInHandRenderer;
            this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
        }

        public ModelPart bakeLayer(ModelLayerLocation location) {
            return modelSet.bakeLayer(location);
        }

        public EntityModelSet getModelSet() {
            return modelSet;
        }

        public ItemInHandRenderer getItemInHandRenderer() {
            return itemInHandRenderer;
        }

        public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
            return blockEntityRenderDispatcher;
        }
    }
}
