/*
 * Names three slime kinds: SMALL, HYDRO and ELECTRO.
 */
package net.telvafen.hoyocraft.entity.custom.elemental.slime;

public enum SlimeType {
    SMALL,
    HYDRO,
    ELECTRO
}
