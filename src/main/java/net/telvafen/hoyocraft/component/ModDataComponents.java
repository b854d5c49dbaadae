/*
 * Registers four item stack component types in the data component registry under the "hoyocraft"
 * namespace, all through one DeferredRegister. Each field is a supplier that yields its registered
 * type once registration has run. Every type is given both a disk codec and a network codec, so
 * the same value is written to saves and sent over the wire. register must be called with the mod
 * event bus during setup, or none of the four is ever added.
 */
package net.telvafen.hoyocraft.component;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item stack data of the spawn items and the recipe. Each one is saved with the stack and sent to
 * the client, which reads it for tooltips and the cooking minigame.
 */
public class ModDataComponents {
    /**
     * Every entry below is queued on this register and is added to the registry only when the
     * register is attached to the event bus.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENT_TYPES =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "hoyocraft");

    /**
     * A boolean flag, saved with Codec.BOOL and sent as a single boolean.
     */
    public static final Supplier<DataComponentType<Boolean>> SPAWN_EGG_LEADER_MODE = DATA_COMPONENT_TYPES.register("spawn_egg_leader_mode",
            () -> DataComponentType.<Boolean>builder().persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL).build());
    /**
     * Saved as a plain INT but sent as a VAR_INT, so a small value such as 5 takes one byte on the
     * wire instead of four.
     */
    public static final Supplier<DataComponentType<Integer>> SPAWN_EGG_PATROL_MODE = DATA_COMPONENT_TYPES.register("spawn_egg_patrol_mode",
            () -> DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());
    /**
     * Same encoding as the patrol mode.
     */
    public static final Supplier<DataComponentType<Integer>> RECIPE_MASTERY = DATA_COMPONENT_TYPES.register("recipe_mastery",
            () -> DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());
    /**
     * Same encoding as the patrol mode.
     */
    public static final Supplier<DataComponentType<Integer>> RECIPE_DURABILITY = DATA_COMPONENT_TYPES.register("recipe_durability",
            () -> DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());

    /**
     * Must be called once with the mod's event bus; nothing in this class calls it.
     */
    public static void register(IEventBus eventBus) {
        DATA_COMPONENT_TYPES.register(eventBus);
    }
}
