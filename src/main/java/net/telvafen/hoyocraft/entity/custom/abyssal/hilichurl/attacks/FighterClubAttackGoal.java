/*
 * Tunes the shared attack goal for a hilichurl fighter by overriding its reset step, minimum
 * action distance, too-close threshold and backoff speed.
 */
package net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.attacks;

import net.telvafen.hoyocraft.entity.core.combat.GenshinAttackGoal;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlFighterEntity;

public class FighterClubAttackGoal extends GenshinAttackGoal {

    private final HilichurlFighterEntity fighter;

    public FighterClubAttackGoal(HilichurlFighterEntity entity) {
        super(entity);
        this.fighter = entity;
    }

    /**
     * Clears the attack flag, the circling flag and the taunt state, using the value 0 that
     * TauntAction also uses to end a taunt.
     */
    @Override
    protected void resetEntityAnimationStates() {
        this.fighter.setAttackingGeckoLib(false);
        this.fighter.setTauntState(0);
        this.fighter.setLeftCircling(false);
    }

    @Override
    protected double getMinActionDistance() {
        // TODO: find the sweet spot
        return 1.5D;
    }

    /**
     * Read as a squared distance, 16.0 means the fighter counts as too close within 4 blocks.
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
