// Stand-in for Minecraft's LootItemCondition: a loot condition read from JSON by its "condition" type id (random_chance only).
package net.minecraft.world.level.storage.loot.predicates;

import java.util.Map;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * Conditions are dispatched on their "condition" id, but only random_chance is registered here.
 * Any other id fails validation with an "Unknown loot condition type" error, unlike Minecraft,
 * which registers many condition types.
 */
public interface LootItemCondition extends Predicate<LootContext> {
    ResourceLocation type();

    Codec<LootItemCondition> DIRECT_CODEC = ResourceLocation.CODEC
            .validate(id -> Types.BY_ID.containsKey(id) ? DataResult.success(id) : DataResult.error(() -> "Unknown loot condition type: " + id))
            .dispatch("condition", LootItemCondition::type, id -> Types.BY_ID.get(id));

    final class Types {
        static final Map<ResourceLocation, MapCodec<? extends LootItemCondition>> BY_ID =
                Map.of(RandomChance.ID, RandomChance.CODEC);
    }

    /** minecraft:random_chance — passes with the given probability. */
    record RandomChance(float chance) implements LootItemCondition {
        static final ResourceLocation ID = ResourceLocation.withDefaultNamespace("random_chance");
        static final MapCodec<RandomChance> CODEC = RecordCodecBuilder.mapCodec(inst ->
                inst.group(Codec.FLOAT.fieldOf("chance").forGetter(RandomChance::chance)).apply(inst, RandomChance::new));

        @Override
        public ResourceLocation type() { return ID; }

        @Override
        public boolean test(LootContext context) { return context.getRandom().nextFloat() < chance; }
    }
}
