/*
 * Sends a mob with no attack target walking to a lit Hilichurl Campfire within searchRadius.
 * canUse runs a throttled search and keeps the nearest lit campfire only when a full path to it
 * exists. start begins the walk, and tick turns the head, paths again if navigation stops early
 * and sets reachedTarget within two blocks. canContinueToUse ends the goal on arrival, when the
 * mob gains a target, or when the campfire goes out or disappears.
 */
package net.telvafen.hoyocraft.entity.ai.goal.vanillamonster;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.telvafen.hoyocraft.block.ModBlocks;

/**
 * AI Goal: Find and move towards nearby lit Hilichurl Campfire Blocks.
 */
public class FindAndMoveToHilichurlCampfireGoal extends Goal {
    private final Mob mob;
    private final double speedModifier;
    private int searchCooldown;
    private BlockPos targetCampfirePos;
    private boolean reachedTarget;
    private final int searchRadius;

    private static final int DEFAULT_SEARCH_COOLDOWN = 200;
    private static final double REACHED_DISTANCE_SQR = 4.0;
    public FindAndMoveToHilichurlCampfireGoal(Mob mob, double speedModifier, int searchRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.searchRadius = searchRadius;
        // Delays the first search by 0 to 49 canUse polls, so mobs spawned together don't all scan
        // on the same tick.
        this.searchCooldown = mob.getRandom().nextInt(50); // 初始生成时随机延迟寻找
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }
    @Override
    public boolean canUse() {
        // 如果有攻击目标则不寻找营火
        if (this.mob.getTarget() != null) {
            return false;
        }
        // 冷静期检查
        if (this.searchCooldown > 0) {
            // The cooldown counts canUse polls made while the mob has no target, not elapsed time.
            this.searchCooldown--;
            return false;
        }
        // --- 查找并寻路 ---
        this.searchCooldown = DEFAULT_SEARCH_COOLDOWN + this.mob.getRandom().nextInt(100);
        Optional<BlockPos> foundPos = findNearestLitHilichurlCampfire();
        if (foundPos.isPresent()) {
            this.targetCampfirePos = foundPos.get();
            // 检查是否能寻路过去
            Path path = this.mob.getNavigation().createPath(this.targetCampfirePos, 0);
            // canReach requires the path to end at the campfire, so a path that stops short does
            // not start the goal.
            return path != null && path.canReach();
        }
        return false;
    }
    @Override
    public boolean canContinueToUse() {
        // 满足条件:
        // 1. 没有攻击目标
        // 2. 有营火目标
        // 3. 未到达目标
        // 4. 营火仍点燃
        if (this.mob.getTarget() != null || this.targetCampfirePos == null || this.reachedTarget) {
            return false;
        }

        BlockState state = this.mob.level().getBlockState(this.targetCampfirePos);
        // A campfire that is put out or removed mid-walk ends the goal.
        return state.is(ModBlocks.HILICHURL_CAMPFIRE.get()) &&
                state.getValue(CampfireBlock.LIT);
    }
    @Override
    public void start() {
        if (this.targetCampfirePos != null) {
            this.mob.getNavigation().moveTo(
                    this.targetCampfirePos.getX() + 0.5,
                    this.targetCampfirePos.getY(),
                    this.targetCampfirePos.getZ() + 0.5,
                    this.speedModifier
            );
        }
        // Reset on every start, because stop leaves the flag from the previous run.
        this.reachedTarget = false;
    }
    @Override
    public void stop() {
        this.mob.getNavigation().stop();
        this.targetCampfirePos = null;
    }
    @Override
    public void tick() {
        if (this.targetCampfirePos == null) return;
        // 面向营火方块
        this.mob.getLookControl().setLookAt(
                this.targetCampfirePos.getX() + 0.5,
                this.targetCampfirePos.getY() + 0.5,
                this.targetCampfirePos.getZ() + 0.5,
                10.0f,
                this.mob.getMaxHeadXRot()
        );
        // 检查距离
        if (this.mob.blockPosition().distSqr(this.targetCampfirePos) <= REACHED_DISTANCE_SQR) {
            this.reachedTarget = true;
        }
        // 如果路径结束但未到达, 尝试重新寻路一次
        else if (this.mob.getNavigation().isDone() && !this.reachedTarget) {
                this.mob.getNavigation().moveTo(
                        this.targetCampfirePos.getX() + 0.5,
                        this.targetCampfirePos.getY(),
                        this.targetCampfirePos.getZ() + 0.5,
                        this.speedModifier
                );
        }
    }
    private Optional<BlockPos> findNearestLitHilichurlCampfire() {
        Level level = this.mob.level();
        BlockPos mobPos = this.mob.blockPosition();
        // Vertical reach is half the radius by integer division, so a radius of 9 searches 4
        // blocks up and down.
        return BlockPos.findClosestMatch(
                mobPos,
                this.searchRadius,
                this.searchRadius/2,
                currentPos -> {
                    BlockState blockState = level.getBlockState(currentPos);
                    return blockState.is(ModBlocks.HILICHURL_CAMPFIRE.get())
                            && blockState.hasProperty(CampfireBlock.LIT)
                            && blockState.getValue(CampfireBlock.LIT);
                }
        );
    }
    // 始终检查
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
