/*
 * Holds the settings for spawning a group of follower entities around a leader, built through
 * chained setters that clamp their inputs. Follower types are stored as weighted entries, and
 * getTotalWeight and hasFollowerTypes summarise them for weighted selection. The radius, attempt
 * count, ground, leaves and light fields are plain values that this class only stores.
 */
package net.telvafen.hoyocraft.entity.spawn;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

/**
 * 组队刷怪配置类，定义怪物组队生成的规则
 * - 支持配置跟随者数量和类型
 * - 支持不同跟随者类型的权重系统
 * - 支持生成半径限制
 * - 支持特定位置检查
 */
public class GroupSpawnConfig {
    
    /**
     * The minimum and maximum are clamped separately and never checked against each other, so a
     * minimum above the maximum is possible.
     */
    private int minFollowers = 1;           // 最少跟随者数量
    private int maxFollowers = 3;           // 最多跟随者数量
    /**
     * Entries are kept in insertion order, and adding the same type twice creates two entries
     * whose weights add together.
     */
    private final List<FollowerSpawnEntry> followerTypes = new ArrayList<>();
    private int spawnRadius = 8;           // 生成半径（方块）
    private int maxSpawnAttempts = 20;     // 最大生成尝试次数
    private boolean requireSolidGround = true;  // 要求固体地面
    private boolean avoidLeaves = true;    // 避免树叶
    private int minimumLightLevel = 4;     // 最小光照等级
    
    /**
     * 设置最小跟随者数量
     */
    public GroupSpawnConfig setMinFollowers(int min) {
        // Zero followers is allowed as a minimum, while the maximum setter forces at least 1.
        this.minFollowers = Math.max(0, min);
        return this;
    }
    
    /**
     * 设置最大跟随者数量
     */
    public GroupSpawnConfig setMaxFollowers(int max) {
        this.maxFollowers = Math.max(1, max);
        return this;
    }
    
    /**
     * 添加跟随者类型
     * @param entityType 实体类型
     * @param weight 生成权重（数值越大越容易生成）
     */
    public GroupSpawnConfig addFollowerType(EntityType<? extends GenshinEntity> entityType, int weight) {
        // Non-positive weights are dropped silently and the call still returns this for chaining.
        if (weight > 0) {
            this.followerTypes.add(new FollowerSpawnEntry(entityType, weight));
        }
        return this;
    }
    
    /**
     * 设置生成半径
     */
    public GroupSpawnConfig setSpawnRadius(int radius) {
        this.spawnRadius = Math.max(1, radius);
        return this;
    }
    
    /**
     * 设置最大生成尝试次数
     */
    public GroupSpawnConfig setMaxSpawnAttempts(int attempts) {
        this.maxSpawnAttempts = Math.max(1, attempts);
        return this;
    }
    
    /**
     * 设置是否要求固体地面
     */
    public GroupSpawnConfig setRequireSolidGround(boolean require) {
        this.requireSolidGround = require;
        return this;
    }
    
    /**
     * 设置是否避免树叶
     */
    public GroupSpawnConfig setAvoidLeaves(boolean avoid) {
        this.avoidLeaves = avoid;
        return this;
    }
    
    /**
     * 设置最小光照等级
     */
    public GroupSpawnConfig setMinimumLightLevel(int lightLevel) {
        // Light is clamped into Minecraft's 0-15 range; 20 becomes 15 and -3 becomes 0.
        this.minimumLightLevel = Math.max(0, Math.min(15, lightLevel));
        return this;
    }
    
    // Getters
    public int getMinFollowers() { return minFollowers; }
    public int getMaxFollowers() { return maxFollowers; }
    /**
     * Returns the live list, so changes made by callers affect this config.
     */
    public List<FollowerSpawnEntry> getFollowerTypes() { return followerTypes; }
    public int getSpawnRadius() { return spawnRadius; }
    public int getMaxSpawnAttempts() { return maxSpawnAttempts; }
    public boolean isRequireSolidGround() { return requireSolidGround; }
    public boolean isAvoidLeaves() { return avoidLeaves; }
    public int getMinimumLightLevel() { return minimumLightLevel; }
    
    /**
     * 获取总权重
     */
    public int getTotalWeight() {
        // For weights 3 and 1 the total is 4, giving the first type a three-in-four share under
        // weighted selection.
        return followerTypes.stream()
                .mapToInt(FollowerSpawnEntry::getWeight)
                .sum();
    }
    
    /**
     * 检查是否有有效的跟随者类型
     */
    public boolean hasFollowerTypes() {
        // Because addFollowerType accepts only positive weights, a non-empty list normally has a
        // positive total; the second test also covers an int overflow of the sum.
        return !followerTypes.isEmpty() && getTotalWeight() > 0;
    }
    
    /**
     * 跟随者生成条目
     */
    public static class FollowerSpawnEntry {
        private final EntityType<? extends GenshinEntity> entityType;
        private final int weight;
        
        public FollowerSpawnEntry(EntityType<? extends GenshinEntity> entityType, int weight) {
            this.entityType = entityType;
            this.weight = weight;
        }
        
        public EntityType<? extends GenshinEntity> getEntityType() { return entityType; }
        public int getWeight() { return weight; }
        
        @Override
        public String toString() {
            return entityType.getDescriptionId() + " (weight: " + weight + ")";
        }
    }
    
    @Override
    public String toString() {
        // Only follower count, type count and radius are printed; the other settings are left out
        // of the log text.
        return "GroupSpawnConfig{" +
                "followers=" + minFollowers + "-" + maxFollowers +
                ", types=" + followerTypes.size() +
                ", radius=" + spawnRadius +
                '}';
    }
}
