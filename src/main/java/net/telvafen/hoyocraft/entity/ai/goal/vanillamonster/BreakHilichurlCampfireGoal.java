/*
 * Makes a mob with no attack target stand next to a lit Hilichurl Campfire and break it over a set
 * number of ticks. canUse picks the nearest reachable lit campfire in a small box around the mob
 * and stores it in targetCampfirePos, which canContinueToUse, tick and stop all read. tick stops
 * movement, counts breakingTick up, swings and sends crack progress, and destroys the block when
 * the count reaches timeToBreak if mob griefing is on. stop clears the crack overlay and the
 * target.
 */
package net.telvafen.hoyocraft.entity.ai.goal.vanillamonster;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.telvafen.hoyocraft.block.ModBlocks;

/**
 * AI Goal: Break nearby lit Hilichurl Campfire Blocks.
 */
public class BreakHilichurlCampfireGoal extends Goal {
    private final Mob mob;
    private BlockPos targetCampfirePos;
    private int breakingTick;
    private final int timeToBreak;
    private int lastBreakProgressSent;
    private static final double BREAKING_DISTANCE_SQR = 4.0; // 2 blocks
    public BreakHilichurlCampfireGoal(Mob mob, int timeToBreak) {
        this.mob = mob;
        // Sets a floor of 20 ticks on the break time, so a value of 5 becomes 20; this also keeps
        // the divisor in tick above zero.
        this.timeToBreak = Math.max(20, timeToBreak);
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }
    @Override
    public boolean canUse() {
        if (this.mob.getTarget() != null) {
            return false;
        }
        Optional<BlockPos> closestCampfire = findNearbyLitCampfireToBreak();
        if (closestCampfire.isPresent()) {
            this.targetCampfirePos = closestCampfire.get();
            return true;
        }
        // Clears a target left from an earlier search so the other methods don't act on it.
        this.targetCampfirePos = null;
        return false;
    }
    private Optional<BlockPos> findNearbyLitCampfireToBreak() {
        // Scans 2 blocks out horizontally and 1 up or down, nearest first. A path is only built
        // for blocks that have already passed the lit-campfire checks.
        return BlockPos.findClosestMatch(
                this.mob.blockPosition(),
                2,
                1,
                (pos) -> {
                    BlockState state = this.mob.level().getBlockState(pos);
                    // 目标：已点燃的丘丘营火
                    return state.is(ModBlocks.HILICHURL_CAMPFIRE.get())
                            && state.hasProperty(CampfireBlock.LIT)
                            && state.getValue(CampfireBlock.LIT)
                            // 确保可以寻路
                            && this.mob.getNavigation().createPath(pos, 0) != null;
                }
        );
    }
    @Override
    public boolean canContinueToUse() {
        // distSqr is the squared block distance; the range matches the search box, so an offset of
        // (2,1,2) gives 9 and still counts. The goal ends once breakingTick reaches timeToBreak.
        if (this.mob.getTarget() != null || this.targetCampfirePos == null || this.breakingTick >= this.timeToBreak) {
            return false;
        }
        // The block is read again on each check, so the goal ends as soon as the campfire is put
        // out or replaced.
        BlockState state = this.mob.level().getBlockState(this.targetCampfirePos);
        // 检查方块:必须还是丘丘营火且已点燃
        return state.is(ModBlocks.HILICHURL_CAMPFIRE.get()) && state.getValue(CampfireBlock.LIT)
                // 检查距离
                && this.mob.blockPosition().distSqr(this.targetCampfirePos) <= 9.0;
    }
    @Override
    public void start() {
        this.breakingTick = 0;
        this.lastBreakProgressSent = -1;
        this.mob.getNavigation().stop();
    }
    @Override
    public void stop() {
        // -1 removes the crack overlay shown under this mob's id; only an unfinished break has its
        // overlay cleared here.
        if (this.targetCampfirePos != null && this.breakingTick < this.timeToBreak) {
            this.mob.level().destroyBlockProgress(this.mob.getId(), this.targetCampfirePos, -1);
        }
        this.breakingTick = 0;
        this.lastBreakProgressSent = -1;
        this.targetCampfirePos = null;
    }
    @Override
    public void tick() {
        if (this.targetCampfirePos == null) return;
        // 方块中心，作为LookControl的目标
        this.mob.getLookControl().setLookAt(
                targetCampfirePos.getX() + 0.5,
                targetCampfirePos.getY() + 0.5,
                targetCampfirePos.getZ() + 0.5
        );
        // 停止移动
        this.mob.getNavigation().stop();
        this.breakingTick++;
        // Swings the arm every 10 ticks, for example on ticks 10, 20 and 30.
        if (this.breakingTick % 10 == 0) {
            this.mob.swing(InteractionHand.MAIN_HAND);
        }
        // Maps the count onto crack stages 0 to 10: with timeToBreak 60, tick 6 gives 1 and tick
        // 30 gives 5.
        int progress = (int) ((float) this.breakingTick / this.timeToBreak * 10.0f);
        // Sends an update only when the stage changes, not on every tick.
        if (progress != this.lastBreakProgressSent) {
            this.mob.level().destroyBlockProgress(this.mob.getId(), this.targetCampfirePos, progress);
            this.lastBreakProgressSent = progress;
        }
        // Once the count reaches timeToBreak, canContinueToUse fails and the goal ends. With mob
        // griefing off the campfire stays, and it can be chosen again starting from a zero count.
        if (this.breakingTick >= this.timeToBreak) {
            // 销毁营火
            Level level = this.mob.level();
            if (level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
                level.destroyBlock(this.targetCampfirePos, true, this.mob);
            }
        }
    }
    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticks on every game tick so breakingTick counts real ticks.
        return true;
    }
}
