// Stand-in for GeckoLib's Animation: a named animation with its length in ticks and loop type.
package software.bernie.geckolib.animation;

public record Animation(String name, double length, LoopType loopType) {
    public enum LoopType { PLAY_ONCE, LOOP }
}
