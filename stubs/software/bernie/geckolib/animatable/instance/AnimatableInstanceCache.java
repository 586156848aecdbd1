// Stand-in for GeckoLib's AnimatableInstanceCache: holds an animatable's controllers (registered on first use) and the last triggered animation.
package software.bernie.geckolib.animatable.instance;

import javax.annotation.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;

public class AnimatableInstanceCache {
    protected final GeoAnimatable animatable;
    private AnimatableManager<?> manager;
    @Nullable
    private String lastTriggered;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /** The manager (one per animatable here); the animatable registers its controllers the first time. */
    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        if (manager == null) {
            manager = new AnimatableManager<>(animatable);
        }
        return (AnimatableManager<T>) manager;
    }

    public AnimatableManager<?> getManager() {
        return getManagerForId(0L);
    }

    /** Starts a triggerable animation; with no controller name every controller is tried. Unknown ones are ignored. */
    public void triggerAnim(@Nullable String controllerName, String animName) {
        for (AnimationController<?> controller : getManager().getAnimationControllers().values()) {
            if ((controllerName == null || controllerName.equals(controller.getName()))
                    && controller.tryTriggerAnimation(animName)) {
                lastTriggered = controller.getName() + "/" + animName;
                return;
            }
        }
    }

    /** Stand-in helper: "controller/animation" of the last animation triggered, or null. */
    @Nullable
    public String getLastTriggeredAnim() {
        return lastTriggered;
    }
}
