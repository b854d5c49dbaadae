/*
 * Defines the contract for a damage-absorbing shield: a definition that scales incoming damage by
 * type, current and maximum health, per-tick regeneration gated by a cooldown, and NBT save and
 * load.
 */
package net.telvafen.hoyocraft.api.capability.shield;

import net.minecraft.nbt.CompoundTag;
import net.telvafen.hoyocraft.api.damage.HoyoDamageType;

public interface IShield {
    ShieldDefinition getDefinition();

    void setDefinition(ShieldDefinition definition);

    float getCurrentHealth();

    void setCurrentHealth(float health);

    float getMaxHealth();

    void setMaxHealth(float maxHealth);

    float getRegenRate();

    void setRegenRate(float rate);

    int getRegenCooldown();

    void setRegenCooldown(int ticks);

    boolean isActive();

    float takeDamage(float amount, HoyoDamageType damageType);

    void tick();

    void deserializeNBT(CompoundTag nbt);
    CompoundTag serializeNBT();
}
