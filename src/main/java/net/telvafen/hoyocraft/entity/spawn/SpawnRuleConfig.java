/*
 * Describes the conditions under which an entity type may spawn, filled in with chained setters
 * and read by the spawn rule checker through its getters. The three enums pick the time, height
 * and block check modes. Several setters also change other fields, so the order of calls matters.
 */
package net.telvafen.hoyocraft.entity.spawn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.level.block.Block;

/**
 * 生成规则配置类，定义实体的生成条件
 * - 支持时间、高度、光照、方块等多种条件
 * - 提供流式API配置生成规则
 * - 为实体开发者提供灵活的配置选项
 */
public class SpawnRuleConfig {
    
    // 生成时间条件
    public enum TimeRequirement {
        DAYTIME_ONLY,    // 仅白天生成
        NIGHTTIME_ONLY,  // 仅夜晚生成
        ANY_TIME         // 任意时间生成
    }
    
    // 高度条件
    public enum HeightRequirement {
        /**
         * The checker splits SURFACE_ONLY and UNDERGROUND at a fixed Y of 60, independent of
         * minYLevel and maxYLevel.
         */
        SURFACE_ONLY,    // 地表以上
        UNDERGROUND,     // 地底
        CUSTOM_RANGE,    // 自定义Y范围
        ANY_HEIGHT,      // 任意高度
        /**
         * Passes the same as ANY_HEIGHT in the checker.
         */
        NO_HEIGHT_RESTRICTION // 无高度限制（特殊实体）
    }
    
    // 方块类型条件
    public enum BlockRequirement {
        ANY_BLOCK,       // 任意方块
        SPECIFIC_BLOCKS, // 特定方块
        WATER_ONLY,      // 仅水上
        LAVA_ONLY,       // 仅岩浆上
        SOLID_ONLY       // 仅固体方块上
    }
    
    // 基础配置
    private TimeRequirement timeRequirement = TimeRequirement.ANY_TIME;
    private HeightRequirement heightRequirement = HeightRequirement.ANY_HEIGHT;
    /**
     * These bounds are read only in CUSTOM_RANGE mode, which setYLevel switches on.
     */
    private int minYLevel = -64;
    private int maxYLevel = 320;
    
    // 光照配置
    private int minLightLevel = 0;
    private int maxLightLevel = 15;
    
    // 方块配置
    private BlockRequirement blockRequirement = BlockRequirement.ANY_BLOCK;
    private final List<Block> requiredBlocks = new ArrayList<>();
    private final List<Block> forbiddenBlocks = new ArrayList<>();
    
    // 环境配置
    private boolean requireSolidGround = true;
    private boolean avoidLeaves = true;
    private boolean allowWaterSpawning = false;
    private boolean allowLavaSpawning = false;
    private boolean requireSkyAccess = false; // 是否要求天空可见
    
    // 特殊条件
    private int minDistanceFromPlayer = 0;
    private int maxDistanceFromPlayer = 128;
    
    // 流式API方法
    public SpawnRuleConfig setTimeRequirement(TimeRequirement requirement) {
        this.timeRequirement = requirement;
        return this;
    }
    
    public SpawnRuleConfig setHeightRequirement(HeightRequirement requirement) {
        this.heightRequirement = requirement;
        return this;
    }
    
    public SpawnRuleConfig setNoHeightRestriction() {
        this.heightRequirement = HeightRequirement.NO_HEIGHT_RESTRICTION;
        return this;
    }
    
    /**
     * The arguments are reordered, so setYLevel(80, 20) stores 20-80, and the height mode is
     * switched to CUSTOM_RANGE.
     */
    public SpawnRuleConfig setYLevel(int min, int max) {
        this.minYLevel = Math.min(min, max);
        this.maxYLevel = Math.max(min, max);
        this.heightRequirement = HeightRequirement.CUSTOM_RANGE;
        return this;
    }
    
    public SpawnRuleConfig setLightLevel(int min, int max) {
        // Each bound is clamped to 0-15 on its own and the two are not reordered, unlike
        // setYLevel.
        this.minLightLevel = Math.max(0, Math.min(15, min));
        this.maxLightLevel = Math.max(0, Math.min(15, max));
        return this;
    }
    
