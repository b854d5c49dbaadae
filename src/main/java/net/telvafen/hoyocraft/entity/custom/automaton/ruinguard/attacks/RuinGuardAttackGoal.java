/*
 * Ruin guard attack goal: it refuses to start while the guard's inactive state is above zero and
 * otherwise defers to the shared attack checks. It acts only from 0 to 1.6 blocks and returns zero
 * for the stop, too-close and backoff values.
 */
package net.telvafen.hoyocraft.entity.custom.automaton.ruinguard.attacks;

import net.telvafen.hoyocraft.entity.core.combat.GenshinAttackGoal;
import net.telvafen.hoyocraft.entity.custom.automaton.ruinguard.RuinGuardEntity;

public class RuinGuardAttackGoal extends GenshinAttackGoal {
    private final RuinGuardEntity ruinGuard;

    public RuinGuardAttackGoal(RuinGuardEntity entity) {
        super(entity);
        this.ruinGuard = entity;
    }

    @Override
    public boolean canUse() {
        // Any positive inactive state blocks the goal; zero or a negative value falls through to
        // the base checks.
        if (ruinGuard.getInactiveState() > 0) {
            return false;
        }

        return super.canUse();
    }

    @Override
    protected void resetEntityAnimationStates() {
        ruinGuard.setAttackingGeckoLib(false);
    }

    @Override
    protected double getMinActionDistance() {
        return 0;
    }

    @Override
    protected double getMaxActionDistance() {
        return 1.6;
    }

    @Override
    protected double getStopDistanceSq() {
        return 0;
    }

    @Override
    protected double getTooCloseDistanceSq() {
        return 0;
    }

    @Override
    protected double getTooCloseBackoffSpeed() {
        return 0;
    }
}
