// Stand-in for GeckoLib's AnimationController: a named controller whose handler picks the animation; triggerable animations override it when triggered.
package software.bernie.geckolib.animation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new LinkedHashMap<>();
    @Nullable
    private RawAnimation currentAnimation;
    @Nullable
    private RawAnimation triggeredAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        // This value is only stored, so no blending happens here. GeckoLib blends into a new
        // animation over this many ticks.
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public AnimationController(T animatable, AnimationStateHandler<T> handler) {
        this(animatable, "base_controller", 0, handler);
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> triggerableAnim(String animName, RawAnimation animation) {
        triggerableAnimations.put(animName, animation);
        return this;
    }

    public Map<String, RawAnimation> getTriggerableAnimations() {
        return Collections.unmodifiableMap(triggerableAnimations);
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        triggeredAnimation = animation;
        currentAnimation = animation;
        return true;
    }

    public void setAnimation(RawAnimation animation) {
        currentAnimation = animation;
    }

    @Nullable
    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    @Nullable
    public RawAnimation getTriggeredAnimation() {
        return triggeredAnimation;
    }

    public void stop() {
        triggeredAnimation = null;
        currentAnimation = null;
    }

    /** One animation pass: a triggered animation plays regardless of the handler; otherwise the handler decides. */
    public PlayState process(AnimationState<T> state) {
        // A triggered animation overrides the handler until stop(). GeckoLib clears it when it
        // finishes.
        if (triggeredAnimation != null) {
            currentAnimation = triggeredAnimation;
            return PlayState.CONTINUE;
        }
        PlayState result = stateHandler.handle(state.withController(this));
        if (result == PlayState.STOP) {
            currentAnimation = null;
        }
        return result;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
