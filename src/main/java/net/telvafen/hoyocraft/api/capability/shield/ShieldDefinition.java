/*
 * Immutable description of a shield type: an id, a display color, a behaviour mode, a defense
 * value and per-damage-type multipliers.
 */
package net.telvafen.hoyocraft.api.capability.shield;

import java.util.Map;

import net.telvafen.hoyocraft.api.damage.HoyoDamageType;

public record ShieldDefinition(
        String id,
        int color,
        ShieldBehavior behaviorMode,
        float defenseValue,
        Map<HoyoDamageType, Float> damageMultipliers
) {
    public enum ShieldBehavior {
        IMMUNITY,
        DEFENSE
    }

    /**
     * Falls back to the GENERIC entry, then to 1.0; for example a GEO shield takes PYRO damage at
     * 0.5.
     */
    public float getMultiplierFor(HoyoDamageType type) {
        return damageMultipliers.getOrDefault(type, damageMultipliers.getOrDefault(HoyoDamageType.GENERIC, 1.0f));
    }
}
