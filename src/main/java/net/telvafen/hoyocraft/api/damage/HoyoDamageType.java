package net.telvafen.hoyocraft.api.damage;

/**
 * Element of a hit. Shields key their damage multipliers by it.
 */
public enum HoyoDamageType {
    GENERIC,
    PHYSICAL,
    PYRO,
    HYDRO,
    CRYO,
    ELECTRO,
    GEO,
    DENDRO,
    ANEMO
}
