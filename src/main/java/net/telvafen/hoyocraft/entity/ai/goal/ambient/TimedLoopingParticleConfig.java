/*
 * One particle effect in an ambient behavior: what to spawn, its offset from the entity, and its
 * tick window and repeat interval.
 */
package net.telvafen.hoyocraft.entity.ai.goal.ambient;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

public record TimedLoopingParticleConfig(
        ParticleOptions particleOptions,
        int count,
        Vec3 offset,
        double spreadX, double spreadY, double spreadZ,
        double speed,
        int segmentStartTimeTicks,
        int segmentDurationTicks,
        int loopIntervalTicks
) {}
