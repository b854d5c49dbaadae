/*
 * Describes one incursion as read from a data-pack JSON file. It holds the name and title, an
 * optional day to fire on, the portal count with its timing and spawn distance, and the mob waves
 * each portal runs. The top-level CODEC decodes it and fills defaults for absent optional keys.
 * The nested records for waves, spawn entries, boss bar and sounds each carry their own codec.
 */
package net.telvafen.hoyocraft.invasion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * triggerDay is compared with the world's day number, and day 0 never fires; patterns without it
 * are skipped by the timed check.
 */
public record IncursionPattern(
        String incursionName,
        String announcementTitle,
        Optional<Integer> triggerDay,
        int portalCount,
        int portalSpawnIntervalTicks,
        int nodeCount,
        int spawnRadius,
        int waveIntervalTicks,
        List<IncursionWave> waves,
        BossBarSettings bossBar,
        SoundSettings sounds
) {
    /**
     * name, portal_count, node_count, spawn_radius, wave_interval_ticks and waves are required,
     * and a missing one fails the decode. announcement_title defaults to "Abyssal Incursion" and
     * portal_spawn_interval_ticks defaults to 0. boss_bar and sounds decode as Optionals and are
     * replaced by their DEFAULT in the apply step, so a decoded record never holds null settings.
     * Both are always written when encoding.
     */
    public static final Codec<IncursionPattern> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("name").forGetter(IncursionPattern::incursionName),
            Codec.STRING.optionalFieldOf("announcement_title", "Abyssal Incursion").forGetter(IncursionPattern::announcementTitle),
            Codec.INT.optionalFieldOf("trigger_day").forGetter(IncursionPattern::triggerDay),
            Codec.INT.fieldOf("portal_count").forGetter(IncursionPattern::portalCount),
            Codec.INT.optionalFieldOf("portal_spawn_interval_ticks", 0).forGetter(IncursionPattern::portalSpawnIntervalTicks),
            Codec.INT.fieldOf("node_count").forGetter(IncursionPattern::nodeCount),
            Codec.INT.fieldOf("spawn_radius").forGetter(IncursionPattern::spawnRadius),
            Codec.INT.fieldOf("wave_interval_ticks").forGetter(IncursionPattern::waveIntervalTicks),
            IncursionWave.CODEC.listOf().fieldOf("waves").forGetter(IncursionPattern::waves),
            BossBarSettings.CODEC.optionalFieldOf("boss_bar").forGetter(p -> Optional.of(p.bossBar())),
            SoundSettings.CODEC.optionalFieldOf("sounds").forGetter(p -> Optional.of(p.sounds()))
    ).apply(instance, (name, announcement, triggerDay, portals, portalInterval, nodes, radius, interval, waves, bossBar, sounds) ->
            new IncursionPattern(name, announcement, triggerDay, portals, portalInterval, nodes, radius, interval, waves, bossBar.orElse(BossBarSettings.DEFAULT), sounds.orElse(SoundSettings.DEFAULT))
    ));

    public record IncursionWave(List<SpawnInfo> spawns) {
        public static final Codec<IncursionWave> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                SpawnInfo.CODEC.listOf().fieldOf("spawns").forGetter(IncursionWave::spawns)
        ).apply(instance, IncursionWave::new));
    }

    /**
     * No range check is made here; min_count and max_count are taken as given.
     */
    public record SpawnInfo(ResourceLocation entityId, int minCount, int maxCount) {
        public static final Codec<SpawnInfo> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("entity").forGetter(SpawnInfo::entityId),
                Codec.INT.fieldOf("min_count").forGetter(SpawnInfo::minCount),
                Codec.INT.fieldOf("max_count").forGetter(SpawnInfo::maxCount)
        ).apply(instance, SpawnInfo::new));
    }

    public record BossBarSettings(String title, String color, String overlay) {
        public static final Codec<BossBarSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("title").forGetter(BossBarSettings::title),
                Codec.STRING.fieldOf("color").forGetter(BossBarSettings::color),
                Codec.STRING.fieldOf("overlay").forGetter(BossBarSettings::overlay)
        ).apply(instance, BossBarSettings::new));
        /**
         * Used when the boss_bar key is absent.
         */
        public static final BossBarSettings DEFAULT = new BossBarSettings("Abyssal Incursion", "red", "progress");
    }

    public record SoundSettings(
            Optional<ResourceLocation> startSound,
            Optional<ResourceLocation> successSound,
            Optional<ResourceLocation> failureSound
    ) {
        public static final Codec<SoundSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.optionalFieldOf("start_sound").forGetter(SoundSettings::startSound),
                ResourceLocation.CODEC.optionalFieldOf("success_sound").forGetter(SoundSettings::successSound),
                ResourceLocation.CODEC.optionalFieldOf("failure_sound").forGetter(SoundSettings::failureSound)
        ).apply(instance, SoundSettings::new));

        /**
         * Used when the sounds key is absent; with all three empty, no start sound is played.
         */
        public static final SoundSettings DEFAULT = new SoundSettings(Optional.empty(), Optional.empty(), Optional.empty());
    }
}
