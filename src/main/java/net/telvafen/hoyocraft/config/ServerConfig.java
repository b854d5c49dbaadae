/*
 * Defines the server-side settings for Abyssal Invasions as a NeoForge config spec: a top-level
 * interval in days, then a nested Day 5 section with portal count, node count and spawn radius,
 * and a further nested section with wave count, wave spacing and one spawn list per wave.
 * Everything is built once in the static block, which opens sections, defines each value with its
 * default and bounds, closes the sections again, and finally freezes the result into SPEC. Because
 * the builder is shared static state, the order of push, define and pop calls decides which
 * section each key lands in.
 */
package net.telvafen.hoyocraft.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ServerConfig {

    /**
     * Used only inside the static initializer; every value defined on it between push and pop
     * belongs to the section opened most recently.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue INVASION_INTERVAL_DAYS;
    public static final ModConfigSpec.IntValue DAY5_PORTAL_COUNT;
    public static final ModConfigSpec.IntValue DAY5_NODE_COUNT;
    public static final ModConfigSpec.IntValue DAY5_SPAWN_RADIUS;

    // Wave Settings
    public static final ModConfigSpec.IntValue DAY5_WAVE_COUNT;
    public static final ModConfigSpec.IntValue DAY5_WAVE_INTERVAL_TICKS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DAY5_WAVE_1_SPAWNS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DAY5_WAVE_2_SPAWNS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DAY5_WAVE_3_SPAWNS;


    public static final ModConfigSpec SPEC;

    static {
        // Opens the outer section; the three pushes in this block are matched by the three pops
        // further down, and adding a section needs a matching pop or later keys nest too deep.
        BUILDER.push("Abyssal Invasion");
        INVASION_INTERVAL_DAYS = BUILDER
                .comment("The number of in-game days between automatic Abyssal Invasions.")
                .defineInRange("invasionIntervalDays", 5, 1, 365);

        BUILDER.push("Day 5 Invasion");
        DAY5_PORTAL_COUNT = BUILDER
                .comment("The number of portals to spawn during the Day 5 invasion.")
                .defineInRange("day5PortalCount", 1, 0, 10);

        DAY5_NODE_COUNT = BUILDER
                .comment("The number of Abyssal Nodes to spawn during the Day 5 invasion.")
                .defineInRange("day5NodeCount", 0, 0, 20);

        DAY5_SPAWN_RADIUS = BUILDER
                .comment("The maximum radius from the player where portals and nodes can spawn for the Day 5 invasion.")
                .defineInRange("day5SpawnRadius", 120, 30, 1000);

        // Nested inside Day 5 Invasion, which is inside Abyssal Invasion, so day5WaveCount sits at
        // the path Abyssal Invasion, Day 5 Invasion, Wave Settings.
        BUILDER.push("Wave Settings");
        DAY5_WAVE_COUNT = BUILDER
                .comment("The total number of waves for the Day 5 invasion.")
                .defineInRange("day5WaveCount", 3, 1, 20);

        // At 20 ticks per second the allowed range is 1 second up to 3600 seconds, one hour.
        DAY5_WAVE_INTERVAL_TICKS = BUILDER
                .comment("The time in ticks between each wave of the Day 5 invasion.")
                .defineInRange("day5WaveIntervalTicks", 1200, 20, 72000); // Default to 1 minute between waves

        // The validator accepts any String, so the entity,min,max format in the comment is not
        // checked when the config loads; a malformed entry passes here.
        DAY5_WAVE_1_SPAWNS = BUILDER
                .comment("Spawns for wave 1 of the Day 5 invasion. Format: 'modid:entity,min_count,max_count'")
                .defineList("day5Wave1Spawns", List.of("hoyocraft:hilichurl,1,2", "hoyocraft:hilichurl_fighter,2,3"), s -> s instanceof String);

        DAY5_WAVE_2_SPAWNS = BUILDER
                .comment("Spawns for wave 2 of the Day 5 invasion.")
                .defineList("day5Wave2Spawns", List.of("hoyocraft:hilichurl,2,2", "hoyocraft:hilichurl_fighter,3,4"), s -> s instanceof String);

        DAY5_WAVE_3_SPAWNS = BUILDER
                .comment("Spawns for wave 3 of the Day 5 invasion.")
                .defineList("day5Wave3Spawns", List.of("hoyocraft:hilichurl,2,3", "hoyocraft:hilichurl_fighter,4,5"), s -> s instanceof String);

        // The first pop closes Wave Settings and the second closes Day 5 Invasion.
        BUILDER.pop();
        BUILDER.pop();
        BUILDER.pop(); // Abyssal Invasion

        // Built after every define and pop, so the spec contains all the values above; anything
        // defined after this point would not be part of SPEC.
        SPEC = BUILDER.build();
    }
}
