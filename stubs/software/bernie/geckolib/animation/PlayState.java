// Stand-in for GeckoLib's PlayState: what a controller's state predicate returns.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE, STOP
}
