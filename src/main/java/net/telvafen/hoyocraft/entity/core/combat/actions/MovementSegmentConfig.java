package net.telvafen.hoyocraft.entity.core.combat.actions;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/**
 * Configuration for a movement segment within an action.
 * Allows for complex movements like dashes with different phases or leaps.
 */
public record MovementSegmentConfig(
        int startTimeTicks,
        int durationTicks,
        MovementType type,
        float speed,
        boolean stopAtTarget,
        float leapVerticalStrength, // For LEAP_TOWARDS_TARGET
        float leapHorizontalMultiplier, // For LEAP_TOWARDS_TARGET, speed * this * forward_vector
        @Nullable Vec3 fixedVelocity, // For FIXED_DIRECTION_VELOCITY
        boolean ignoreGravity
) {
    /** 默认不忽略重力 */
    public MovementSegmentConfig(int startTimeTicks, int durationTicks, MovementType type, float speed, boolean stopAtTarget, float leapVerticalStrength, float leapHorizontalMultiplier, @Nullable Vec3 fixedVelocity) {
        // Defaults ignoreGravity to false. This record has no trackTargetDirection component,
        // unlike the one nested in CombatAction.
        this(startTimeTicks, durationTicks, type, speed, stopAtTarget, leapVerticalStrength, leapHorizontalMultiplier, fixedVelocity, false);
    }
}
