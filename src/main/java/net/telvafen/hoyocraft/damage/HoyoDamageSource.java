/*
 * A damage source that carries an extra HoyoDamageType alongside the vanilla damage type and
 * entities, so damage handlers can test for this subclass and read the added type.
 */
package net.telvafen.hoyocraft.damage;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.telvafen.hoyocraft.api.damage.HoyoDamageType;

import org.jetbrains.annotations.Nullable;

/**
 * Custom DamageSource that stores the HoyoDamageType
 */
public class HoyoDamageSource extends DamageSource {
    private final HoyoDamageType hoyoDamageType;

    public HoyoDamageSource(Holder<DamageType> damageTypeHolder, HoyoDamageType hoyoDamageType, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        super(damageTypeHolder, directEntity, causingEntity);
        this.hoyoDamageType = hoyoDamageType;
    }

    public HoyoDamageType getHoyoDamageType() {
        return hoyoDamageType;
    }

    /**
     * Reuses the type holder of the level's vanilla mob-attack source, so vanilla handling of that
     * damage type still applies, with the attacker as both direct and causing entity. The declared
     * return type is DamageSource, so callers must check for HoyoDamageSource before reading the
     * Hoyo type.
     */
    public static DamageSource mobAttack(Level level, LivingEntity attacker, HoyoDamageType hoyoType) {
        return new HoyoDamageSource(level.damageSources().mobAttack(attacker).typeHolder(), hoyoType, attacker, attacker);
    }
}
