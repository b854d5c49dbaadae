/*
 * Implements IShield as a mutable shield that soaks damage scaled by its definition's type
 * multipliers and returns any overflow to the caller. takeDamage resets a regeneration cooldown
 * that tick counts down before regenerating. serializeNBT and deserializeNBT round-trip all five
 * fields, storing the definition by its id string.
 */
package net.telvafen.hoyocraft.api.capability.shield;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.telvafen.hoyocraft.api.damage.HoyoDamageType;

public class Shield implements IShield {

    private ShieldDefinition definition = ShieldDefinitions.ABYSSAL;
    /**
     * Starts at zero, so a new shield is inactive and passes all damage through until health is
     * set or regenerated.
     */
    private float currentHealth = 0;
    private float maxHealth = 100;
    private float regenRate = 0;
    private int regenCooldown = 0;

    /**
     * Set on every hit, including the hit that breaks the shield.
     */
    private static final int REGEN_DELAY_ON_HIT = 100; // 5 seconds

    @Override
    public ShieldDefinition getDefinition() {
        return definition;
    }

    @Override
    public void setDefinition(ShieldDefinition definition) {
        this.definition = definition;
    }

    @Override
    public float getCurrentHealth() {
        return currentHealth;
    }

    @Override
    public void setCurrentHealth(float health) {
        // Negative values are clamped to zero; there is no upper clamp against maxHealth here.
        this.currentHealth = Math.max(0, health);
    }

    @Override
    public float getMaxHealth() {
        return maxHealth;
    }

    @Override
    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
    }

    @Override
    public float getRegenRate() {
        return regenRate;
    }

    @Override
    public void setRegenRate(float rate) {
        this.regenRate = rate;
    }

    @Override
    public int getRegenCooldown() {
        return regenCooldown;
    }

    @Override
    public void setRegenCooldown(int ticks) {
        this.regenCooldown = ticks;
    }

    @Override
    public boolean isActive() {
        return currentHealth > 0;
    }

    @Override
    public float takeDamage(float amount, HoyoDamageType damageType) {
        if (!isActive()) {
            return amount; // Shield is broken
        }

        // Example: 10 health, PYRO definition, 20 HYDRO damage; multiplier 2.5 gives 50 shield
        // damage, leaving -40.
        float multiplier = definition.getMultiplierFor(damageType);
        float damageToShield = amount * multiplier;
        float healthBeforeDamage = currentHealth;

        currentHealth -= damageToShield;
        regenCooldown = REGEN_DELAY_ON_HIT;

        if (currentHealth <= 0) {
            currentHealth = 0;
            // Calculate the "wasted" damage to pass through to the health pool
            float originalDamageAbsorbed = healthBeforeDamage / multiplier;
            return Math.max(0, amount - originalDamageAbsorbed);
        }

        return 0; // All damage was absorbed
    }

    @Override
    public void tick() {
        // While the cooldown runs the shield does not regenerate, so hits less than 100 ticks
        // apart keep it from ever refilling.
        if (regenCooldown > 0) {
            regenCooldown--;
            return;
        }

        if (regenRate > 0 && currentHealth < maxHealth) {
            // regenRate is spread over 20 ticks: a rate of 10 adds 0.5 per tick, and the final
            // step is clamped to maxHealth.
            currentHealth += (regenRate / 20.0f);
            if (currentHealth > maxHealth) {
                currentHealth = maxHealth;
            }
        }
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        if (nbt.contains("DefinitionID", Tag.TAG_STRING)) {
            ResourceLocation defId = ResourceLocation.parse(nbt.getString("DefinitionID"));
            // An unknown id falls back to ABYSSAL; missing numeric keys read as zero, so an empty
            // tag yields an inactive shield with maxHealth 0.
            this.definition = ShieldDefinitions.getById(defId).orElse(ShieldDefinitions.ABYSSAL);
        } else {
            this.definition = ShieldDefinitions.ABYSSAL;
        }

        this.maxHealth = nbt.getFloat("MaxHealth");
        this.currentHealth = nbt.getFloat("CurrentHealth");
        this.regenRate = nbt.getFloat("RegenRate");
        this.regenCooldown = nbt.getInt("RegenCooldown");
    }


    @Override
    public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        if (this.definition != null) {
            nbt.putString("DefinitionID", this.definition.id());
        }
        nbt.putFloat("MaxHealth", this.maxHealth);
        nbt.putFloat("CurrentHealth", this.currentHealth);
        nbt.putFloat("RegenRate", this.regenRate);
        nbt.putInt("RegenCooldown", this.regenCooldown);
        return nbt;
    }
}
