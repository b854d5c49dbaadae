/*
 * Builds a fixed set of eight shield definitions at class load and indexes them by resource
 * location for lookup. Each public constant goes through register, which stores it under
 * hoyocraft:<name> and returns it, so the constants and the map hold the same objects. Shield uses
 * getById to restore a definition from its saved id string.
 */
package net.telvafen.hoyocraft.api.capability.shield;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.telvafen.hoyocraft.api.damage.HoyoDamageType;

public class ShieldDefinitions {
    /**
     * Must stay declared above the constants: static fields initialise in order, and register
     * would otherwise run against a null map.
     */
    private static final Map<ResourceLocation, ShieldDefinition> DEFINITIONS_BY_ID = new HashMap<>();

    /**
     * The key is built from name while the record carries its own id string; Shield saves id() and
     * looks it up by parsing it, so the two must match or a reload falls back to ABYSSAL. A
     * repeated name replaces the earlier map entry.
     */
    private static ShieldDefinition register(String name, ShieldDefinition definition) {
        DEFINITIONS_BY_ID.put(ResourceLocation.fromNamespaceAndPath("hoyocraft", name), definition);
        return definition;
    }

    /**
     * Multipliers above 1 let that damage type drain the shield faster and 0.1 makes the same
     * element nearly harmless: a 4 HYDRO hit removes 10 shield health, a 4 PYRO hit removes 0.4.
     */
    public static final ShieldDefinition PYRO = register(
            "pyro",
            new ShieldDefinition(
                    "hoyocraft:pyro",
                    0xFFFF4400,
                    ShieldDefinition.ShieldBehavior.IMMUNITY,
                    0,
                    Map.of(
                            HoyoDamageType.HYDRO, 2.5f,
                            HoyoDamageType.CRYO, 0.5f,
                            HoyoDamageType.PYRO, 0.1f,
                            HoyoDamageType.GENERIC, 1.0f
                    )
            )
    );

    public static final ShieldDefinition HYDRO = register(
            "hydro",
            new ShieldDefinition(
                    "hoyocraft:hydro",
                    0xFF0088FF,
                    ShieldDefinition.ShieldBehavior.IMMUNITY,
                    0,
                    Map.of(
                            HoyoDamageType.DENDRO, 2.0f,
                            HoyoDamageType.PYRO, 0.5f,
                            HoyoDamageType.HYDRO, 0.1f,
                            HoyoDamageType.GENERIC, 1.0f
                    )
            )
    );

    public static final ShieldDefinition CRYO = register(
            "cryo",
            new ShieldDefinition(
                    "hoyocraft:cryo",
                    0xFF66CCFF,
                    ShieldDefinition.ShieldBehavior.IMMUNITY,
                    0,
                    Map.of(
                            HoyoDamageType.PYRO, 2.5f,
                            HoyoDamageType.ELECTRO, 1.5f,
                            HoyoDamageType.CRYO, 0.1f,
                            HoyoDamageType.GENERIC, 1.0f
                    )
            )
    );

    public static final ShieldDefinition ELECTRO = register(
            "electro",
            new ShieldDefinition(
                    "hoyocraft:electro",
                    0xFFBB33FF,
                    ShieldDefinition.ShieldBehavior.IMMUNITY,
                    0,
                    Map.of(
                            HoyoDamageType.CRYO, 1.5f,
                            HoyoDamageType.PYRO, 1.5f,
                            HoyoDamageType.ELECTRO, 0.1f,
                            HoyoDamageType.GENERIC, 1.0f
                    )
            )
    );

    /**
     * Unlike the others, GEO lists no element at 0.1 and sets GENERIC to 0.5, so every unlisted
     * type, such as PYRO, is halved.
     */
    public static final ShieldDefinition GEO = register(
            "geo",
            new ShieldDefinition(
                    "hoyocraft:geo",
                    0xFFFFCC33,
                    ShieldDefinition.ShieldBehavior.IMMUNITY,
                    0,
                    Map.of(
                            HoyoDamageType.GEO, 2.0f,
                            HoyoDamageType.PHYSICAL, 1.5f,
                            HoyoDamageType.GENERIC, 0.5f
                    )
            )
    );

    /**
     * Types not listed, such as HYDRO, use the GENERIC 1.0 entry.
     */
    public static final ShieldDefinition DENDRO = register(
            "dendro",
            new ShieldDefinition(
                    "hoyocraft:dendro",
                    0xFF55DD33,
                    ShieldDefinition.ShieldBehavior.IMMUNITY,
                    0,
                    Map.of(
                            HoyoDamageType.PYRO, 2.5f,
                            HoyoDamageType.DENDRO, 0.1f,
                            HoyoDamageType.GENERIC, 1.0f
                    )
            )
    );

    public static final ShieldDefinition ANEMO = register(
            "anemo",
            new ShieldDefinition(
                    "hoyocraft:anemo",
                    0xFF33DDDD,
                    ShieldDefinition.ShieldBehavior.IMMUNITY,
                    0,
                    Map.of(
                            HoyoDamageType.PYRO, 1.5f,
                            HoyoDamageType.HYDRO, 1.5f,
                            HoyoDamageType.CRYO, 1.5f,
                            HoyoDamageType.ELECTRO, 1.5f,
                            HoyoDamageType.ANEMO, 0.1f,
                            HoyoDamageType.GENERIC, 1.0f
                    )
            )
    );

    /**
     * The default for new shields and the fallback for unknown saved ids; with only GENERIC at
     * 1.0, every damage type hits it unscaled.
     */
    public static final ShieldDefinition ABYSSAL = register(
            "abyssal",
            new ShieldDefinition(
                    "hoyocraft:abyssal",
                    0xFFFFFFFF,
                    ShieldDefinition.ShieldBehavior.IMMUNITY,
                    0,
                    Map.of(
                            HoyoDamageType.GENERIC, 1.0f
                    )
            )
    );

    public static Optional<ShieldDefinition> getById(ResourceLocation id) {
        // Returns empty for ids not registered above; callers choose their own fallback.
        return Optional.ofNullable(DEFINITIONS_BY_ID.get(id));
    }

    public static Collection<ResourceLocation> getAllDefinitionIds() {
        // A read-only view of the key set, so callers cannot add or remove definitions through it.
        return Collections.unmodifiableSet(DEFINITIONS_BY_ID.keySet());
    }
}
