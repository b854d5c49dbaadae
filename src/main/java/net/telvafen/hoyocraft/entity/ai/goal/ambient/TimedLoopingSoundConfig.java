/*
 * One sound in an ambient behavior: which sound, its category, volume and pitch, and its tick
 * window and repeat interval.
 */
package net.telvafen.hoyocraft.entity.ai.goal.ambient;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public record TimedLoopingSoundConfig(
        SoundEvent soundEvent,
        SoundSource soundSource,
        float volume,
        float pitch,
        int segmentStartTimeTicks,
        int segmentDurationTicks,
        int loopIntervalTicks // loopIntervalTicks <= 0 表示在计划开始时间播放此段内的单次声音
) {}
