/*
 * Makes a DendroSlimeEntity flee to a random position only while it is on fire, reusing
 * PanicGoal's position search and pathing. start plays the panic animation and prints the path
 * target to standard output. stop clears that animation, and the goal ends as soon as the fire
 * goes out.
 */
package net.telvafen.hoyocraft.entity.ai.goal;

import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.DendroSlimeEntity;

public class CustomFirePanicGoal extends PanicGoal {
    private final DendroSlimeEntity dendroSlime;

    public CustomFirePanicGoal(DendroSlimeEntity mob, double speedModifier) {
        super(mob, speedModifier);
        this.dendroSlime = mob;
    }

    @Override
    public boolean canUse() {
        if (!dendroSlime.isOnFire()) {
            return false;
        }

        // Panic only while on fire; then just look for a position to flee to.
        if (this.findRandomPosition()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canContinueToUse() {
        if (!dendroSlime.isOnFire()) {
            return false;
        }
        // Call super for regular stop conditions (like path finished, reached target)
        return super.canContinueToUse();
    }

    @Override
    public void start() {
        super.start(); // Sets the path
        dendroSlime.playAnimation("dendro_slime.animation.panic");
        System.out.println("[CustomFirePanicGoal] Started for " + dendroSlime.getId() + ". Playing 'dendro_slime.animation.panic'.");

        if (this.mob.getNavigation().getPath() != null) {
            System.out.println("    Path target: " + this.mob.getNavigation().getPath().getTarget().toString());
        } else {
            System.out.println("    Path is NULL after super.start() - This means findRandomPosition likely failed or was overridden.");
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Only the panic animation is stopped, so another action animation that has replaced it
        // keeps playing.
        if ("dendro_slime.animation.panic".equals(dendroSlime.getCurrentActionAnimationName())) {
            dendroSlime.stopCurrentActionAnimation();
        }
    }
}
