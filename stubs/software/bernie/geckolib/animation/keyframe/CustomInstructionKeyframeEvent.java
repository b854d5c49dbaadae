// Stand-in for GeckoLib's custom-instruction keyframe event: handed to a controller's instruction handler.
package software.bernie.geckolib.animation.keyframe;

public record CustomInstructionKeyframeEvent<T>(T animatable, Data keyframeData) {
    public record Data(double startTick, String instructions) {
        public String getInstructions() { return instructions; }
    }

    public Data getKeyframeData() { return keyframeData; }
    public T getAnimatable() { return animatable; }
}
