package net.telvafen.hoyocraft.event;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.spawn.GenshinEntityGroupSpawner;
import net.telvafen.hoyocraft.entity.spawn.GenshinEntitySpawnRules;
import net.telvafen.hoyocraft.entity.spawn.GroupSpawnConfig;
import net.telvafen.hoyocraft.entity.spawn.SpawnRuleConfig;

/**
 * Mod event handlers for registering entity spawn placements
 */
@EventBusSubscriber(modid = "hoyocraft", bus = EventBusSubscriber.Bus.MOD)
public class ModSpawnEvents {

    /**
     * Common spawn rules for monsters that restrict spawning during peaceful difficulty
     * This prevents monsters from spawning when difficulty is set to peaceful
     */
    public static <T extends Monster> boolean checkCommonOverworldMonsterSpawns(
            EntityType<T> entityType,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random) {

        // Allow spawning from spawn eggs, commands, and dispensers regardless of difficulty
        if (spawnType == MobSpawnType.SPAWN_EGG
                || spawnType == MobSpawnType.COMMAND
                || spawnType == MobSpawnType.DISPENSER) {
            // Spawn eggs, commands and dispensers return here before the difficulty and light
            // checks, so these three spawn types succeed even on peaceful.
            return true;
        }

        // Prevent monster spawning during peaceful difficulty
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            // Reached for every other spawn type, including natural and spawner spawns.
            return false;
        }

