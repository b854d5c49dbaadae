// Stand-in for Minecraft's MobEffects: the vanilla effects, registered as minecraft:<id> holders.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Only these two vanilla effects are registered here; the game's class defines many more.
 */
public class MobEffects {
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final Holder<MobEffect> HUNGER = register("hunger",
            new MobEffect(MobEffectCategory.HARMFUL, 0x587653, false, 0, (e, amp) -> {
                if (e instanceof Player p) p.causeFoodExhaustion(0.005F * (amp + 1));
                return true;
            }));

    private static Holder<MobEffect> register(String id, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id), effect);
    }
}
