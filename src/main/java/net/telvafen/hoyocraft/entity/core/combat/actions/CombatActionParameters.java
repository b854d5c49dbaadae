package net.telvafen.hoyocraft.entity.core.combat.actions;

import java.util.List;

/**
 * Data record defining all parameters for a CombatAction.
 */
public record CombatActionParameters(
        String actionNameForLogging,
        String animationName,
        int totalActionDurationTicks,
        List<MovementSegmentConfig> movementSegments,
        List<DamageEventConfig> damageEvents,
        boolean continuouslyFaceTarget
) {}
