// Stand-in for GeckoLib's AnimatableManager: the controllers an animatable registered, by name.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        for (AnimationController<? extends GeoAnimatable> controller : registrar.controllers()) {
            controllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(controllers);
    }

    /** Runs every controller once for this state. */
    public void process(AnimationState<T> state) {
        for (AnimationController<T> controller : controllers.values()) {
            controller.process(state);
        }
    }

    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?>... added) {
            Collections.addAll(controllers, added);
            return this;
        }

        public ControllerRegistrar add(AnimationController<?> controller) {
            controllers.add(controller);
            return this;
        }
    }
}
