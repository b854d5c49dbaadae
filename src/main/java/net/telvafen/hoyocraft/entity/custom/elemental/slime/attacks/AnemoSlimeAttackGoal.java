package net.telvafen.hoyocraft.entity.custom.elemental.slime.attacks;

import net.telvafen.hoyocraft.entity.custom.elemental.slime.AnemoSlimeEntity;

/**
 * Anemo variant: a wider action band (3 to 8 blocks against the base 2 to 4), backing off from
 * closer range and hopping away harder.
 */
public class AnemoSlimeAttackGoal extends SlimeAttackGoal<AnemoSlimeEntity> {

    public AnemoSlimeAttackGoal(AnemoSlimeEntity slime) {
        super(slime);
    }
    
    @Override
    protected double getStopDistanceSq() {
        // Keeps more distance than the default slime.
        return 7.0 * 7.0;
    }

    @Override
    protected double getTooCloseDistanceSq() {
        // If Anemo Slime gets this close, it will actively try to move away (e.g., with a hop).
        return 4.0 * 4.0;
    }

    @Override
    protected double getMinActionDistance() {
        // Overrides the base goal's 2.0 and 4.0 band, together with the 7-block stop and 4-block
        // back-off distances above.
        return 3.0;
    }

    @Override
    protected double getMaxActionDistance() {
        return 8.0;
    }
    
    @Override
    protected float getHopBackwardPower() {
        // Anemo slime tries to move away further
        return 0.8f;
    }
}
