package net.telvafen.hoyocraft.block;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.telvafen.hoyocraft.block.custom.AbyssalDecayBlock;
import net.telvafen.hoyocraft.block.custom.AbyssalMudBlock;
import net.telvafen.hoyocraft.block.custom.AbyssalNodeBlock;
import net.telvafen.hoyocraft.block.custom.AbyssalOozeBlock;
import net.telvafen.hoyocraft.block.custom.HilichurlCampfireBlock;
import net.telvafen.hoyocraft.block.custom.InactiveRuinGuardBlock;
import net.telvafen.hoyocraft.block.custom.PortableStoveBlock;

/**
 * Holds every block registered under the hoyocraft namespace. The names match the block items in
 * ModItems, and blocks without an item (decay block, inactive ruin guard) are only placed by code.
 */
public class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, "hoyocraft");

    // ~~~~~ Camp Blocks ~~~~~ //

    /**
     * Crate and barrel are also food for hilichurls, which destroy them when they eat them.
     */
    public static final Supplier<Block> LARGE_CRATE = BLOCKS.register("large_crate",
            () -> new Block(BlockBehaviour.Properties.of().strength(2.0F)));
    public static final Supplier<Block> HILICHURL_BARREL = BLOCKS.register("hilichurl_barrel",
            () -> new Block(BlockBehaviour.Properties.of().strength(2.0F)));
    /**
     * Lit campfires give full light; an unlit one gives none.
     */
    public static final Supplier<Block> HILICHURL_CAMPFIRE = BLOCKS.register("hilichurl_campfire",
            () -> new HilichurlCampfireBlock(true, 1, BlockBehaviour.Properties.of()
                    .strength(2.0F)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(CampfireBlock.LIT) ? 15 : 0)));
    public static final Supplier<Block> PORTABLE_STOVE = BLOCKS.register("portable_stove",
            () -> new PortableStoveBlock(BlockBehaviour.Properties.of().strength(2.0F).noOcclusion()));

    // ~~~~~ Abyss ~~~~~ //

    public static final Supplier<Block> ABYSSAL_BLOCK = BLOCKS.register("abyssal_block",
            () -> new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Supplier<Block> ABYSSAL_MUD = BLOCKS.register("abyssal_mud",
            () -> new AbyssalMudBlock(BlockBehaviour.Properties.of().strength(0.5F).noOcclusion()));
    public static final Supplier<Block> ABYSSAL_NODE = BLOCKS.register("abyssal_node",
            () -> new AbyssalNodeBlock(BlockBehaviour.Properties.of().strength(3.0F)));
    public static final Supplier<Block> ABYSSAL_OOZE = BLOCKS.register("abyssal_ooze",
            () -> new AbyssalOozeBlock(BlockBehaviour.Properties.of().strength(0.2F).noOcclusion()));
    /**
     * Cannot be broken: breaking it would stop the restoration half way.
     */
    public static final Supplier<Block> ABYSSAL_DECAY_BLOCK = BLOCKS.register("abyssal_decay_block",
            () -> new AbyssalDecayBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)));

    // ~~~~~ Automaton ~~~~~ //

    public static final Supplier<Block> INACTIVE_RUIN_GUARD = BLOCKS.register("inactive_ruin_guard",
            () -> new InactiveRuinGuardBlock(BlockBehaviour.Properties.of().strength(5.0F).noOcclusion()));

    /**
     * Must be called with the mod event bus while the mod is being constructed. Blocks are
     * registered before the items and block entity types that read them.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
