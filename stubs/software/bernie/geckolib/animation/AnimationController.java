// Stand-in for GeckoLib's AnimationController: runs its state predicate and steps the chosen animation on the animatable's clock.
package software.bernie.geckolib.animation;

import java.util.function.Function;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.keyframe.CustomInstructionKeyframeEvent;

public class AnimationController<T extends GeoAnimatable> {
    public enum State { RUNNING, TRANSITIONING, PAUSED, STOPPED }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    @FunctionalInterface
    public interface CustomKeyframeHandler<A extends GeoAnimatable> {
        void handle(CustomInstructionKeyframeEvent<A> event);
    }

    public record QueuedAnimation(Animation animation, Animation.LoopType loopType) {}

    /** No animation files are read, so every animation stage lasts one second. */
    public static final double ANIMATION_LENGTH_TICKS = 20;

    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    private int transitionLength;
    private double animationSpeed = 1;
    private Function<T, Double> animationSpeedHandler;
    private CustomKeyframeHandler<T> customKeyframeHandler;

    private State animationState = State.STOPPED;
    private RawAnimation currentRawAnimation;
    private boolean needsAnimationReload;
    private boolean justStarted;
    private boolean finished;
    private int stageIndex;
    private double stageTime;
    private double transitionLeft;
    private double lastTick = Double.NaN;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = stateHandler;
    }

    public String getName() { return name; }

    public State getAnimationState() { return animationState; }

    public AnimationController<T> transitionLength(int ticks) {
        this.transitionLength = ticks;
        return this;
    }

    public void setAnimationSpeed(double speed) { this.animationSpeed = speed; }

    public double getAnimationSpeed() {
        return animationSpeedHandler != null ? animationSpeedHandler.apply(animatable) : animationSpeed;
    }

    public AnimationController<T> setAnimationSpeedHandler(Function<T, Double> handler) {
        this.animationSpeedHandler = handler;
        return this;
    }

    /** Kept for the controller's owner; no animation files are read, so no instruction keyframe ever fires it. */
    public AnimationController<T> setCustomInstructionKeyframeHandler(CustomKeyframeHandler<T> handler) {
        this.customKeyframeHandler = handler;
        return this;
    }

    /** A different animation (or any after forceAnimationReset) starts from its first stage; the same one keeps playing. */
    public void setAnimation(RawAnimation rawAnimation) {
        if (rawAnimation == null || rawAnimation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (needsAnimationReload || !rawAnimation.equals(currentRawAnimation)) {
            currentRawAnimation = rawAnimation;
            needsAnimationReload = false;
            restart();
        }
    }

    public void forceAnimationReset() { needsAnimationReload = true; }

    public void stop() {
        animationState = State.STOPPED;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    /** The stage now playing, or null when no animation was set. */
    public QueuedAnimation getCurrentAnimation() {
        RawAnimation raw = currentRawAnimation;
        if (raw == null) return null;
        RawAnimation.Stage stage = raw.getAnimationStages().get(stageIndex);
        return new QueuedAnimation(new Animation(stage.animationName(), ANIMATION_LENGTH_TICKS, stage.loopType()), stage.loopType());
    }

    private void restart() {
        stageIndex = 0;
        stageTime = 0;
        finished = false;
        justStarted = true;
        transitionLeft = transitionLength;
        animationState = transitionLength > 0 ? State.TRANSITIONING : State.RUNNING;
    }

    /** One evaluation at animation clock {@code tick}: the predicate picks the animation, then time advances. */
    public void process(AnimationState<T> state, double tick) {
        double delta = Double.isNaN(lastTick) ? 0 : Math.max(0, tick - lastTick);
        lastTick = tick;
        state.withController(this);
        if (stateHandler.handle(state) == PlayState.STOP) {
            animationState = State.STOPPED;
            return;
        }
        RawAnimation raw = currentRawAnimation;
        if (raw == null) {
            animationState = State.STOPPED;
            return;
        }
        if (finished) return;
        if (animationState == State.STOPPED) animationState = transitionLeft > 0 ? State.TRANSITIONING : State.RUNNING;
        if (justStarted) {
            justStarted = false;
            return;
        }
        // The transition is only a countdown here; GeckoLib blends the bones from their previous
        // pose over these ticks.
        if (transitionLeft > 0) {
            transitionLeft -= delta;
            if (transitionLeft > 0) return;
            delta = -transitionLeft;
            animationState = State.RUNNING;
        }
        stageTime += delta * getAnimationSpeed();
        while (stageTime >= ANIMATION_LENGTH_TICKS) {
            // Only LOOP and PLAY_ONCE exist here; GeckoLib also has HOLD_ON_LAST_FRAME, which
            // keeps the last pose.
            Animation.LoopType loop = raw.getAnimationStages().get(stageIndex).loopType();
            if (loop == Animation.LoopType.LOOP) {
                stageTime %= ANIMATION_LENGTH_TICKS;
            } else if (stageIndex + 1 < raw.getAnimationStages().size()) {
                stageTime -= ANIMATION_LENGTH_TICKS;
                stageIndex++;
            } else {
                stageTime = ANIMATION_LENGTH_TICKS;
                finished = true;
                animationState = State.STOPPED;
                return;
            }
        }
    }
}
