// Stand-in for GeckoLib's GeoModel: names an animatable's model, texture and animation files and runs its controllers.
package software.bernie.geckolib.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }

    /** One animation pass over the animatable's controllers (done each time it is rendered). */
    public void handleAnimations(T animatable, AnimationState<T> state) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(0L);
        manager.process(state);
    }
}
