/*
 * Runs an abstract combat goal for GenshinEntity that alternates between positioning and running
 * one IGenshinAction at a time. With no action active, handleDefaultBehavior counts down the
 * cooldown between actions and moves toward or away from the target. Once the cooldown ends with
 * the target in range, it picks a random action that canPerform accepts. With an action active,
 * handleActionExecution calls perform each tick until actionTime reaches the action's duration. It
 * then stops the action, resets animation states through the subclass hook and sets the
 * post-action cooldown.
 */
package net.telvafen.hoyocraft.entity.core.combat;

import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.core.combat.actions.IGenshinAction;

public abstract class GenshinAttackGoal extends Goal {
    protected final GenshinEntity entity;
    protected LivingEntity target;
    protected final Random random = new Random();

    /**
     * Counted down only in handleDefaultBehavior. The starting 20 therefore holds off the first
     * action for at least 20 ticks, and stop does not reset it.
     */
    protected int cooldown = 20; // 冷却时间
    protected int actionTime = 0; // 当前动作执行时间
    protected IGenshinAction currentAction = null; // 当前执行的战斗动作
    protected boolean hasAttacked = false; // 当前动作是否产生了实际效果 (粗略标记)

    public GenshinAttackGoal(GenshinEntity entity) {
        this.entity = entity;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        target = entity.getTarget();
        return target != null && target.isAlive(); // 有目标且目标存活即可使用
    }

    @Override
    public boolean canContinueToUse() {
        // 如果当前正在执行一个不能中断的动作（如跳跃攻击、范围攻击等），则继续使用
        if (currentAction != null && !currentAction.requiresImmediateFinish()) {
            return true;
        }
        return this.canUse();
    }

    @Override
    public void tick() {
        target = entity.getTarget();
        // 如果目标丢失且当前没有正在执行的非立即完成动作，则返回让目标系统重新获取目标
        if (target == null && (currentAction == null || currentAction.requiresImmediateFinish())) {
            return;
        }

        if (currentAction == null) {
            handleDefaultBehavior(); // 处理战斗选择逻辑
        } else {
            handleActionExecution(); // 处理正在执行的动作
        }
    }

    protected void handleActionExecution() {
        // 处理目标丢失或没有动作的情况
        if (target == null || !target.isAlive() || currentAction == null) {
            if (currentAction == null) { // currentAction 为 null，直接返回
                return;
            }
            if (target == null || !target.isAlive()) {
                // 如果目标丢失，强制停止需要立即完成的动作；其他动作如果调用了perform，可能需要自己处理目标丢失
                if (currentAction.requiresImmediateFinish()) {
                    currentAction.stop(entity);
                    resetEntityAnimationStates(); // 重置动画
                    currentAction = null;
                    return;
                }
            }
        }
        // 执行当前动作逻辑
        currentAction.perform(entity, target);
        // Counts perform calls. With a duration of 30, the action is stopped right after its 30th
        // perform.
        actionTime++;
        // 检查动作是否执行完毕
        if (actionTime >= getActionDuration(currentAction)) {
            System.out.println("[SERVER GenshinAttackGoal for " + entity.getEncodeId() + " Tick: " + entity.tickCount
                    + "] Action " + (currentAction != null ? currentAction.getName() : "null")
                    + " deemed finished. Duration: " + actionTime + "/" + getActionDuration(currentAction)
                    + ". Calling currentAction.stop().");
            if (currentAction != null) { // 保护性检查
                currentAction.stop(entity); // 调用停止方法
            }
            resetEntityAnimationStates();
            currentAction = null;
            // Restarts the gap before the next selection, which is 21 ticks by default.
            cooldown = getActionCooldown(); // 设置行动后冷却
            System.out.println("[SERVER GenshinAttackGoal for " + entity.getEncodeId() + " Tick: " + entity.tickCount
                    + "] Action finished. Resetting inter-action cooldown to: " + cooldown);
            hasAttacked = false; // 重置是否攻击标记
        }
    }

    protected void moveNormally(double speedModifier) {
        if (target == null || !target.isAlive()) {
            this.entity.getNavigation().stop();
            return;
        }

        // Uses squared center distances. The defaults 25 and 16 mean chase beyond 5 blocks, back
        // off inside 4 blocks, and stand still between them.
        double distanceToTarget = this.entity.distanceToSqr(target);
        double stopDistanceSq = getStopDistanceSq(); // 停止追击的距离
        double tooCloseDistanceSq = getTooCloseDistanceSq(); // 太近的距离

        if (distanceToTarget > stopDistanceSq) {
            // 距离较远，移动到目标
            this.entity.getNavigation().moveTo(this.target, speedModifier);
        } else if (distanceToTarget < tooCloseDistanceSq) {
            // 距离太近，尝试后退（简单实现）

            // --- 固定头部转向目标 ---
            // 在后退时，保持头部持续转向目标
            float maxYawChangePerTick = 30.0F; // 每tick最大转向30度
            float maxPitchChangePerTick = 30.0F; // 每tick最大改变30度俯仰
            this.entity.lookAt(target, maxYawChangePerTick, maxPitchChangePerTick);

            // --- 简单的远离逻辑 ---
            // 向量：从目标指向实体，并归一化
            double deltaX = this.entity.getX() - this.target.getX();
            double deltaZ = this.entity.getZ() - this.target.getZ();
            // Uses the horizontal distance only. The vertical velocity is kept below so gravity
            // and jumps are unaffected.
            double len = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            // Skips backing off when the two positions nearly coincide, since the direction cannot
            // be normalized.
            if (len > 0.01) { // 避免除零
                deltaX /= len;
                deltaZ /= len;
                // 沿该向量移动一小段距离
                this.entity.setDeltaMovement(deltaX * getTooCloseBackoffSpeed(), this.entity.getDeltaMovement().y, deltaZ * getTooCloseBackoffSpeed());
                // Stops any active path so navigation does not overwrite the manual velocity.
                if (!this.entity.getNavigation().isDone()) {
                    // 手动设置了移动，停止旧导航
                    this.entity.getNavigation().stop();
                }
            }
        } else {
            // --- 在理想距离内 ---
            // 停止移动，并继续面向目标
            this.entity.getNavigation().stop();
            this.entity.lookAt(target, 30.0F, 30.0F); // 确保在停止时也面向目标
        }
    }

