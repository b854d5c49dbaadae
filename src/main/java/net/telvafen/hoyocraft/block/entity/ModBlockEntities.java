/*
 * Registers the mod's block entity types under the "hoyocraft" namespace. Each type is tied to the
 * constructor of its block entity class and to the one block that may carry it. Each field holds a
 * supplier whose builder lambda runs only when the deferred register is processed, so the blocks
 * it reads through ModBlocks must already be registered by then. register has to be given the
 * event bus during setup; until that registration has run, the suppliers cannot resolve a type.
 */
package net.telvafen.hoyocraft.block.entity;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.block.entity.custom.AbyssalDecayBlockEntity;
import net.telvafen.hoyocraft.block.entity.custom.AbyssalNodeBlockEntity;
import net.telvafen.hoyocraft.block.entity.custom.HilichurlCampfireBlockEntity;
import net.telvafen.hoyocraft.block.entity.custom.InactiveRuinGuardBlockEntity;
import net.telvafen.hoyocraft.block.entity.custom.PortableStoveBlockEntity;

public class ModBlockEntities {
    /**
     * The deferred register collects every entry below and adds them to the vanilla block entity
     * type registry when register is called.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "hoyocraft");

    public static final Supplier<BlockEntityType<HilichurlCampfireBlockEntity>> HILICHURL_CAMPFIRE_BE =
            BLOCK_ENTITIES.register("hilichurl_campfire_be",
                    () -> BlockEntityType.Builder.of(HilichurlCampfireBlockEntity::new,
                            ModBlocks.HILICHURL_CAMPFIRE.get()).build(null));

    public static final Supplier<BlockEntityType<AbyssalNodeBlockEntity>> ABYSSAL_NODE_BE =
            BLOCK_ENTITIES.register("abyssal_node_be",
                    () -> BlockEntityType.Builder.of(AbyssalNodeBlockEntity::new,
                            ModBlocks.ABYSSAL_NODE.get()).build(null));

    public static final Supplier<BlockEntityType<AbyssalDecayBlockEntity>> ABYSSAL_DECAY_BE =
            BLOCK_ENTITIES.register("abyssal_decay_be",
                    () -> BlockEntityType.Builder.of(AbyssalDecayBlockEntity::new,
                            ModBlocks.ABYSSAL_DECAY_BLOCK.get()).build(null));

    public static final Supplier<BlockEntityType<PortableStoveBlockEntity>> PORTABLE_STOVE_BE =
            BLOCK_ENTITIES.register("portable_stove_be",
                    () -> BlockEntityType.Builder.of(PortableStoveBlockEntity::new,
                            ModBlocks.PORTABLE_STOVE.get()).build(null));
    public static final Supplier<BlockEntityType<InactiveRuinGuardBlockEntity>> INACTIVE_RUIN_GUARD_BE =
            BLOCK_ENTITIES.register("inactive_ruinguard_be",
                    () -> BlockEntityType.Builder.of(InactiveRuinGuardBlockEntity::new,
                            ModBlocks.INACTIVE_RUIN_GUARD.get()).build(null));

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
