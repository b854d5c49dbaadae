// Stand-in for Minecraft's MobEffects: the vanilla effects, registered as minecraft:<id> holders.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48));
    public static final Holder<MobEffect> REGENERATION = register("regeneration",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB, false, 50, (e, amp) -> {
                if (e.getHealth() < e.getMaxHealth()) e.heal(1.0F);
                return true;
            }));
    public static final Holder<MobEffect> POISON = register("poison",
            new MobEffect(MobEffectCategory.HARMFUL, 0x87A363, false, 25, (e, amp) -> {
                if (e.getHealth() > 1.0F) e.hurt(e.damageSources().magic(), 1.0F);
                return true;
            }));
    public static final Holder<MobEffect> HUNGER = register("hunger",
            new MobEffect(MobEffectCategory.HARMFUL, 0x587653, false, 0, (e, amp) -> {
                if (e instanceof Player p) p.causeFoodExhaustion(0.005F * (amp + 1));
                return true;
            }));

    private static Holder<MobEffect> register(String id, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id), effect);
    }
}
