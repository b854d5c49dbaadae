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
    private final DamageSource hotFloor = source(DamageTypes.HOT_FLOOR);
    private final DamageSource inWall = source(DamageTypes.IN_WALL);
    private final DamageSource cramming = source(DamageTypes.CRAMMING);
    private final DamageSource drown = source(DamageTypes.DROWN);
    private final DamageSource starve = source(DamageTypes.STARVE);
    private final DamageSource cactus = source(DamageTypes.CACTUS);
    private final DamageSource fall = source(DamageTypes.FALL);
    private final DamageSource fellOutOfWorld = source(DamageTypes.FELL_OUT_OF_WORLD);
    private final DamageSource generic = source(DamageTypes.GENERIC);
    private final DamageSource magic = source(DamageTypes.MAGIC);
    private final DamageSource wither = source(DamageTypes.WITHER);
    private final DamageSource freeze = source(DamageTypes.FREEZE);
    private final DamageSource genericKill = source(DamageTypes.GENERIC_KILL);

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
    public DamageSource hotFloor() { return hotFloor; }
    public DamageSource inWall() { return inWall; }
    public DamageSource cramming() { return cramming; }
    public DamageSource drown() { return drown; }
    public DamageSource starve() { return starve; }
    public DamageSource cactus() { return cactus; }
    public DamageSource fall() { return fall; }
    public DamageSource fellOutOfWorld() { return fellOutOfWorld; }
    public DamageSource generic() { return generic; }
    public DamageSource magic() { return magic; }
    public DamageSource wither() { return wither; }
    public DamageSource freeze() { return freeze; }
    public DamageSource genericKill() { return genericKill; }

    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource noAggroMobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK_NO_AGGRO, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource indirectMagic(Entity direct, @Nullable Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
