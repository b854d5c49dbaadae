/*
 * Decides whether a Genshin entity may spawn at a given position, using a rule object registered
 * for its entity type. checkEntitySpawnRules first settles spawn-type and difficulty shortcuts. It
 * then either hands off to the HoyoEntity default check when no rule is registered, or runs
 * checkAllSpawnConditions. That method applies the private checks one after another against a
 * single SpawnRuleConfig, and the first failure rejects the spawn. The static map is the only
 * state shared across calls, so registration must happen before the checks are consulted.
 */
package net.telvafen.hoyocraft.entity.spawn;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.core.HoyoEntity;

/**
 * Genshin实体生成规则注册器，管理每个实体类型的生成规则
 * - 每个实体类型可以有独立的生成规则配置
 * - 支持通过简单配置定义常见的生成条件
 * - 为实体开发者提供声明式规则定义接口
 */
public class GenshinEntitySpawnRules {

    /**
     * One config per entity type in a static HashMap; types missing from it fall back to
     * HoyoEntity's default rules in checkEntitySpawnRules.
     */
    private static final Map<EntityType<? extends GenshinEntity>, SpawnRuleConfig> SPAWN_RULES = new HashMap<>();

    /**
     * 注册实体生成规则配置
     * 
     * @param entityType 实体类型
     * @param config 生成规则配置
     */
    public static void registerSpawnRules(EntityType<? extends GenshinEntity> entityType, SpawnRuleConfig config) {
        // Registering the same type again replaces its earlier config rather than merging with it.
        SPAWN_RULES.put(entityType, config);
        System.out.println("GenshinEntitySpawnRules: Registered spawn rules for " + entityType.getDescriptionId() + " -> " + config);
    }

    /**
     * 检查实体生成规则，使用注册的配置或默认HoyoEntity规则
     * 
     * @param entityType 实体类型
     * @param level 服务器级别访问器
     * @param spawnType 生成类型
     * @param pos 生成位置
     * @param random 随机数生成器
     * @return 是否允许生成
     */
    public static boolean checkEntitySpawnRules(EntityType<? extends GenshinEntity> entityType, 
                                                ServerLevelAccessor level, 
                                                MobSpawnType spawnType, 
                                                BlockPos pos, 
                                                RandomSource random) {
        // 命令和刷怪蛋等特殊生成方式总是允许
        if (spawnType == MobSpawnType.SPAWN_EGG || 
            spawnType == MobSpawnType.COMMAND || 
            spawnType == MobSpawnType.DISPENSER) {
            // Spawn eggs, commands and dispensers return true before the difficulty check, so they
            // bypass even peaceful mode and every configured condition.
            return true;
        }

        // 检查和平模式
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            // Natural and other spawn types are refused on peaceful, and this applies even to
            // unregistered types before the default rule is consulted.
            return false;
        }

        // 查找注册的生成规则
        SpawnRuleConfig config = SPAWN_RULES.get(entityType);
        if (config == null) {
            // 如果没有注册的规则，使用HoyoEntity的默认规则检查
            System.out.println("GenshinEntitySpawnRules: No spawn rules found for " + entityType.getDescriptionId() + ", using default HoyoEntity rules");
            // Unregistered types are delegated whole to HoyoEntity's check; none of the
            // config-based conditions below apply to them, and this message prints on every such
            // check.
            return HoyoEntity.checkHoyoEntitySpawnRules(entityType, level, spawnType, pos, random);
        }
        
