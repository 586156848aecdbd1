// Stand-in for Minecraft's EntityModelSet: bakes model layers into (empty) model parts.
package net.minecraft.client.model.geom;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation location) {
        return new ModelPart(location.toString());
    }
}
