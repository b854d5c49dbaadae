/*
 * Declares the mod's items and queues each one in a deferred register for the vanilla item
 * registry under the hoyocraft namespace. Every entry is a supplier whose lambda runs only when
 * the register fires, so the items exist only after register has attached ITEMS to an event bus
 * and registration has run. The items are spawn items built from entity types, food items, a
 * recipe item, and block items that wrap blocks from ModBlocks.
 */
package net.telvafen.hoyocraft.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.item.custom.CustomEntitySpawnItem;
import net.telvafen.hoyocraft.item.custom.HoyoFoodItem;
import net.telvafen.hoyocraft.item.custom.HoyoRecipeItem;

public class ModItems {

    /**
     * Each name passed to register below becomes that item's id within this namespace.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "hoyocraft");

    // ~~~~~ Spawn Items ~~~~~ //

    public static final Supplier<Item> FINCH_SPAWN_ITEM = ITEMS.register("finch_spawn_item",
            () -> new CustomEntitySpawnItem(ModEntities.FINCH.get(), new Item.Properties()));
    /**
     * Each spawn item resolves its entity type with get() inside the lambda, so the entity only
     * has to be registered by the time this item is built, not when this class loads.
     */
    public static final Supplier<Item> BOAR_SPAWN_ITEM = ITEMS.register("boar_spawn_item",
            () -> new CustomEntitySpawnItem(ModEntities.BOAR.get(), new Item.Properties()));
    public static final Supplier<Item> HILICHURL_FIGHTER_SPAWN_ITEM = ITEMS.register("hilichurl_fighter_spawn_item",
            () -> new CustomEntitySpawnItem(ModEntities.HILICHURL_FIGHTER.get(), new Item.Properties()));
    public static final Supplier<Item> HILICHURL_SPAWN_ITEM = ITEMS.register("hilichurl_spawn_item",
            () -> new CustomEntitySpawnItem(ModEntities.HILICHURL.get(), new Item.Properties()));
    public static final Supplier<Item> HYDRO_SLIME_SPAWN_ITEM = ITEMS.register("hydro_slime_spawn_item",
            () -> new CustomEntitySpawnItem(ModEntities.HYDRO_SLIME.get(), new Item.Properties()));
    public static final Supplier<Item> PYRO_SLIME_SPAWN_ITEM = ITEMS.register("pyro_slime_spawn_item",
            () -> new CustomEntitySpawnItem(ModEntities.PYRO_SLIME.get(), new Item.Properties()));
    public static final Supplier<Item> ELECTRO_SLIME_SPAWN_ITEM = ITEMS.register("electro_slime_spawn_item",
            () -> new CustomEntitySpawnItem(ModEntities.ELECTRO_SLIME.get(), new Item.Properties()));
    public static final Supplier<Item> ANEMO_SLIME_SPAWN_ITEM = ITEMS.register("anemo_slime_spawn_item",
            () -> new CustomEntitySpawnItem(ModEntities.ANEMO_SLIME.get(), new Item.Properties()));
    public static final Supplier<Item> CRYO_SLIME_SPAWN_ITEM = ITEMS.register("cryo_slime_spawn_item",
            () -> new CustomEntitySpawnItem(ModEntities.CRYO_SLIME.get(), new Item.Properties()));
    public static final Supplier<Item> GEO_SLIME_SPAWN_ITEM = ITEMS.register("geo_slime_spawn_item",
            () -> new CustomEntitySpawnItem(ModEntities.GEO_SLIME.get(), new Item.Properties()));
    public static final Supplier<Item> DENDRO_SLIME_SPAWN_ITEM = ITEMS.register("dendro_slime_spawn_item",
            () -> new CustomEntitySpawnItem(ModEntities.DENDRO_SLIME.get(), new Item.Properties()));
    public static final Supplier<Item> RUINGUARD_SPAWN_ITEM = ITEMS.register("ruinguard_spawn_item",
            () -> new CustomEntitySpawnItem(ModEntities.RUINGUARD.get(), new Item.Properties()));

