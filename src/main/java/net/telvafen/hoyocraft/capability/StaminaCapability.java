/*
 * Keeps each player's stamina and dash counters in a Stamina object held in a static weak-keyed
 * map, which getProvider creates at full 100 on first lookup. Every tick counts the dash timers
 * down. On the server, sprinting while moving drains 0.25 per tick and starts a 30-tick wait
 * before 1.25 per tick of regeneration, while the client side applies only the drain. serializeNBT
 * and deserializeNBT copy the same five fields to and from a tag under matching keys.
 */
package net.telvafen.hoyocraft.capability;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.capabilities.EntityCapability;

public class StaminaCapability {

    public static final EntityCapability<IStamina, Void> STAMINA_CAPABILITY = EntityCapability.createVoid(ResourceLocation.fromNamespaceAndPath("hoyocraft", "stamina"), IStamina.class);

    /**
     * Weak keys let an entry go once its Player object is no longer reachable, so state lasts only
     * as long as that Player instance. Synchronized, since in single-player the client and the
     * integrated server threads both look players up here.
     */
    private static final Map<Player, Stamina> CAPABILITY_CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    public static IStamina getProvider(Player player) {
        // The synchronized map's computeIfAbsent runs under its lock, so two threads asking for
        // the same player get one shared Stamina.
        return CAPABILITY_CACHE.computeIfAbsent(player, p -> new Stamina());
    }
    public interface IStamina {
        float getStamina();
        void setStamina(float stamina);
        float getMaxStamina();
        void setMaxStamina(float maxStamina);
        int getRegenDelay();
        void setRegenDelay(int delay);
        int getDashTicks();
        void setDashTicks(int ticks);
        int getDashCooldown();
        void setDashCooldown(int cooldown);
        boolean isDashing();
        void tick(Player player);
        void deserializeNBT(CompoundTag nbt);
        CompoundTag serializeNBT();
    }

    public static class Stamina implements IStamina {
        private float stamina = 100.0f;
        private float maxStamina = 100.0f;
        private int regenDelay = 0;
        private int dashTicks = 0;
        private int dashCooldown = 0;

        @Override
        public float getStamina() {
            return stamina;
        }

        @Override
        public void setStamina(float stamina) {
            // Clamps into 0..maxStamina: with a maximum of 100, 101.25 becomes 100 and -0.2
            // becomes 0. Changing maxStamina does not re-clamp the stored value until the next
            // set.
            this.stamina = Math.max(0, Math.min(maxStamina, stamina));
        }

        @Override
        public float getMaxStamina() {
            return maxStamina;
        }

        @Override
        public void setMaxStamina(float maxStamina) {
            this.maxStamina = maxStamina;
        }

        @Override
        public int getRegenDelay() {
            return regenDelay;
        }

        @Override
        public void setRegenDelay(int delay) {
            this.regenDelay = delay;
        }

        @Override
        public int getDashTicks() {
            return dashTicks;
        }

        @Override
        public void setDashTicks(int ticks) {
            this.dashTicks = ticks;
        }

        @Override
        public int getDashCooldown() {
            return dashCooldown;
        }

        @Override
        public void setDashCooldown(int cooldown) {
            this.dashCooldown = cooldown;
        }

        @Override
        public boolean isDashing() {
            return dashTicks > 0;
        }

        @Override
        public void tick(Player player) {
            // Both timers count down to zero and stop there, on either side, before any drain
            // logic runs.
            if (dashTicks > 0) dashTicks--;
            if (dashCooldown > 0) dashCooldown--;

            // -------- 服务端逻辑 --------
            if (!player.level().isClientSide()) {
                // 消耗（移动速度+疾跑）
                if (player.isSprinting() && player.getDeltaMovement().horizontalDistanceSqr() > 0.0001) {
                    // Reached only when sprinting with horizontal speed above 0.01 blocks per
                    // tick, since the check compares the squared length against 0.0001.
                    float drainPerTick = 0.25f; // 可调
                    setStamina(stamina - drainPerTick);
                    // Set on every draining tick and then decremented later in the same tick, so
                    // it reads 29 after sprinting; regeneration resumes on the 30th tick after
                    // sprinting stops.
                    regenDelay = 30;
                    if (stamina <= 0.05f) {
                        // The 0.05 margin counts a nearly empty value as empty, and ending the
                        // sprint here is what stops further drain on later ticks.
                        player.setSprinting(false);
                    }
                }
                // 回复延迟
                if (regenDelay > 0) {
                    regenDelay--;
                } else if (stamina < maxStamina) {
                    float regenPerTick = 1.25f; // 可调
                    // From empty, 1.25 per tick refills a maximum of 100 in 80 ticks; the setter
                    // caps the last step at maxStamina.
                    setStamina(stamina + regenPerTick);
                }
            } else {
                // 客户端预测（只消耗，不回复）
                if (player.isSprinting() && player.getDeltaMovement().horizontalDistanceSqr() > 0.0001) {
                    // The client branch never touches regenDelay and never adds stamina, so on the
                    // client only setStamina or deserializeNBT can raise it.
                    setStamina(stamina - 0.25f);
                }
            }
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            // Values are assigned directly, without the setter's clamp. Keys absent from the tag
            // read as zero, so a tag lacking MaxStamina leaves a maximum of 0.
            this.stamina = nbt.getFloat("Stamina");
            this.maxStamina = nbt.getFloat("MaxStamina");
            this.regenDelay = nbt.getInt("RegenDelay");
            this.dashTicks = nbt.getInt("DashTicks");
            this.dashCooldown = nbt.getInt("DashCooldown");
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag nbt = new CompoundTag();
            nbt.putFloat("Stamina", this.stamina);
            nbt.putFloat("MaxStamina", this.maxStamina);
            nbt.putInt("RegenDelay", this.regenDelay);
            nbt.putInt("DashTicks", this.dashTicks);
            nbt.putInt("DashCooldown", this.dashCooldown);
            return nbt;
        }
    }
}
