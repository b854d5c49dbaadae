/*
 * Handles three game-bus jobs: per-player stamina upkeep, damage rules for dashing players and
 * shielded entities, and extra AI goals for vanilla hostile mobs. onPlayerTick advances stamina,
 * cancels sprinting when stamina is nearly empty, and on the server sends the values to the client
 * when they change or once a second. onLivingDamagePre zeroes a dashing player's damage, or else
 * runs the hit through the entity's active shield with an elemental type derived from the damage
 * source. onEntityJoinLevel gives several vanilla mobs goals to find and break hilichurl
 * campfires. Stamina state comes from StaminaCapability.getProvider and shield state from the
 * shield capability; the class keeps none of its own.
 */
package net.telvafen.hoyocraft.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.telvafen.hoyocraft.capability.StaminaCapability;
import net.telvafen.hoyocraft.entity.ai.goal.vanillamonster.BreakHilichurlCampfireGoal;
import net.telvafen.hoyocraft.entity.ai.goal.vanillamonster.FindAndMoveToHilichurlCampfireGoal;
import net.telvafen.hoyocraft.network.ModNetworking;

@EventBusSubscriber(modid = "hoyocraft", bus = EventBusSubscriber.Bus.GAME)
public class MobInteractionEvents {
    /**
     * Runs after every player tick on both client and server. The three values are read before
     * stamina.tick so the sync check below can compare them with the values after this tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        StaminaCapability.IStamina stamina = StaminaCapability.getProvider(player);
        if (stamina != null) {
            // Store old values for change detection
            float oldStamina = stamina.getStamina();
            int oldDashTicks = stamina.getDashTicks();
            int oldDashCooldown = stamina.getDashCooldown();
            
            // Tick stamina
            stamina.tick(player);
            
            // Sprint lock at low stamina
            if (stamina.getStamina() <= 0.05f && player.isSprinting()) {
                // Sprinting is switched off on every tick that stamina is at or below 0.05. This
                // stops the player from holding sprint on an empty bar, and the lock starts just
                // before stamina reaches zero.
                player.setSprinting(false);
            }
            
            // Server-side sync: Send updates if values changed significantly OR every second
            if (!player.level().isClientSide()) {
                // A stamina change must exceed 0.1 to trigger a send on its own. For example, a
                // drop from 50.0 to 49.95 does not, so it reaches the client only on the next tick
                // where tickCount is a multiple of 20. Any change to dash ticks or dash cooldown
                // is sent at once.
                boolean shouldSync = Math.abs(stamina.getStamina() - oldStamina) > 0.1f ||
                                     stamina.getDashTicks() != oldDashTicks ||
                                     stamina.getDashCooldown() != oldDashCooldown ||
                                     player.tickCount % 20 == 0; // Every second at 20 TPS
                
                if (shouldSync) {
                    // The cast holds because this branch runs only on the logical server, where
                    // every player is a ServerPlayer.
                    ModNetworking.sendStaminaSync((ServerPlayer) player, stamina.getStamina(), 
                            stamina.getDashTicks(), stamina.getDashCooldown());
                }
            }
        }
    }
    /**
     * Runs on the server only. Dash immunity is checked before the shield, so a dashing player's
     * shield neither absorbs the hit nor loses health.
     */
    @SubscribeEvent
    public static void onLivingDamagePre(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        net.minecraft.world.entity.LivingEntity entity = event.getEntity();

        // Dash Invincibility Check
        if (entity instanceof net.minecraft.world.entity.player.Player) {
            StaminaCapability.IStamina stamina = StaminaCapability.getProvider((net.minecraft.world.entity.player.Player) entity);
            if (stamina != null && stamina.isDashing()) {
                event.setNewDamage(0); // Negate all damage while dashing
                return;
            }
        }

        // NeoForge returns null when no provider is registered for the entity's type. Per
        // ModEventBusEvents.registerCapabilities, only the listed mod entities have one, so
        // vanilla mobs and players leave here unchanged.
        net.telvafen.hoyocraft.api.capability.shield.IShield shield = 
            entity.getCapability(net.telvafen.hoyocraft.capability.ShieldCapability.SHIELD_CAPABILITY);
            
        if (shield == null || !shield.isActive()) {
            return;
        }

        // The shield is offered the event's original damage, not its current new-damage value.
        float originalAmount = event.getOriginalDamage();
        net.minecraft.world.damagesource.DamageSource source = event.getSource();
        net.telvafen.hoyocraft.api.damage.HoyoDamageType hoyoType;

        // Map Vanilla DamageTypes (fire/water/cold) to HoyoDamageTypes
        if (source instanceof net.telvafen.hoyocraft.damage.HoyoDamageSource) {
            hoyoType = ((net.telvafen.hoyocraft.damage.HoyoDamageSource) source).getHoyoDamageType();
        } else {
            // Perform mapping based on damage class
            if (source.is(net.minecraft.world.damagesource.DamageTypes.ON_FIRE) 
                    || source.is(net.minecraft.world.damagesource.DamageTypes.IN_FIRE)
                    || source.is(net.minecraft.world.damagesource.DamageTypes.LAVA)) {
                hoyoType = net.telvafen.hoyocraft.api.damage.HoyoDamageType.PYRO;
            } else if (source.is(net.minecraft.world.damagesource.DamageTypes.DROWN)) {
                hoyoType = net.telvafen.hoyocraft.api.damage.HoyoDamageType.HYDRO;
            } else if (source.is(net.minecraft.world.damagesource.DamageTypes.FREEZE)) {
                hoyoType = net.telvafen.hoyocraft.api.damage.HoyoDamageType.CRYO;
            } else {
                // Default to generic for otherwise physical damages
                hoyoType = net.telvafen.hoyocraft.api.damage.HoyoDamageType.GENERIC;
            }
        }

        // takeDamage returns the part the shield did not absorb, which then becomes the damage
        // actually applied.
        float leakedDamage = shield.takeDamage(originalAmount, hoyoType);

        // Logs at info level on every hit to an active shield. The blocked figure is derived: for
        // example, 10.00 damage with 4.00 leaked logs 6.00 blocked.
        net.telvafen.hoyocraft.Hoyocraft.LOGGER.info("[SHIELD DEBUG] Entity {} took {} {} damage. Shield blocked {}, {} leaked. Shield HP: {}/{}", 
            entity.getId(), 
            String.format("%.2f", originalAmount), 
            hoyoType.name(),
            String.format("%.2f", originalAmount - leakedDamage),
            String.format("%.2f", leakedDamage),
            String.format("%.2f", shield.getCurrentHealth()), 
            String.format("%.2f", shield.getMaxHealth()));

        // A full block sets damage to zero but still sends the hurt entity event and plays the
        // hurt sound. With a null player, playSound on the server reaches all nearby players,
        // including the attacker.
        if (leakedDamage <= 0) {
            // Complete block
            event.setNewDamage(0.0F);
            entity.level().broadcastEntityEvent(entity, (byte) 2); // Triggers hurt animation/particle
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), net.minecraft.sounds.SoundEvents.GENERIC_HURT, entity.getSoundSource(), 1.0F, 1.0F);
        } else {
            // Leaked damage
            event.setNewDamage(leakedDamage);
        }
    }
    /**
     * Server-only, because mob goals run on the server. Goals are added to the entity instance
     * that joins, and the instanceof checks also match subclasses, such as Husk extending Zombie
     * or CaveSpider extending Spider.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only modify goals on the server-side
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (event.getEntity() instanceof Mob) {
            Mob mob = (Mob) event.getEntity();

            // Define a common speed modifier and search radius for the campfire goal
            final double speedModifierToCampfire = 1.0D;
            final int searchRadiusForCampfire = 20;
            // 100 ticks is five seconds at 20 ticks per second. Some branches below shift this
            // base time.
            final int timeToBreakCampfire = 100; // Ticks to mine/break

            // Add the goals to specific mobs
            if (mob instanceof Zombie) {
                // In every branch the break goal gets a lower priority number than the find goal,
                // so breaking takes precedence over moving to the campfire.
                Zombie zombie = (Zombie) mob;
                // The FindAndMoveToHilichurlCampfireGoal will be lower priority
                zombie.goalSelector.addGoal(5, new FindAndMoveToHilichurlCampfireGoal(zombie, speedModifierToCampfire, searchRadiusForCampfire));
                // BreakHilichurlCampfireGoal will be higher priority (lower number = higher priority)
                zombie.goalSelector.addGoal(3, new BreakHilichurlCampfireGoal(zombie, timeToBreakCampfire));
            } else if (mob instanceof Skeleton) {
                Skeleton skeleton = (Skeleton) mob;
                // Ranged mobs get lower priorities
                skeleton.goalSelector.addGoal(6, new FindAndMoveToHilichurlCampfireGoal(skeleton, speedModifierToCampfire, searchRadiusForCampfire));
                skeleton.goalSelector.addGoal(4, new BreakHilichurlCampfireGoal(skeleton, timeToBreakCampfire));
            } else if (mob instanceof Spider) {
                Spider spider = (Spider) mob;
                spider.goalSelector.addGoal(5, new FindAndMoveToHilichurlCampfireGoal(spider, speedModifierToCampfire, searchRadiusForCampfire));
                spider.goalSelector.addGoal(3, new BreakHilichurlCampfireGoal(spider, timeToBreakCampfire));
            } else if (mob instanceof Pillager) {
                Pillager pillager = (Pillager) mob;
                pillager.goalSelector.addGoal(5, new FindAndMoveToHilichurlCampfireGoal(pillager, speedModifierToCampfire, searchRadiusForCampfire));
                // 100 + 20 gives pillagers 120 ticks, or six seconds, to break a campfire.
                pillager.goalSelector.addGoal(3, new BreakHilichurlCampfireGoal(pillager, timeToBreakCampfire + 20)); // Slightly longer to break
            } else if (mob instanceof Vindicator) {
                Vindicator vindicator = (Vindicator) mob;
                vindicator.goalSelector.addGoal(5, new FindAndMoveToHilichurlCampfireGoal(vindicator, speedModifierToCampfire, searchRadiusForCampfire));
                // 100 - 20 gives vindicators 80 ticks, or four seconds.
                vindicator.goalSelector.addGoal(3, new BreakHilichurlCampfireGoal(vindicator, timeToBreakCampfire - 20)); // Slightly shorter
            } else if (mob instanceof Evoker) {
                Evoker evoker = (Evoker) mob;
                evoker.goalSelector.addGoal(6, new FindAndMoveToHilichurlCampfireGoal(evoker, speedModifierToCampfire, searchRadiusForCampfire));
                // 100 + 40 gives evokers 140 ticks, the longest of any mob here. As with
                // skeletons, the priorities are 6 and 4.
                evoker.goalSelector.addGoal(4, new BreakHilichurlCampfireGoal(evoker, timeToBreakCampfire + 40));
            } else if (mob instanceof Ravager) {
                Ravager ravager = (Ravager) mob;
                // Ravagers move at 1.2 times the base speed modifier and search a radius of 20 +
                // 10 = 30. Both goals also get the highest priorities of any mob here.
                ravager.goalSelector.addGoal(4, new FindAndMoveToHilichurlCampfireGoal(ravager, speedModifierToCampfire * 1.2D, searchRadiusForCampfire + 10)); // Ravagers are faster/stronger
                // 100 / 2 is 50 ticks, or two and a half seconds.
                ravager.goalSelector.addGoal(2, new BreakHilichurlCampfireGoal(ravager, timeToBreakCampfire / 2)); // Ravagers break things faster
            }
        }
    }
}
