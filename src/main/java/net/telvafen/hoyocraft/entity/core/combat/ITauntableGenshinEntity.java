/*
 * Declares the state a GeckoLib-animated entity exposes for taunting: a numeric taunt state with
 * its allowed values, plus sprinting, attacking, circling and jumping-attack flags.
 */
package net.telvafen.hoyocraft.entity.core.combat;

import software.bernie.geckolib.animatable.GeoAnimatable;

public interface ITauntableGenshinEntity extends GeoAnimatable {
    void setTauntState(int tauntState);
    int getTauntState();
    int[] getAvailableTauntStates();
    void setSprinting(boolean isSprinting);
    void setAttackingGeckoLib(boolean isAttackingGeckoLib);
    void setLeftCircling(boolean isLeftCircling);
    void setJumpingAttack(boolean isJumpingAttack);
}
