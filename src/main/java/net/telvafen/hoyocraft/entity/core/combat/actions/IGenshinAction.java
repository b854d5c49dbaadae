package net.telvafen.hoyocraft.entity.core.combat.actions;

import net.minecraft.world.entity.LivingEntity;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

/**
 * Defines a discrete action that a GenshinEntity can perform.
 */
public interface IGenshinAction {
    /**
     * Checks if this action can currently be performed by the entity.
     *
     * @param entity The entity attempting to perform the action.
     * @return true if the action can be performed, false otherwise.
     */
    boolean canPerform(GenshinEntity entity);

    /**
     * Executes the action. This method is typically called every tick
     * while the action is active (from start to finish).
     *
     * @param entity The entity performing the action.
     * @param target The current target of the entity, if any.
     */
    void perform(GenshinEntity entity, LivingEntity target);

    /**
     * Gets the total duration (e.g., cooldown or execution time) of this action in game ticks.
     *
     * @return Duration in ticks.
     */
    int getCooldown();

    /**
     * Gets a descriptive name for this action, for logging or debugging.
     *
     * @return The name of the action.
     */
    String getName();

    /**
     * Default implementation for starting an action (e.g., play animation).
     * Subclasses can override this.
     * @param entity The entity starting the action.
     */
    default void start(GenshinEntity entity) { /* No-op by default */ }

    /** Called when the action ends, at its natural end or cut short.
     * Implementations may clear flags / animations / velocity here.
     */
    void stop(GenshinEntity entity);

    /**
     * 是否要求动作瞬时完成。
     */
    boolean requiresImmediateFinish();
}
