/*
 * Immutable description of one ambient behavior that AmbientBehaviorGoal picks from the entity's
 * list: its name and animation, its length in ticks, the hostile-scan range, and its scheduled
 * sounds and particles.
 */
package net.telvafen.hoyocraft.entity.ai.goal.ambient;

import java.util.List;

public record AmbientBehaviorParameters(
        String behaviorNameForLogging,
        String animationName,
        int totalBehaviorDurationTicks,
        float awarenessRangeBlocks, // 气息感知范围 (如果大于0则启用)
        List<TimedLoopingSoundConfig> timedLoopingSounds,
        List<TimedLoopingParticleConfig> timedLoopingParticles
) {
    /**
     * The shorter forms fill the missing lists with empty immutable lists, so the goal's loops
     * simply run zero times.
     */
    public AmbientBehaviorParameters(String behaviorNameForLogging, String animationName, int totalBehaviorDurationTicks, float awarenessRangeBlocks) {
        this(behaviorNameForLogging, animationName, totalBehaviorDurationTicks, awarenessRangeBlocks, List.of(), List.of());
    }
    public AmbientBehaviorParameters(String behaviorNameForLogging, String animationName, int totalBehaviorDurationTicks, float awarenessRangeBlocks, List<TimedLoopingSoundConfig> timedLoopingSounds) {
        this(behaviorNameForLogging, animationName, totalBehaviorDurationTicks, awarenessRangeBlocks, timedLoopingSounds, List.of());
    }
}
