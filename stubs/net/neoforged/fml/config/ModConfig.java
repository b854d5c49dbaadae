// Stand-in for FML's ModConfig: one registered config (type, spec, owning mod).
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;

/**
 * Holds only the type, spec and owning mod; FML's ModConfig also carries a file name and the
 * loaded config data.
 */
public class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public Type getType() { return type; }

    public IConfigSpec getSpec() { return spec; }

    public String getModId() { return container.getModId(); }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
