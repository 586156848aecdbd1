// Stand-in for GeckoLib's GeoEntity: an animatable entity; triggering an animation marks it on the entity's instance cache.
package software.bernie.geckolib.animatable;

import javax.annotation.Nullable;

public interface GeoEntity extends GeoAnimatable {
    default void triggerAnim(@Nullable String controllerName, String animName) {
        getAnimatableInstanceCache().triggerAnim(controllerName, animName);
    }
}
