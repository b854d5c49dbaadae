/*
 * Holds incursion patterns in a plain map filled by register, where a repeated ID replaces the old
 * pattern after a warning printed to standard output. getAllPatterns returns the live map, so
 * changes made to it alter the registry.
 */
package net.telvafen.hoyocraft.invasion;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class IncursionPatternRegistry {
    private final Map<ResourceLocation, IncursionPattern> patterns = new HashMap<>();

    public void register(ResourceLocation id, IncursionPattern pattern) {
        if (this.patterns.containsKey(id)) {
            System.out.println("WARN: Overwriting incursion pattern for ID: " + id);
        }
        this.patterns.put(id, pattern);
    }

    public Optional<IncursionPattern> get(ResourceLocation id) {
        return Optional.ofNullable(this.patterns.get(id));
    }

    public Map<ResourceLocation, IncursionPattern> getAllPatterns() {
        return this.patterns;
    }
}
