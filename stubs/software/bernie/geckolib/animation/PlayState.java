// Stand-in for GeckoLib's PlayState: whether a controller keeps playing its animation.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
