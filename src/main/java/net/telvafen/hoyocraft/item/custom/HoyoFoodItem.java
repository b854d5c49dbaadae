package net.telvafen.hoyocraft.item.custom;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A food that also restores health when eaten, on top of its hunger and saturation. Built with
 * the nested Builder.
 */
public class HoyoFoodItem extends Item {
    private final float healAmount;

    private HoyoFoodItem(Item.Properties properties, float healAmount) {
        super(properties);
        this.healAmount = healAmount;
    }

    /**
     * Heals before super eats the item, since super shrinks the stack. Health changes only on the
     * server.
     */
    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
        if (!level.isClientSide() && healAmount > 0.0F) {
            livingEntity.heal(healAmount);
        }
        return super.finishUsingItem(stack, level, livingEntity);
    }

    public static class Builder {
        private int hunger = 0;
        private float saturation = 0.0F;
        private float heal = 0.0F;

        public Builder hunger(int hunger) {
            this.hunger = hunger;
            return this;
        }

        /**
         * The vanilla saturation modifier: the saturation gained is hunger × saturation × 2.
         */
        public Builder saturation(float saturation) {
            this.saturation = saturation;
            return this;
        }

        /**
         * Health restored when eaten, in half hearts.
         */
        public Builder heal(float heal) {
            this.heal = heal;
            return this;
        }

        public HoyoFoodItem build(Item.Properties properties) {
            FoodProperties food = new FoodProperties.Builder().nutrition(hunger).saturationModifier(saturation).build();
            return new HoyoFoodItem(properties.food(food), heal);
        }
    }
}