    @Override
    public void stop() {
        super.stop(); // 调用父类 stop
        // 如果有正在执行的动作，在Goal停止时也尝试停止它
        if (currentAction != null) {
            currentAction.stop(entity);
            currentAction = null;
        }
        // The cooldown is left unchanged, so a restarted goal continues from the remaining
        // countdown.
        actionTime = 0; // 重置动作时间
        resetEntityAnimationStates(); // 确保在Goal停止时，所有相关的GenshinEntity动画状态都被重置
    }

    protected abstract void resetEntityAnimationStates();


    protected void handleDefaultBehavior() {
        LivingEntity target = this.entity.getTarget();
        if (target == null || !target.isAlive()) {
            return; // 保持现状，等待新目标
        }

        // Measures the 3D distance between centers minus both half widths. For example, centers 5
        // apart with widths 1 and 0.6 give 5 − 0.5 − 0.3 = 4.2, which lies within the default 3–5
        // range.
        double distanceToActionPoint = entity.distanceTo(target) - entity.getBbWidth() / 2.0 - target.getBbWidth() / 2.0;
        distanceToActionPoint = distanceToActionPoint * distanceToActionPoint;

        // 获取动作所需的理想距离范围
        double minActionDistSq = getMinActionDistance() * getMinActionDistance();
        double maxActionDistSq = getMaxActionDistance() * getMaxActionDistance();
        boolean inActionRange = distanceToActionPoint >= minActionDistSq && distanceToActionPoint <= maxActionDistSq;

        if (this.cooldown > 0) {
            // Counts down even while the target is out of range, so the cooldown can expire during
            // the approach.
            this.cooldown--;
        }

        if (this.cooldown <= 0 && inActionRange) {
            // 冷却结束且在动作范围内，选择新动作
            System.out.println("[SERVER GenshinAttackGoal for " + entity.getEncodeId() + " Tick: "
                    + entity.tickCount + "] Inter-action cooldown expired and in range. Selecting new action.");
            // If nothing is chosen, cooldown stays at zero, so selection is retried on every
            // in-range tick.
            this.currentAction = selectRandomAction();

            if (this.currentAction != null) {
                System.out.println("[SERVER GenshinAttackGoal for " + entity.getEncodeId() + " Tick: "
                        + entity.tickCount + "] Selected action: " + currentAction.getName()
                        + ". Calling currentAction.start().");
                this.currentAction.start(entity);
            } else {
                System.out.println("[SERVER GenshinAttackGoal for " + entity.getEncodeId() + " Tick: "
                        + entity.tickCount + "] No valid action selected. Moving normally.");
                // 没有可用动作时，继续常规移动
                double speedMultiplier = entity.getNavigationSpeedMultiplier();
                this.moveNormally(speedMultiplier);
            }
            // Starts the new action's elapsed time from zero.
            this.actionTime = 0;
            this.hasAttacked = false;
        } else {
            // 冷却中或不在动作范围，执行常规移动
            double speedMultiplier = entity.getNavigationSpeedMultiplier();
            this.moveNormally(speedMultiplier);
        }
    }

    protected IGenshinAction selectRandomAction() {
        // Every supplier is invoked on each selection, before filtering by canPerform.
        List<Supplier<IGenshinAction>> availableActionSuppliers = entity.getAvailableCombatActions();
        if (availableActionSuppliers == null || availableActionSuppliers.isEmpty()) {
            return null; // 确保在没有提供任何动作时返回null
        }

        List<IGenshinAction> resolvedActions = availableActionSuppliers.stream()
                .map(Supplier::get)
                .filter(action -> {
                    return action.canPerform(entity);
                })
                .collect(Collectors.toList());

        if (resolvedActions.isEmpty()) {
            return null;
        }

        // Picks uniformly among the valid actions. For example, with three valid actions each has
        // a one-in-three chance.
        return resolvedActions.get(random.nextInt(resolvedActions.size()));
    }

    // --- 可配置方法 ---
    // 子类可以覆盖这些方法以提供特定行为参数

    /** @return 发动攻击的最小距离 */
    protected double getMinActionDistance() { return 3.0; }

    /** @return 发动攻击的最大距离 */
    protected double getMaxActionDistance() { return 5.0d; }

    /** @return 停止追击的距离 (平方) */
    protected double getStopDistanceSq() { return 25.0D; }

    /** @return 被认为“太近”并需要后退的距离 (平方) */
    protected double getTooCloseDistanceSq() { return 16.0D; }

    /** @return “太近”时使用的后退速度因子 */
    protected double getTooCloseBackoffSpeed() { return 0.2; }

    /** @return 移动速度因子 */
    protected double getMoveSpeed() { return 1.0; }

    /**
     * 获取动作完成后的冷却时间。
     * 子类可以覆盖此方法返回不同的冷却值。
     * @return 冷却时间 (ticks)
     */
    protected int getActionCooldown() { return 21; }

    /**
     * 获取动作的总持续时间（ticks）
     * @param action 执行的动作
     * @return 持续时间
     */
    protected int getActionDuration(IGenshinAction action) {
        // 简单实现：依赖动作自身定义的 cooldown 作为其总时长
        return action.getCooldown();
    }
}
