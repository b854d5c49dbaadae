// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static boolean vanillaAdded;

    private static synchronized void ensureVanilla() {
        if (vanillaAdded) return;
        vanillaAdded = true;
        VanillaAttributes.addTo(SUPPLIERS);
    }

    public static synchronized AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        ensureVanilla();
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s == null) throw new IllegalStateException("No attributes registered for " + type);
        return s;
    }

    public static synchronized boolean hasSupplier(EntityType<?> type) {
        ensureVanilla();
        return SUPPLIERS.containsKey(type);
    }

    /** Filled by EntityAttributeCreationEvent. */
    public static synchronized void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        ensureVanilla();
        // Replaces any existing supplier, vanilla ones included; NeoForge's creation event instead
        // rejects a type that already has defaults.
        SUPPLIERS.put(type, supplier);
    }
}
