package net.telvafen.hoyocraft.entity.core.combat.actions;

import net.minecraft.world.phys.Vec3;

/**
 * Configuration for a damage event occurring during an action.
 */
public record DamageEventConfig(
        int triggerTimeTicks,
        float damageAmount,
        float aoeRadius, // 0 for single target
        Vec3 damageCenterOffset, // (right, up, forward) relative to entity
        float knockbackHorizontalStrength,
        float knockbackVerticalStrength
) {}
