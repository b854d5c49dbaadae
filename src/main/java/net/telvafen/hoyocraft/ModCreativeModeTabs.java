/*
 * Registers six creative-inventory tabs for the mod through one NeoForge deferred register, each
 * tab showing a fixed list of the mod's items. Every tab is built lazily in a supplier passed to
 * register, so the ModItems suppliers it reads are only resolved once the registry fires.
 * register(IEventBus) must be called during mod setup to attach the deferred register to the event
 * bus.
 */
package net.telvafen.hoyocraft;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.telvafen.hoyocraft.item.ModItems;

public class ModCreativeModeTabs {
    /**
     * Holds all tab entries under the hoyocraft namespace; entries are queued here as the static
     * fields below initialise and only reach the game registry after register hooks this object
     * into the mod event bus.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TAB = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB, "hoyocraft");

    /**
     * Registered as hoyocraft:hoyocraft_enemies_tab; the returned supplier resolves to the built
     * tab only after registration has run.
     */
    public static final Supplier<CreativeModeTab> HOYOCRAFT_ENEMIES_TAB = CREATIVE_MODE_TAB.register(
            "hoyocraft_enemies_tab", () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(ModItems.HILICHURL_FIGHTER_SPAWN_ITEM.get()))
                    .title(Component.translatable("creativetab.hoyocraft.enemies"))
                    .displayItems((itemDisplayParameters, output) -> {
                        // Items appear in the tab in the order they are passed to output.accept:
                        // here the fighter first, then the seven slime variants, then the
                        // RUINGUARD item.
                        output.accept(ModItems.HILICHURL_FIGHTER_SPAWN_ITEM.get());
                        output.accept(ModItems.HYDRO_SLIME_SPAWN_ITEM.get());
                        output.accept(ModItems.PYRO_SLIME_SPAWN_ITEM.get());
                        output.accept(ModItems.ELECTRO_SLIME_SPAWN_ITEM.get());
                        output.accept(ModItems.ANEMO_SLIME_SPAWN_ITEM.get());
                        output.accept(ModItems.CRYO_SLIME_SPAWN_ITEM.get());
                        output.accept(ModItems.GEO_SLIME_SPAWN_ITEM.get());
                        output.accept(ModItems.DENDRO_SLIME_SPAWN_ITEM.get());

                        output.accept(ModItems.RUINGUARD_SPAWN_ITEM.get());
                    })
                    .build()
    );

    public static final Supplier<CreativeModeTab> HOYOCRAFT_WILDLIFE_TAB = CREATIVE_MODE_TAB.register(
            "hoyocraft_wildlife_tab", () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(ModItems.FINCH_SPAWN_ITEM.get()))
                    .title(Component.translatable("creativetab.hoyocraft.wildlife"))
                    .displayItems((itemDisplayParameters, output) -> {
                        output.accept(ModItems.FINCH_SPAWN_ITEM.get());
                        output.accept(ModItems.BOAR_SPAWN_ITEM.get());
                    })
                    .build()
    );

    public static final Supplier<CreativeModeTab> HOYOCRAFT_MATERIALS_TAB = CREATIVE_MODE_TAB.register(
            "hoyocraft_materials_tab", () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(ModItems.RAW_MEAT.get()))
                    .title(Component.translatable("creativetab.hoyocraft.materials"))
                    .displayItems((itemDisplayParameters, output) -> {
                        output.accept(ModItems.RAW_MEAT.get());
                        output.accept(ModItems.FOWL.get());
                    })
                    .build()
    );

    public static final Supplier<CreativeModeTab> HOYOCRAFT_BLOCKS_TAB = CREATIVE_MODE_TAB.register(
            "hoyocraft_blocks_tab", () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(ModItems.ABYSSAL_NODE_ITEM.get()))
                    .title(Component.translatable("creativetab.hoyocraft.blocks"))
                    .displayItems((itemDisplayParameters, output) -> {
                        output.accept(ModItems.ABYSSAL_NODE_ITEM.get());
                        output.accept(ModItems.ABYSSAL_OOZE_ITEM.get());
                        output.accept(ModItems.ABYSSAL_BLOCK_ITEM.get());
                        output.accept(ModItems.ABYSSAL_MUD_ITEM.get());
                    })
                    .build()
    );

    public static final Supplier<CreativeModeTab> HOYOCRAFT_GADGETS_TAB = CREATIVE_MODE_TAB.register(
            "hoyocraft_gadgets_tab", () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(ModItems.PORTABLE_STOVE_ITEM.get()))
                    .title(Component.translatable("creativetab.hoyocraft.gadgets"))
                    .displayItems((itemDisplayParameters, output) -> {
                        output.accept(ModItems.PORTABLE_STOVE_ITEM.get());
                    })
                    .build()
    );

    public static final Supplier<CreativeModeTab> HOYOCRAFT_FOOD_TAB = CREATIVE_MODE_TAB.register(
            "hoyocraft_food_tab", () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(ModItems.CHICKEN_MUSHROOM_SKEWER.get()))
                    .title(Component.translatable("creativetab.hoyocraft.food"))
                    .displayItems((itemDisplayParameters, output) -> {
                        // The icon is the skewer, but the tab lists cooked meat first; icon and
                        // contents are set independently.
                        output.accept(ModItems.COOKED_MEAT.get());
                        output.accept(ModItems.CHICKEN_MUSHROOM_SKEWER.get());
                        output.accept(ModItems.CHICKEN_MUSHROOM_SKEWER_RECIPE.get());
                    })
                    .build()
    );

    /**
     * Must be called once with the mod event bus; without it none of the six tabs are registered
     * and the suppliers above never resolve.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TAB.register(eventBus);
    }
}
