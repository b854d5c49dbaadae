/*
 * Makes a GenshinEntity halt and face its target for a fixed number of ticks when it gains aggro.
 * The goal starts only when the entity's cooldown allows, its needs-reaction flag is set and its
 * target is alive. start clears the flag and begins the cooldown, so each reaction fires once
 * until something sets the flag again. The aggro indicator stays visible from start until stop.
 * Claiming MOVE and LOOK keeps goals needing those flags from running alongside it.
 */
package net.telvafen.hoyocraft.entity.core.combat;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

public class AggroReactionGoal<T extends GenshinEntity> extends Goal {
    protected final T entity;
    private int reactionTimer = 0;
    private final int reactionDurationTicks;

    public AggroReactionGoal(T entity, int reactionDurationTicks) {
        this.entity = entity;
        this.reactionDurationTicks = reactionDurationTicks;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // 使用 entity.canStartAggroReaction()
        boolean canStartDueToCooldown = entity.canStartAggroReaction();
        boolean needsToReactFlag = entity.isNeedsAggroReaction(); // 检查是否需要反应
        boolean hasValidTarget = entity.getTarget() != null && entity.getTarget().isAlive();

        return canStartDueToCooldown && needsToReactFlag && hasValidTarget;
    }

    @Override
    public void start() {
        this.reactionTimer = 0;
        entity.setNeedsAggroReaction(false); // 清除需要反应的标志
        entity.triggerAggroReactionCooldown(); // 开始 "真正" 的反应冷却
        entity.getNavigation().stop(); // 停止移动
        LivingEntity target = entity.getTarget();
        if (target != null) {
            // A turn limit of 360 degrees snaps the entity to face the target in one call.
            entity.lookAt(target, 360.0F, 360.0F); // 面向目标
        }
        entity.setShowAggroIndicator(true); // 显示视觉提示
    }

    @Override
    public void tick() {
        this.reactionTimer++;
        LivingEntity target = entity.getTarget();
        if (target != null) {
            entity.lookAt(target, 360.0F, 360.0F); // 持续面向目标
        }
        // Navigation is stopped every tick, which cancels any path set by other code during the
        // reaction.
        entity.getNavigation().stop(); // 确保不移动
    }

    @Override
    public boolean canContinueToUse() {
        // The timer is 0 after start and rises once per tick, so a duration of 40 ends the goal
        // after 40 ticks, or earlier if the target dies or is lost.
        return this.reactionTimer < this.reactionDurationTicks &&
                entity.getTarget() != null && entity.getTarget().isAlive();
    }

    @Override
    public void stop() {
        this.reactionTimer = 0;
        entity.setShowAggroIndicator(false); // 隐藏视觉提示
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticking every game tick keeps reactionTimer in real ticks.
        return true;
    }
}
