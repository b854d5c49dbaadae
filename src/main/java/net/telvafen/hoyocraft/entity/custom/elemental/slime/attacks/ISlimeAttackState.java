/*
 * Exposes a jumping-attack flag that the slime attack goal reads and toggles.
 */
package net.telvafen.hoyocraft.entity.custom.elemental.slime.attacks;

public interface ISlimeAttackState {
    boolean isJumpingAttack();
    void setJumpingAttack(boolean jumping);
}
