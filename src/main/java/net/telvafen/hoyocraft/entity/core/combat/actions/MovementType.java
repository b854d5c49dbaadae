package net.telvafen.hoyocraft.entity.core.combat.actions;

/**
 * Movement types for a segment of a combat action.
 */
public enum MovementType {
    NONE,
    NAVIGATE_TO_TARGET,     // Basic movement towards the target
    LEAP_TOWARDS_TARGET,    // A single impulsive leap
    FIXED_DIRECTION_VELOCITY, // Apply a fixed velocity vector
    /**
     * CombatAction's nested enum of this name rewrites velocity every active tick.
     */
    CONTINUOUS_DIRECTED_VELOCITY
}
