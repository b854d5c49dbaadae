/*
 * Tunes the shared attack goal for a regular hilichurl. It overrides the reset step, the too-close
 * threshold and the backoff speed, and keeps the base minimum action distance.
 */
package net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.attacks;

import net.telvafen.hoyocraft.entity.core.combat.GenshinAttackGoal;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlEntity;

public class FistAttackGoal extends GenshinAttackGoal {

    private final HilichurlEntity regular;

    public FistAttackGoal(HilichurlEntity entity) {
        super(entity);
        this.regular = entity;
    }

    @Override
    protected void resetEntityAnimationStates() {
        this.regular.setAttackingGeckoLib(false);
        this.regular.setTauntState(0);
        this.regular.setLeftCircling(false);
    }

    /**
     * Read as a squared distance, 16.0 means anything within 4 blocks counts as too close, the
     * same as for the fighter.
     */
    @Override
    protected double getTooCloseDistanceSq() {
        // TODO: find the sweet spot
        return 16.0D;
    }

    @Override
    protected double getTooCloseBackoffSpeed() {
        return 0.2D;
    }
}