    public SpawnRuleConfig setMinLightLevel(int min) {
        // These single-bound setters reset the other bound, so setMinLightLevel(5) followed by
        // setMaxLightLevel(7) leaves 0-7, not 5-7; use setLightLevel for both.
        return setLightLevel(min, 15);
    }
    
    public SpawnRuleConfig setMaxLightLevel(int max) {
        return setLightLevel(0, max);
    }
    
    /**
     * Replaces any earlier list and switches the mode to SPECIFIC_BLOCKS; calling it with no
     * blocks leaves an empty list that no block matches.
     */
    public SpawnRuleConfig setRequiredBlocks(Block... blocks) {
        this.requiredBlocks.clear();
        this.requiredBlocks.addAll(Arrays.asList(blocks));
        this.blockRequirement = BlockRequirement.SPECIFIC_BLOCKS;
        return this;
    }
    
    public SpawnRuleConfig setForbiddenBlocks(Block... blocks) {
        // Forbidden blocks apply whatever the block mode is, and each call replaces the previous
        // list.
        this.forbiddenBlocks.clear();
        this.forbiddenBlocks.addAll(Arrays.asList(blocks));
        return this;
    }
    
    public SpawnRuleConfig setRequireSolidGround(boolean require) {
        this.requireSolidGround = require;
        return this;
    }
    
    public SpawnRuleConfig setAvoidLeaves(boolean avoid) {
        this.avoidLeaves = avoid;
        return this;
    }
    
    public SpawnRuleConfig setAllowWaterSpawning(boolean allow) {
        this.allowWaterSpawning = allow;
        // 允许水中生成时不再要求固体地面
        if (allow) {
            // Enabling fluid spawning turns solid ground off, but disabling it does not turn it
            // back on; a later setRequireSolidGround(true) restores the requirement.
            this.requireSolidGround = false;
        }
        return this;
    }
    
    public SpawnRuleConfig setAllowLavaSpawning(boolean allow) {
        this.allowLavaSpawning = allow;
        // 允许岩浆中生成时不再要求固体地面
        if (allow) {
            this.requireSolidGround = false;
        }
        return this;
    }
    
    public SpawnRuleConfig setRequireSkyAccess(boolean require) {
        this.requireSkyAccess = require;
        return this;
    }
    
    public SpawnRuleConfig setPlayerDistance(int min, int max) {
        this.minDistanceFromPlayer = Math.max(0, min);
        // The maximum is raised to at least the unclamped minimum, so setPlayerDistance(10, 4)
        // stores 10-10.
        this.maxDistanceFromPlayer = Math.max(min, max);
        return this;
    }
    
    // Getter方法
    public TimeRequirement getTimeRequirement() { return timeRequirement; }
    public HeightRequirement getHeightRequirement() { return heightRequirement; }
    public int getMinYLevel() { return minYLevel; }
    public int getMaxYLevel() { return maxYLevel; }
    public int getMinLightLevel() { return minLightLevel; }
    public int getMaxLightLevel() { return maxLightLevel; }
    public BlockRequirement getBlockRequirement() { return blockRequirement; }
    /**
     * Both block getters return the live lists.
     */
    public List<Block> getRequiredBlocks() { return requiredBlocks; }
    public List<Block> getForbiddenBlocks() { return forbiddenBlocks; }
    public boolean isRequireSolidGround() { return requireSolidGround; }
    public boolean isAvoidLeaves() { return avoidLeaves; }
    public boolean isAllowWaterSpawning() { return allowWaterSpawning; }
    public boolean isAllowLavaSpawning() { return allowLavaSpawning; }
    public boolean isRequireSkyAccess() { return requireSkyAccess; }
    public int getMinDistanceFromPlayer() { return minDistanceFromPlayer; }
    public int getMaxDistanceFromPlayer() { return maxDistanceFromPlayer; }
    
    @Override
    public String toString() {
        // Only the main modes and the light range are printed; the block lists and fluid flags are
        // omitted.
        return "SpawnRuleConfig{" +
                "time=" + timeRequirement +
                ", height=" + heightRequirement +
                ", light=" + minLightLevel + "-" + maxLightLevel +
                ", blocks=" + blockRequirement +
                ", solidGround=" + requireSolidGround +
                '}';
    }
}