        // Use the default monster spawn rules otherwise
        return Monster.checkMonsterSpawnRules(entityType, level, spawnType, pos, random);
    }

    /**
     * Runs on the mod bus during loading, before any world spawns. REPLACE overrides any placement
     * already registered for each type, so these settings take precedence over defaults. The
     * custom mobs use MOTION_BLOCKING_NO_LEAVES so the surface height skips leaves and they land
     * under a canopy rather than on top of it. The animals use MOTION_BLOCKING and can land on
     * leaves. Hydro and Pyro slimes use NO_RESTRICTIONS because ON_GROUND rejects positions that
     * hold a fluid, which would block spawns inside water or lava.
     */
    @SubscribeEvent
    public static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // Printed to standard output once each time this event fires, as a sign the handler was
        // reached.
        System.out.println("ModSpawnEvents: ===== REGISTER SPAWN PLACEMENTS EVENT CALLED =====");

        // Register Finch spawn placement
        event.register(
                ModEntities.FINCH.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING,
                Animal::checkAnimalSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );

        // Register Boar spawn placement
        event.register(
                ModEntities.BOAR.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING,
                Animal::checkAnimalSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );

        // Register Ruinguard spawn placement (custom rules)
        event.register(
                ModEntities.RUINGUARD.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GenshinEntitySpawnRules::checkEntitySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );

        // Register Hilichurl spawn placement (custom rules)
        event.register(
                ModEntities.HILICHURL.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GenshinEntitySpawnRules::checkEntitySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );

        // Register Hydro Slime spawn placement (aquatic elemental rules!)
        event.register(
                ModEntities.HYDRO_SLIME.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GenshinEntitySpawnRules::checkEntitySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );

        // Register Geo Slime spawn placement (earth elemental rules!)
        event.register(
                ModEntities.GEO_SLIME.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GenshinEntitySpawnRules::checkEntitySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );

        // Register Pyro Slime spawn placement (fire elemental rules!)
        event.register(
                ModEntities.PYRO_SLIME.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GenshinEntitySpawnRules::checkEntitySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );

        // Register Dendro Slime spawn placement (nature elemental rules!)
        event.register(
                ModEntities.DENDRO_SLIME.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GenshinEntitySpawnRules::checkEntitySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );

        // Register Anemo Slime spawn placement (wind elemental rules!)
        event.register(
                ModEntities.ANEMO_SLIME.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GenshinEntitySpawnRules::checkEntitySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );

        // Register Cryo Slime spawn placement (ice elemental rules!)
        event.register(
                ModEntities.CRYO_SLIME.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GenshinEntitySpawnRules::checkEntitySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );

        // Register Electro Slime spawn placement (lightning elemental rules!)
        event.register(
                ModEntities.ELECTRO_SLIME.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GenshinEntitySpawnRules::checkEntitySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );

        // Register spawn rule configurations for contextual spawning
        setupSpawnRuleConfigs();

        // Register group spawn configurations for faction encounters
        setupGroupSpawnConfigs();
    }

    /**
     * Setup group spawn configurations for contextual group spawning
     */
    private static void setupGroupSpawnConfigs() {
        // These group settings are keyed to the Hilichurl leader type. Each leader brings 3 to 5
        // followers within 8 blocks. The follower weights 30 and 70 sum to 100, so they read as
        // percentage shares. Changing one without the other shifts that split. The light minimum
        // of 8 matches the Hilichurl spawn rule, so the group and the leader share the same light
        // bound.
        System.out.println("ModSpawnEvents: ===== SETTING UP EPIC GROUP SPAWN CONFIGURATIONS! =====");

        // HILICHURL FACTION ENCOUNTERS
        // Hilichurl (leader) spawns with a group of Hilichurls and Hilichurl Fighters
        GenshinEntityGroupSpawner.registerGroupSpawnConfig(
                ModEntities.HILICHURL.get(),
                new GroupSpawnConfig()
                        .setMinFollowers(3)
                        .setMaxFollowers(5)
                        .addFollowerType(ModEntities.HILICHURL.get(), 30)        // Some more leaders for support
                        .addFollowerType(ModEntities.HILICHURL_FIGHTER.get(), 70) // Mostly fighters
                        .setSpawnRadius(8)
                        .setRequireSolidGround(true)
                        .setAvoidLeaves(true)
                        .setMinimumLightLevel(8)
        );

        // Printed only once the registration call above has returned without throwing.
        System.out.println("ModSpawnEvents: Group spawn configurations complete!");
    }

    /**
     * Setup spawn rule configurations for complex spawning behaviors
     */
    private static void setupSpawnRuleConfigs() {
        // Rules are keyed by entity type. Keep one entry here for each of the nine types
        // registered with checkEntitySpawnRules above. Hilichurl Fighter gets neither a placement
        // nor a rule in this class. Light uses the vanilla 0 to 15 scale, so a range of (0, 15)
        // sets no light limit. Hydro and Pyro turn off the solid ground requirement and list only
        // their own fluid as a required block, which fits their NO_RESTRICTIONS placement.
        // Hilichurl and Dendro Slime pair daytime with a minimum light of 8.
        System.out.println("ModSpawnEvents: Setting up REVOLUTIONARY spawn rule configurations!");

        // RUINGUARD - any time, surface, avoid leaves
        GenshinEntitySpawnRules.registerSpawnRules(ModEntities.RUINGUARD.get(),
                new SpawnRuleConfig()
                        .setTimeRequirement(SpawnRuleConfig.TimeRequirement.ANY_TIME)
                        .setHeightRequirement(SpawnRuleConfig.HeightRequirement.SURFACE_ONLY)
                        .setLightLevel(0, 15) // Works in any light
                        .setRequireSolidGround(true)
                        .setAvoidLeaves(true)
        );

        // HILICHURL - daytime surface spawns
        GenshinEntitySpawnRules.registerSpawnRules(ModEntities.HILICHURL.get(),
                new SpawnRuleConfig()
                        .setTimeRequirement(SpawnRuleConfig.TimeRequirement.DAYTIME_ONLY)
                        .setHeightRequirement(SpawnRuleConfig.HeightRequirement.SURFACE_ONLY)
                        .setMinLightLevel(8)
                        .setRequireSolidGround(true)
                        .setAvoidLeaves(true)
        );

        // HYDRO SLIME - Aquatic elemental creature (water-focused)
        GenshinEntitySpawnRules.registerSpawnRules(ModEntities.HYDRO_SLIME.get(),
                new SpawnRuleConfig()
                        .setTimeRequirement(SpawnRuleConfig.TimeRequirement.ANY_TIME)
                        .setNoHeightRestriction() // Can spawn at any height
                        .setLightLevel(0, 15) // Works in any light conditions
                        .setAllowWaterSpawning(true)
                        .setRequireSolidGround(false) // Can spawn in water without solid ground
                        .setAvoidLeaves(false)
                        .setRequiredBlocks(Blocks.WATER)
        );

        // GEO SLIME - Earth elemental creature (stone-focused)
        GenshinEntitySpawnRules.registerSpawnRules(ModEntities.GEO_SLIME.get(),
                new SpawnRuleConfig()
                        .setTimeRequirement(SpawnRuleConfig.TimeRequirement.ANY_TIME)
                        .setNoHeightRestriction() // Can spawn at any height
                        .setLightLevel(0, 15) // Works in any light conditions
                        .setRequiredBlocks(Blocks.STONE, Blocks.DEEPSLATE, Blocks.TUFF, Blocks.GRAVEL, Blocks.DIRT, Blocks.SANDSTONE, Blocks.COAL_ORE, Blocks.IRON_ORE, Blocks.GRANITE, Blocks.ANDESITE, Blocks.MOSS_BLOCK, Blocks.MOSS_CARPET, Blocks.CLAY) // Stone and earth blocks
                        .setRequireSolidGround(true)
        );

        // PYRO SLIME - Fire elemental creature (lava-focused)
        GenshinEntitySpawnRules.registerSpawnRules(ModEntities.PYRO_SLIME.get(),
                new SpawnRuleConfig()
                        .setTimeRequirement(SpawnRuleConfig.TimeRequirement.ANY_TIME)
                        .setNoHeightRestriction() // Can spawn at any height
                        .setAllowLavaSpawning(true)
                        .setRequireSolidGround(false) // Can spawn in lava without solid ground
                        .setLightLevel(0, 15) // Works in any light conditions
                        .setRequiredBlocks(Blocks.LAVA)
        );

        // DENDRO SLIME - Nature elemental creature (grass and plant-focused)
        GenshinEntitySpawnRules.registerSpawnRules(ModEntities.DENDRO_SLIME.get(),
                new SpawnRuleConfig()
                        .setTimeRequirement(SpawnRuleConfig.TimeRequirement.DAYTIME_ONLY)
                        .setHeightRequirement(SpawnRuleConfig.HeightRequirement.SURFACE_ONLY)
                        .setMinLightLevel(8)
                        .setRequiredBlocks(Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.SHORT_GRASS, Blocks.TALL_GRASS) // Grass and natural surfaces
                        .setRequireSolidGround(true)
        );

        // ANEMO SLIME - Wind elemental creature (open area-focused)
        GenshinEntitySpawnRules.registerSpawnRules(ModEntities.ANEMO_SLIME.get(),
                new SpawnRuleConfig()
                        .setTimeRequirement(SpawnRuleConfig.TimeRequirement.ANY_TIME)
                        .setHeightRequirement(SpawnRuleConfig.HeightRequirement.SURFACE_ONLY)
                        .setMinLightLevel(4)
                        .setRequireSolidGround(true)
                        .setAvoidLeaves(true)
        );

        // CRYO SLIME - Ice elemental creature (snow and ice-focused)
        GenshinEntitySpawnRules.registerSpawnRules(ModEntities.CRYO_SLIME.get(),
                new SpawnRuleConfig()
                        .setTimeRequirement(SpawnRuleConfig.TimeRequirement.ANY_TIME)
                        .setNoHeightRestriction() // Can spawn at any height
                        .setLightLevel(0, 15) // Works in any light conditions
                        .setRequireSolidGround(true)
                        .setAvoidLeaves(true)
                        .setRequiredBlocks(Blocks.ICE, Blocks.PACKED_ICE, Blocks.BLUE_ICE, Blocks.FROSTED_ICE, Blocks.SNOW_BLOCK, Blocks.POWDER_SNOW, Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.STONE, Blocks.DEEPSLATE, Blocks.SAND, Blocks.GRAVEL) // Icy blocks plus some common surfaces
        );

        // ELECTRO SLIME - Lightning elemental creature (open sky-focused)
        GenshinEntitySpawnRules.registerSpawnRules(ModEntities.ELECTRO_SLIME.get(),
                new SpawnRuleConfig()
                        .setTimeRequirement(SpawnRuleConfig.TimeRequirement.ANY_TIME)
                        .setHeightRequirement(SpawnRuleConfig.HeightRequirement.SURFACE_ONLY)
                        .setRequireSkyAccess(true) // Needs to see the sky
                        .setMinLightLevel(4)
                        .setRequireSolidGround(true)
                        .setAvoidLeaves(true)
        );

        // Printed only after every rule registration above has returned.
        System.out.println("ModSpawnEvents: Spawn rule configurations complete!");
    }
}