    // ~~~~~ Food Items ~~~~~ //

    public static final Supplier<Item> RAW_MEAT = ITEMS.register("raw_meat",
            () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).
                            effect(() -> new MobEffectInstance(MobEffects.HUNGER, 600, 0), 0.3f).build())));
    /**
     * Cooked meat gives 6 nutrition at a 0.8 saturation modifier and no effect. Raw meat gives 2
     * at 0.3 and has a 0.3 chance, that is 30%, to apply Hunger at amplifier 0 (level I) for 600
     * ticks, which is 30 seconds at 20 ticks per second.
     */
    public static final Supplier<Item> COOKED_MEAT = ITEMS.register("cooked_meat",
            () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.8f).build())));
    /**
     * Plain item with no food properties, so it cannot be eaten.
     */
    public static final Supplier<Item> FOWL = ITEMS.register("fowl",
            () -> new Item(new Item.Properties()));
    /**
     * Built through HoyoFoodItem's own builder instead of FoodProperties, with hunger 3,
     * saturation 0.6 and heal 2.0 set before build wraps the given properties.
     */
    public static final Supplier<Item> CHICKEN_MUSHROOM_SKEWER = ITEMS.register("chicken_mushroom_skewer",
            () -> new HoyoFoodItem.Builder()
                    .hunger(3)
                    .saturation(0.6f)
                    .heal(2.0f)
                    .build(new Item.Properties()));
    /**
     * Receives the skewer's supplier rather than its item, so the skewer need not be built yet
     * when this lambda runs; the recipe item stacks to one.
     */
    public static final Supplier<Item> CHICKEN_MUSHROOM_SKEWER_RECIPE = ITEMS.register("chicken_mushroom_skewer_recipe",
            () -> new HoyoRecipeItem(CHICKEN_MUSHROOM_SKEWER, new Item.Properties().stacksTo(1)));

    // ~~~~~ Block Items ~~~~~ //

    public static final Supplier<Item> LARGE_CRATE_ITEM = ITEMS.register("large_crate",
            () -> new BlockItem(ModBlocks.LARGE_CRATE.get(), new Item.Properties()));
    /**
     * Block item ids drop the _ITEM suffix of the field names, and each block is fetched from
     * ModBlocks with get() only when the item is built.
     */
    public static final Supplier<Item> HILICHURL_BARREL_ITEM = ITEMS.register("hilichurl_barrel",
            () -> new BlockItem(ModBlocks.HILICHURL_BARREL.get(), new Item.Properties()));
    public static final Supplier<Item> HILICHURL_CAMPFIRE_ITEM = ITEMS.register("hilichurl_campfire",
            () -> new BlockItem(ModBlocks.HILICHURL_CAMPFIRE.get(), new Item.Properties()));
    public static final Supplier<Item> PORTABLE_STOVE_ITEM = ITEMS.register("portable_stove",
            () -> new BlockItem(ModBlocks.PORTABLE_STOVE.get(), new Item.Properties()));

    // Abyss
    public static final Supplier<Item> ABYSSAL_BLOCK_ITEM = ITEMS.register("abyssal_block",
            () -> new BlockItem(ModBlocks.ABYSSAL_BLOCK.get(), new Item.Properties()));
    public static final Supplier<Item> ABYSSAL_MUD_ITEM = ITEMS.register("abyssal_mud",
            () -> new BlockItem(ModBlocks.ABYSSAL_MUD.get(), new Item.Properties()));
    public static final Supplier<Item> ABYSSAL_NODE_ITEM = ITEMS.register("abyssal_node",
            () -> new BlockItem(ModBlocks.ABYSSAL_NODE.get(), new Item.Properties()));
    public static final Supplier<Item> ABYSSAL_OOZE_ITEM = ITEMS.register("abyssal_ooze",
            () -> new BlockItem(ModBlocks.ABYSSAL_OOZE.get(), new Item.Properties()));

    /**
     * Attaches ITEMS to the given bus so that the queued entries are registered when that bus
     * fires the registry event; the suppliers above hold no value before then.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
