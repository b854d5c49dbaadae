// Stand-in for NeoForge's EntityCapability: a named capability whose providers are registered per entity type and asked on every lookup.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Only one provider is kept per entity type, so a second registration replaces the first. NeoForge
 * keeps a list of providers and returns the first non-null answer.
 */
public final class EntityCapability<T, C> {
    private static final Map<ResourceLocation, EntityCapability<?, ?>> BY_NAME = new HashMap<>();

    private final ResourceLocation name;
    private final Map<EntityType<?>, ICapabilityProvider<Entity, C, T>> providers = new HashMap<>();

    private EntityCapability(ResourceLocation name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T, C> EntityCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (EntityCapability<T, C>) BY_NAME.computeIfAbsent(name, n -> new EntityCapability<T, C>(n));
    }

    public static <T> EntityCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    public ResourceLocation name() { return name; }

    @SuppressWarnings("unchecked")
    void addProvider(EntityType<?> type, ICapabilityProvider<?, C, T> provider) {
        providers.put(type, (ICapabilityProvider<Entity, C, T>) provider);
    }

    @Nullable
    public T getCapability(Entity entity, C context) {
        ICapabilityProvider<Entity, C, T> provider = providers.get(entity.getType());
        return provider == null ? null : provider.getCapability(entity, context);
    }
}
