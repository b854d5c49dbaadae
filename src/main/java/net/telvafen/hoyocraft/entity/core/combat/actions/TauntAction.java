/*
 * Decides whether a tauntable entity may taunt its current target, then runs the taunt. canPerform
 * checks its conditions in order and returns false at the first one that fails: a jumping hydro
 * slime, a missing ITauntableGenshinEntity interface, an empty list of taunt states, a dead or
 * absent target, and a target outside a distance band. start picks a random taunt state and halts
 * navigation. perform keeps the entity still and facing the target. stop writes taunt state 0 to
 * clear whatever start set.
 */
package net.telvafen.hoyocraft.entity.core.combat.actions;

import java.util.Random;

import net.minecraft.world.entity.LivingEntity;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.core.combat.ITauntableGenshinEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.HydroSlimeEntity;

/**
 * General Taunt Action for ITauntableGenshinEntity.
 * Causes the entity to randomly play one of its available taunt animations by setting its taunt state.
 */
public class TauntAction implements IGenshinAction {

    /**
     * Counts perform calls since the last start, which zeroes it.
     */
    private int actionTicks = 0;
    /**
     * Used only by start to choose among the entity's taunt states.
     */
    private final Random random = new Random();

    @Override
    public boolean canPerform(GenshinEntity entity) {
        // Hydro Slime Check
        if (entity instanceof HydroSlimeEntity slimeEntity && slimeEntity.isJumpingAttack()) {
            System.out.println("TauntAction: canPerform - HydroSlime entity " + entity.getId() + " is currently jumping. Returning false."); // DEBUG LINE
            return false;
        }
        // Entity Check
        if (!(entity instanceof ITauntableGenshinEntity tauntableEntity)) {
            System.out.println("TauntAction: canPerform - Entity does not implement ITauntableGenshinEntity. Returning false."); // DEBUG LINE
            return false;
        }
        // Check available states
        if (tauntableEntity.getAvailableTauntStates().length == 0) {
            System.out.println("TauntAction: canPerform - No available taunt states. Returning false."); // DEBUG LINE
            return false;
        }
        // Target Check
        if (entity.getTarget() == null || !entity.getTarget().isAlive()) {
            System.out.println("TauntAction: canPerform - No valid target. Returning false."); // DEBUG LINE
            return false;
        }
        // Distance Check (Condition: 3.5 to 4.5, inclusive)
        LivingEntity target = entity.getTarget();
        // Squared distances avoid a square root, so the 3.5 to 4.5 block band becomes 12.25 to
        // 20.25. A target 4 blocks away gives 16.0 and passes, one 3 blocks away gives 9.0 and
        // fails, and one 5 blocks away gives 25.0 and fails.
        double distanceToTargetSq = entity.distanceToSqr(target);
        double tauntDistance = 4.0;
        double tauntTolerance = 0.5;
        double minTauntDistanceSq = (tauntDistance - tauntTolerance) * (tauntDistance - tauntTolerance); // 3.5^2
        double maxTauntDistanceSq = (tauntDistance + tauntTolerance) * (tauntDistance + tauntTolerance); // 4.5^2
        boolean isWithinTauntDistance = distanceToTargetSq >= minTauntDistanceSq && distanceToTargetSq <= maxTauntDistanceSq;
        System.out.println("TauntAction: canPerform check for entity " + entity.getId() + ". DistanceSq=" + distanceToTargetSq + ". Within range [" + minTauntDistanceSq + "-" + maxTauntDistanceSq + "]? " + isWithinTauntDistance); // DEBUG LINE

        return isWithinTauntDistance;
    }

    @Override
    public boolean requiresImmediateFinish() {
        return false;
    }

    /**
     * Navigation is stopped so the entity does not keep walking while the taunt animation starts.
     */
    @Override
    public void start(GenshinEntity entity) {
        actionTicks = 0;
        if (entity instanceof ITauntableGenshinEntity tauntableEntity) {
            int[] availableStates = tauntableEntity.getAvailableTauntStates();
            if (availableStates.length > 0) {
                // Each state is equally likely: with states {1, 2, 3}, nextInt(3) yields an index
                // from 0 to 2.
                int chosenState = availableStates[random.nextInt(availableStates.length)];
                tauntableEntity.setTauntState(chosenState);
            } else {
                // Falls back to state 0 when no states exist, the same value stop uses to mean no
                // taunt.
                tauntableEntity.setTauntState(0);
            }
        }
        entity.getNavigation().stop();
    }

    @Override
    public void stop(GenshinEntity entity) {
        if (entity instanceof ITauntableGenshinEntity tauntableEntity) {
            tauntableEntity.setTauntState(0);
            System.out.println("TauntAction: Setting taunt state to 0 on stop."); // DEBUG LINE
        }
    }

    /**
     * Stopping navigation again on every call keeps movement from resuming mid-taunt, and lookAt
     * turns the entity at most 30 degrees in yaw and pitch per call.
     */
    @Override
    public void perform(GenshinEntity entity, LivingEntity target) {
        entity.getNavigation().stop();
        if (target != null) {
            entity.lookAt(target, 30.0f, 30.0f);
        }
        actionTicks++;
    }

    @Override
    public int getCooldown() {
        return 20; 
    }

    @Override
    public String getName() {
        return "Taunt";
    }
}
