// Stand-in for the vanilla part of Minecraft's DefaultAttributes table: base values of the vanilla living types.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Covers only some vanilla living types, so getSupplier throws for any other, such as horses. The
 * player also lacks its luck and interaction-range attributes.
 */
final class VanillaAttributes {
    private VanillaAttributes() {}

    private static AttributeSupplier.Builder mob(double health, double speed) {
        return LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.MOVEMENT_SPEED, speed)
                .add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    private static AttributeSupplier.Builder monster(double health, double speed, double attack) {
        return mob(health, speed).add(Attributes.ATTACK_DAMAGE, attack);
    }

    static void addTo(Map<EntityType<?>, AttributeSupplier> map) {
        map.put(EntityType.PLAYER, LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED).build());
        map.put(EntityType.ZOMBIE, monster(20, 0.23, 3).add(Attributes.FOLLOW_RANGE, 35).add(Attributes.ARMOR, 2)
                .add(Attributes.SPAWN_REINFORCEMENTS_CHANCE).build());
        map.put(EntityType.SKELETON, monster(20, 0.25, 2).build());
        map.put(EntityType.SPIDER, monster(16, 0.3, 2).build());
        map.put(EntityType.CREEPER, monster(20, 0.25, 2).build());
        map.put(EntityType.PILLAGER, monster(24, 0.35, 5).add(Attributes.FOLLOW_RANGE, 32).build());
        map.put(EntityType.VINDICATOR, monster(24, 0.35, 5).add(Attributes.FOLLOW_RANGE, 12).build());
        map.put(EntityType.EVOKER, monster(24, 0.5, 2).add(Attributes.FOLLOW_RANGE, 12).build());
        map.put(EntityType.RAVAGER, monster(100, 0.3, 12).add(Attributes.KNOCKBACK_RESISTANCE, 0.75)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5).add(Attributes.FOLLOW_RANGE, 32).build());
        map.put(EntityType.VILLAGER, mob(20, 0.5).add(Attributes.FOLLOW_RANGE, 48).build());
        map.put(EntityType.IRON_GOLEM, monster(100, 0.25, 15).add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.0).build());
        map.put(EntityType.COW, mob(10, 0.2).build());
        map.put(EntityType.PIG, mob(10, 0.25).build());
        map.put(EntityType.SHEEP, mob(8, 0.23).build());
        map.put(EntityType.CHICKEN, mob(4, 0.25).build());
        map.put(EntityType.RABBIT, mob(3, 0.3).build());
    }
}
