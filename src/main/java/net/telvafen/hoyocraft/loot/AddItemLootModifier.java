/*
 * Adds a loot modifier that appends one item to the loot a table produces. It is read from data
 * through CODEC, which takes the conditions and an "item" given by its registry name. When its
 * conditions pass, doApply adds a single stack of that item to the generated list.
 */
package net.telvafen.hoyocraft.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Adds one "item" to the generated loot when all "conditions" pass. JSON type: hoyocraft:add_item.
 */
public class AddItemLootModifier extends LootModifier {
    /**
     * codecStart supplies the "conditions" field, and byNameCodec maps a name such as
     * "minecraft:apple" to its Item; the supplier builds a new codec on every get.
     */
    public static final Supplier<MapCodec<AddItemLootModifier>> CODEC = () -> RecordCodecBuilder.mapCodec(inst ->
            codecStart(inst).and(BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(m -> m.item))
                    .apply(inst, AddItemLootModifier::new));

    private final Item item;

    public AddItemLootModifier(LootItemCondition[] conditions, Item item) {
        super(conditions);
        this.item = item;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // A new stack of count 1 on each application, so the item is added once per roll that
        // passes the conditions. The list passed in is changed and returned.
        generatedLoot.add(new ItemStack(item));
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        // Points at the codec registered under ModLootModifiers.ADD_ITEM rather than at CODEC
        // directly.
        return ModLootModifiers.ADD_ITEM.get();
    }
}
