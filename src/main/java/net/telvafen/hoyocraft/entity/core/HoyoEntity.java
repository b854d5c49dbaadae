/*
 * Provides a base for pathfinding mobs with one spawn predicate and static world-query helpers.
 * checkHoyoEntitySpawnRules accepts spawn-egg, command and dispenser spawns without further
 * checks. For any other spawn reason it refuses Peaceful difficulty and requires both the spawn
 * block and the block above it to be air or replaceable, so a two-block-tall body fits. The
 * day/night, ground, leaves and light helpers are independent checks that callers can combine in
 * their own spawn rules.
 */
package net.telvafen.hoyocraft.entity.core;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public abstract class HoyoEntity extends PathfinderMob {
    
    protected HoyoEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    public static boolean checkHoyoEntitySpawnRules(
            EntityType<? extends HoyoEntity> type,
            ServerLevelAccessor level,
            MobSpawnType reason,
            BlockPos pos,
            RandomSource random) {
        // Allow spawning for specific reasons like commands or items
        if (reason == MobSpawnType.SPAWN_EGG || reason == MobSpawnType.COMMAND || reason == MobSpawnType.DISPENSER) {
            // These reasons skip the difficulty and space checks entirely.
            return true;
        }

        // 不要在Peaceful模式下生成
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        
        // 检查生成位置是否有空间
        BlockState blockAtSpawn = level.getBlockState(pos);
        // A block that can be replaced, such as grass, counts as free space alongside air.
        if (!blockAtSpawn.isAir() && !blockAtSpawn.canBeReplaced()) {
            return false; // 如果生成位置不是空气且不能被替换，则不生成
        }
        
        BlockState aboveBlock = level.getBlockState(pos.above());
        if (!aboveBlock.isAir() && !aboveBlock.canBeReplaced()) {
            return false; // 如果上方位置不是空气且不能被替换，则不生成
        }
        
        return true; // Default to true if other conditions are met
    }

    // 辅助方法：检查是否为白天
    public static boolean isDaytime(Level level) {
        // getDayTime keeps counting across days, so the modulo gives the position within the
        // 24000-tick day. For example, 37000 gives 13000, which is the first night tick.
        long timeOfDay = level.getDayTime() % 24000L;
        return timeOfDay >= 0L && timeOfDay < 13000L;
    }

    // 辅助方法：检查是否为夜晚
    public static boolean isNighttime(Level level) {
        return !isDaytime(level);
    }

    public static boolean hasSolidGround(ServerLevelAccessor level, BlockPos pos) {
        // Ground checks look at the block under pos, not at pos itself.
        BlockState blockBelow = level.getBlockState(pos.below());
        return blockBelow.isSolid();
    }

    public static boolean isOnLeaves(ServerLevelAccessor level, BlockPos pos) {
        BlockState blockBelow = level.getBlockState(pos.below());
        return blockBelow.is(BlockTags.LEAVES);
    }

    public static int getLightLevel(ServerLevelAccessor level, BlockPos pos) {
        // Read at pos itself, not at the block below as the ground helpers do.
        return level.getMaxLocalRawBrightness(pos);
    }


    public static boolean hasMinimumLight(ServerLevelAccessor level, BlockPos pos, int minLight) {
        // Inclusive threshold: with minLight 7, a level of exactly 7 passes.
        return getLightLevel(level, pos) >= minLight;
    }
}
