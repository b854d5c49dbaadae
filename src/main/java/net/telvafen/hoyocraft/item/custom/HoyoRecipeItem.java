/*
 * Models a recipe item whose progress lives in two per-stack data components: a mastery count and
 * a remaining-use count. While mastery is below MAX_MASTERY, using the item opens a cooking
 * minigame screen on the client. At or above it the recipe counts as unlocked: using it only sends
 * a chat notice, and the durability bar and tooltip switch to showing remaining uses. Nothing in
 * this class writes either component; it reads them with defaults of 0 mastery and full
 * durability.
 */
package net.telvafen.hoyocraft.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.telvafen.hoyocraft.component.ModDataComponents;

public class HoyoRecipeItem extends Item {
    /**
     * Supplies the item this recipe produces, read lazily through getTargetFood rather than
     * resolved at construction.
     */
    private final java.util.function.Supplier<Item> targetFood;
    
    public static final int MAX_MASTERY = 5; // Requires 5 successes to unlock
    public static final int MAX_DURABILITY = 32; // 32 uses once unlocked

    public HoyoRecipeItem(java.util.function.Supplier<Item> targetFood, Properties properties) {
        super(properties);
        this.targetFood = targetFood;
    }

    public java.util.function.Supplier<Item> getTargetFood() {
        return targetFood;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.getItemInHand(hand);
        // A stack without the component counts as 0 mastery, so a fresh recipe starts locked.
        int mastery = itemstack.getOrDefault(ModDataComponents.RECIPE_MASTERY.get(), 0);

        if (mastery < MAX_MASTERY) {
            // Open Minigame Screen on client ONLY
            if (level.isClientSide()) {
                // The stack and hand are handed to the screen so it works on the exact held stack
                // that was used.
                ClientAccess.openCookingMinigame(itemstack, hand);
            }
            // sidedSuccess reports SUCCESS on the client and CONSUME on the server, and the stack
            // is returned unchanged.
            return InteractionResultHolder.sidedSuccess(itemstack, level.isClientSide());
        } else {
            if (!level.isClientSide()) {
                player.sendSystemMessage(Component.translatable("message.hoyocraft.recipe.already_mastered").withStyle(ChatFormatting.YELLOW));
            }
        }

        // Only a mastered recipe reaches this line, on both sides, so the use is reported as
        // failed.
        return InteractionResultHolder.fail(itemstack);
    }
    
    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Only show bar if mastered (unlocked)
        int mastery = stack.getOrDefault(ModDataComponents.RECIPE_MASTERY.get(), 0);
        if (mastery < MAX_MASTERY) return false;
        
        // A missing durability defaults to full, so a freshly mastered recipe shows no bar until a
        // lower use count is stored.
        int durability = stack.getOrDefault(ModDataComponents.RECIPE_DURABILITY.get(), MAX_DURABILITY);
        return durability < MAX_DURABILITY; // Only show if damaged
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int durability = stack.getOrDefault(ModDataComponents.RECIPE_DURABILITY.get(), MAX_DURABILITY);
        // Scales the remaining uses to the 13-pixel bar: 16 of 32 gives round(6.5) = 7 pixels, and
        // 0 gives an empty bar.
        return Math.round(durability * 13.0F / MAX_DURABILITY);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // Green bar color
        return 0x55FF55;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);

        int mastery = stack.getOrDefault(ModDataComponents.RECIPE_MASTERY.get(), 0);

        if (mastery < MAX_MASTERY) {
            tooltipComponents.add(Component.translatable("tooltip.hoyocraft.recipe.status.locked").withStyle(ChatFormatting.RED));
            // Mastery and its cap fill the translation's two arguments, for example 3 and 5.
            tooltipComponents.add(Component.translatable("tooltip.hoyocraft.recipe.mastery", mastery, MAX_MASTERY).withStyle(ChatFormatting.GRAY));
            tooltipComponents.add(Component.translatable("tooltip.hoyocraft.recipe.instruction").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        } else {
            int durability = stack.getOrDefault(ModDataComponents.RECIPE_DURABILITY.get(), MAX_DURABILITY);
            tooltipComponents.add(Component.translatable("tooltip.hoyocraft.recipe.status.unlocked").withStyle(ChatFormatting.GREEN));
            tooltipComponents.add(Component.translatable("tooltip.hoyocraft.recipe.uses", durability, MAX_DURABILITY).withStyle(ChatFormatting.GRAY));
            // Blank line separating the use count from the ingredient list.
            tooltipComponents.add(Component.literal(""));
            tooltipComponents.add(Component.translatable("tooltip.hoyocraft.recipe.ingredients_needed").withStyle(ChatFormatting.BLUE, ChatFormatting.UNDERLINE));
            tooltipComponents.add(Component.translatable("tooltip.hoyocraft.recipe.ingredient.meat").withStyle(ChatFormatting.GRAY));
            tooltipComponents.add(Component.translatable("tooltip.hoyocraft.recipe.ingredient.mushroom").withStyle(ChatFormatting.GRAY));
        }
    }

        // Inner class to handle client-only logic safely
        private static class ClientAccess {
        /**
         * Nested so that the client-only Minecraft and screen classes are referenced only when
         * this method runs; the dist check keeps it from acting on a dedicated server.
         */
        private static void openCookingMinigame(ItemStack stack, InteractionHand hand) {
            if (net.neoforged.fml.loading.FMLEnvironment.dist == net.neoforged.api.distmarker.Dist.CLIENT) {
                net.minecraft.client.Minecraft.getInstance().setScreen(new net.telvafen.hoyocraft.client.gui.CookingMinigameScreen(stack, hand));
            }
        }
    }
}
