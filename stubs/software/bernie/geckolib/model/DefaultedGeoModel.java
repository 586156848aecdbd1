// Stand-in for GeckoLib's DefaultedGeoModel: a model whose files follow the geo/, textures/ and animations/ layout for one asset path.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation modelPath;
    private final ResourceLocation texturePath;
    private final ResourceLocation animationsPath;

    protected DefaultedGeoModel(ResourceLocation assetSubpath) {
        String ns = assetSubpath.getNamespace();
        String path = assetSubpath.getPath();
        String sub = subtype();
        this.modelPath = ResourceLocation.fromNamespaceAndPath(ns, "geo/" + sub + "/" + path + ".geo.json");
        this.texturePath = ResourceLocation.fromNamespaceAndPath(ns, "textures/" + sub + "/" + path + ".png");
        this.animationsPath = ResourceLocation.fromNamespaceAndPath(ns, "animations/" + sub + "/" + path + ".animation.json");
    }

    protected abstract String subtype();

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return modelPath;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return texturePath;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return animationsPath;
    }
}
