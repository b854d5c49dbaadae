// Stand-in for Minecraft's DamageSources: the factory of damage sources a level hands out.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource inFire = source(DamageTypes.IN_FIRE);
    private final DamageSource lightningBolt = source(DamageTypes.LIGHTNING_BOLT);
    private final DamageSource onFire = source(DamageTypes.ON_FIRE);
    private final DamageSource lava = source(DamageTypes.LAVA);
    private final DamageSource cramming = source(DamageTypes.CRAMMING);
    private final DamageSource drown = source(DamageTypes.DROWN);
    private final DamageSource starve = source(DamageTypes.STARVE);
    private final DamageSource fall = source(DamageTypes.FALL);
    private final DamageSource generic = source(DamageTypes.GENERIC);
    private final DamageSource magic = source(DamageTypes.MAGIC);
    private final DamageSource freeze = source(DamageTypes.FREEZE);

    /**
     * Takes no registry access, unlike Minecraft's, which looks damage types up in the level's
     * registries.
     */
    public DamageSources() {}

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(DamageTypes.holder(key)); }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(DamageTypes.holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(DamageTypes.holder(key), direct, causing);
    }

    public DamageSource inFire() { return inFire; }
    public DamageSource lightningBolt() { return lightningBolt; }
    public DamageSource onFire() { return onFire; }
    public DamageSource lava() { return lava; }
    public DamageSource cramming() { return cramming; }
    public DamageSource drown() { return drown; }
    public DamageSource starve() { return starve; }
    public DamageSource fall() { return fall; }
    public DamageSource generic() { return generic; }
    public DamageSource magic() { return magic; }
    public DamageSource freeze() { return freeze; }

    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
}