        // 使用注册的规则进行检查
        boolean result = checkAllSpawnConditions(config, level, pos, random);
        if (!result) {
            System.out.println("GenshinEntitySpawnRules: Spawn FAILED for " + entityType.getDescriptionId() + " at " + pos + " (config: " + config + ")");
        }
        // Only failures are logged here; the specific reason was already printed by
        // checkAllSpawnConditions.
        return result;
    }

    /**
     * 检查所有生成条件
     * 
     * @param config 生成规则配置
     * @param level 服务器级别访问器
     * @param pos 生成位置
     * @param random 随机数生成器
     * @return 是否满足所有条件
     */
    private static boolean checkAllSpawnConditions(SpawnRuleConfig config, 
                                                   ServerLevelAccessor level, 
                                                   BlockPos pos, 
                                                   RandomSource random) {
        // 基础安全检查
        if (!checkBasicSafety(level, pos)) {
            // Checks run in this fixed order and stop at the first failure, so each rejected
            // attempt prints a single reason and the later checks, including the costly sky scan,
            // are skipped.
            System.out.println("GenshinEntitySpawnRules: FAILED basic safety at " + pos);
            return false;
        }

        // 时间条件检查
        if (!checkTimeRequirement(config, level)) {
            System.out.println("GenshinEntitySpawnRules: FAILED time requirement at " + pos);
            return false;
        }

        // 高度条件检查
        if (!checkHeightRequirement(config, pos)) {
            System.out.println("GenshinEntitySpawnRules: FAILED height requirement at " + pos + " (Y=" + pos.getY() + ")");
            return false;
        }

        // 光照条件检查
        if (!checkLightRequirement(config, level, pos)) {
            System.out.println("GenshinEntitySpawnRules: FAILED light requirement at " + pos + " (light=" + HoyoEntity.getLightLevel(level, pos) + ")");
            return false;
        }

        // 方块条件检查
        if (!checkBlockRequirement(config, level, pos)) {
            System.out.println("GenshinEntitySpawnRules: FAILED block requirement at " + pos + " (block=" + level.getBlockState(pos.below()).getBlock() + ")");
            return false;
        }

        // 地面条件检查
        if (!checkGroundRequirement(config, level, pos)) {
            System.out.println("GenshinEntitySpawnRules: FAILED ground requirement at " + pos);
            return false;
        }

        // 高级条件检查
        if (!checkAdvancedRequirements(config, level, pos)) {
            System.out.println("GenshinEntitySpawnRules: FAILED advanced requirement at " + pos);
            return false;
        }

        return true;
    }

    /**
     * 检查基础安全条件
     */
    private static boolean checkBasicSafety(ServerLevelAccessor level, BlockPos pos) {
        // Only the spawn block and the one above it are examined here; the block below is left to
        // the block and ground checks.
        BlockState spawnBlock = level.getBlockState(pos);
        Block spawnBlockType = spawnBlock.getBlock();
        
        // 特殊处理水和岩浆方块
        if (spawnBlockType == Blocks.WATER || spawnBlockType == Blocks.LAVA) {
            // 对于水和岩浆，只检查上方有足够的空间
            BlockState blockAbove = level.getBlockState(pos.above());
            // Inside water or lava only the block above is tested, and water or lava above also
            // passes, so a fully submerged position clears this step; whether a fluid spawn is
            // allowed at all is decided later by checkGroundRequirement.
            if (!blockAbove.isAir() && !blockAbove.canBeReplaced() && blockAbove.getBlock() != Blocks.WATER && blockAbove.getBlock() != Blocks.LAVA) {
                return false;
            }
            return true;
        }
        
        // 对于普通方块，检查空气或可替换方块
        if (!spawnBlock.isAir() && !spawnBlock.canBeReplaced()) {
            // A solid block at the spawn position fails, while air or a replaceable block passes.
            return false;
        }
        
        // 检查上方是否有足够的空间（至少2格高）
        BlockState blockAbove = level.getBlockState(pos.above());
        // The block above must also be air or replaceable, giving at least two free blocks of
        // height.
        if (!blockAbove.isAir() && !blockAbove.canBeReplaced()) {
            return false;
        }
        
        return true;
    }

    /**
     * 检查时间条件
     */
    private static boolean checkTimeRequirement(SpawnRuleConfig config, ServerLevelAccessor level) {
        // Returning early for ANY_TIME avoids asking the level for the time of day when it does
        // not matter.
        if (config.getTimeRequirement() == SpawnRuleConfig.TimeRequirement.ANY_TIME) {
            return true;
        }
        
        boolean isDaytime = HoyoEntity.isDaytime(level.getLevel());
        // A switch expression must cover every constant, so ANY_TIME appears again here even
        // though the early return already handles it.
        return switch (config.getTimeRequirement()) {
            case DAYTIME_ONLY -> isDaytime;
            case NIGHTTIME_ONLY -> !isDaytime;
            case ANY_TIME -> true;
        };
    }

    /**
     * 检查高度条件
     */
    private static boolean checkHeightRequirement(SpawnRuleConfig config, BlockPos pos) {
        int y = pos.getY();
        
        return switch (config.getHeightRequirement()) {
            // The boundary is fixed at Y 60 for both cases: Y=60 counts as surface, and Y=59
            // counts as underground.
            case SURFACE_ONLY -> y >= 60; // 地表以上
            case UNDERGROUND -> y < 60;   // 地底
            // Both bounds are inclusive; setYLevel(10, 40) admits Y=10 and Y=40 but rejects Y=41.
            case CUSTOM_RANGE -> y >= config.getMinYLevel() && y <= config.getMaxYLevel();
            case ANY_HEIGHT -> true;
            case NO_HEIGHT_RESTRICTION -> true; // 无高度限制，任何Y值都允许
        };
    }

    /**
     * 检查光照条件
     */
    private static boolean checkLightRequirement(SpawnRuleConfig config, ServerLevelAccessor level, BlockPos pos) {
        int lightLevel = HoyoEntity.getLightLevel(level, pos);
        // Inclusive range on HoyoEntity's light value; with the default 0-15 every level passes,
        // while setLightLevel(0, 7) rejects a position at light 8.
        return lightLevel >= config.getMinLightLevel() && lightLevel <= config.getMaxLightLevel();
    }

    /**
     * 检查方块条件
     */
    private static boolean checkBlockRequirement(SpawnRuleConfig config, ServerLevelAccessor level, BlockPos pos) {
        // The block requirement looks at the block under the spawn position, so WATER_ONLY means
        // standing on water, not standing in it.
        BlockState blockBelow = level.getBlockState(pos.below());
        Block block = blockBelow.getBlock();

        // 检查禁止的方块
        if (config.getForbiddenBlocks().contains(block)) {
            // Forbidden blocks are tested first, so a block in both lists is still rejected.
            return false;
        }

        return switch (config.getBlockRequirement()) {
            case ANY_BLOCK -> true;
            // With SPECIFIC_BLOCKS and an empty required list, no block matches and every spawn
            // fails here.
            case SPECIFIC_BLOCKS -> config.getRequiredBlocks().contains(block);
            case WATER_ONLY -> block == Blocks.WATER;
            case LAVA_ONLY -> block == Blocks.LAVA;
            case SOLID_ONLY -> blockBelow.isSolid();
        };
    }

    /**
     * 检查地面条件
     */
    private static boolean checkGroundRequirement(SpawnRuleConfig config, ServerLevelAccessor level, BlockPos pos) {
        // 检查是否需要固体地面
        if (config.isRequireSolidGround() && !HoyoEntity.hasSolidGround(level, pos)) {
            // The ground, leaves and fluid flags are read independently, and each true flag can
            // only reject a spawn.
            return false;
        }

        // 检查是否避免树叶
        if (config.isAvoidLeaves() && HoyoEntity.isOnLeaves(level, pos)) {
            return false;
        }

        // 检查水域生成
        BlockState spawnBlock = level.getBlockState(pos);
        // Water or lava at the spawn position itself, which checkBasicSafety accepted, is rejected
        // here unless the config explicitly allows it.
        if (spawnBlock.getBlock() == Blocks.WATER && !config.isAllowWaterSpawning()) {
            return false;
        }

        // 检查岩浆生成
        if (spawnBlock.getBlock() == Blocks.LAVA && !config.isAllowLavaSpawning()) {
            return false;
        }

        return true;
    }

    /**
     * 检查高级条件
     */
    private static boolean checkAdvancedRequirements(SpawnRuleConfig config, ServerLevelAccessor level, BlockPos pos) {
        // 检查天空可见性
        if (config.isRequireSkyAccess()) {
            // 检查生成点到最高建筑高度之间的所有方块都是空气
            for (int y = pos.getY() + 1; y < level.getMaxBuildHeight(); y++) {
                // Every block from just above the position up to the build limit (exclusive) must
                // be air, so any block, water or glass included, blocks sky access; from Y=64 with
                // a limit of 320 that is 255 block reads.
                BlockState blockState = level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
                if (!blockState.isAir()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 获取所有注册的生成规则
     * 
     * @return 生成规则映射
     */
    public static Map<EntityType<? extends GenshinEntity>, SpawnRuleConfig> getRegisteredRules() {
        // Returns a new map so callers cannot add or remove registrations, though the
        // SpawnRuleConfig values inside are the same objects.
        return new HashMap<>(SPAWN_RULES);
    }

    /**
     * 检查实体类型是否有注册的生成规则
     * 
     * @param entityType 实体类型
     * @return 是否有注册的规则
     */
    public static boolean hasSpawnRules(EntityType<? extends GenshinEntity> entityType) {
        return SPAWN_RULES.containsKey(entityType);
    }
}
