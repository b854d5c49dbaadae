package net.telvafen.hoyocraft.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.telvafen.hoyocraft.component.ModDataComponents;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.custom.automaton.ruinguard.RuinGuardEntity;

/**
 * An item that spawns one entity type. The stack remembers a leader or patrol mode in data
 * components, and sneak-using it in the air switches the mode.
 */
public class CustomEntitySpawnItem extends Item {
    private final EntityType<?> entityTypeToSpawn;
    public CustomEntitySpawnItem(EntityType<?> entityTypeToSpawn, Properties properties) {
        super(properties);
        this.entityTypeToSpawn = entityTypeToSpawn;
    }

    /**
     * Leader mode excludes the Ruin Guard, so no type has both modes.
     */
    private boolean canHavePatrolMode() {
        // Check if the entity being spawned is the one that has patrol logic
        return this.entityTypeToSpawn == ModEntities.RUINGUARD.get();
    }

    // This method handles "use on block" interactions.
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // The client only reports success so the hand swings. The entity is spawned on the server
        // alone.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        ItemStack itemstack = context.getItemInHand();
        BlockPos blockpos = context.getClickedPos();

        // Spawn the entity in the world.
        Entity entity = this.entityTypeToSpawn.spawn((ServerLevel) level, itemstack, context.getPlayer(), blockpos.relative(context.getClickedFace()), MobSpawnType.SPAWN_EGG, true, false);

        // The entity goes into the block next to the clicked face. null means nothing was spawned,
        // so the stack keeps its item and FAIL is returned.
        if (entity != null) {
            // A stack that was never toggled has no component, so the entity spawns as a normal
            // one.
            if (entity instanceof GenshinEntity genshinEntity) {
                // Check the data component on the item stack when spawning.
                boolean spawnAsLeader = itemstack.getOrDefault(ModDataComponents.SPAWN_EGG_LEADER_MODE.get(), false);
                genshinEntity.setLeader(spawnAsLeader);
            }
            // Apply patrol mode to RuinGuard
            if (entity instanceof RuinGuardEntity ruinGuard) {
                // Read the same way as the tooltip: 0 is wander, 1 stationary, 2 inactive.
                int patrolMode = itemstack.getOrDefault(ModDataComponents.SPAWN_EGG_PATROL_MODE.get(), 0);
                ruinGuard.setPatrolTypeFromSpawnEgg(patrolMode);
            }

            // Consume one item from the stack.
            itemstack.shrink(1);
            // One item is removed on every successful spawn. No game-mode check is made.
            return InteractionResult.CONSUME;

        }

        return InteractionResult.FAIL;
    }

    // This method handles "right-clicking in the air" to toggle the mode.
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);

        // Items with no mode pass, so other handlers may still act on the use.
        if (!canHaveLeaderMode() && !canHavePatrolMode()) {
            return InteractionResultHolder.pass(itemStack);
        }

        // Check if the player is sneaking.
        if (player.isShiftKeyDown()) {
            // The mode changes only on the server. The changed component reaches the client with
            // the stack.
            if (!level.isClientSide()) {
                // Server-side logic to toggle the state and send a message.
                if (canHaveLeaderMode()) {
                    // Logic for Leader/Normal toggle (Toggle: Normal -> Leader -> Normal)
                    boolean currentModeIsLeader = itemStack.getOrDefault(ModDataComponents.SPAWN_EGG_LEADER_MODE.get(), false);
                    // Leader is checked before patrol. Because the two never overlap, this order
                    // only matters if a type is ever given both.
                    boolean newModeIsLeader = !currentModeIsLeader;
                    itemStack.set(ModDataComponents.SPAWN_EGG_LEADER_MODE.get(), newModeIsLeader);

                    // Send a message to the player's chat.
                    if (newModeIsLeader) {
                        player.sendSystemMessage(Component.translatable("message.hoyocraft.spawn_egg.mode_leader"));
                    } else {
                        player.sendSystemMessage(Component.translatable("message.hoyocraft.spawn_egg.mode_normal"));
                    }
                } else if (canHavePatrolMode()) {
                    // Logic for the 3-state patrol toggle

                    // Get the current mode and calculate the next state (0 -> 1, 1 -> 2, 2 -> 0)
                    int currentMode = itemStack.getOrDefault(ModDataComponents.SPAWN_EGG_PATROL_MODE.get(), 0);
                    // Example: 2 becomes (2 + 1) % 3 = 0. A stored 5 also becomes 0, so the mode
                    // comes back into range.
                    int newMode = (currentMode + 1) % 3; // Cycle through the 3 options

                    // Set the new mode back to the item stack's data component.
                    itemStack.set(ModDataComponents.SPAWN_EGG_PATROL_MODE.get(), newMode);

                    // Send a specific message based on the new mode.
                    switch (newMode) {
                        case 0:
                            player.sendSystemMessage(Component.translatable("message.hoyocraft.spawn_egg.mode_wander"));
                            break;
                        case 1:
                            player.sendSystemMessage(Component.translatable("message.hoyocraft.spawn_egg.mode_stationary"));
                            break;
                        case 2:
                            player.sendSystemMessage(Component.translatable("message.hoyocraft.spawn_egg.mode_inactive"));
                            break;
                    }
                }
            }

            // Return a success result to show the "swing hand" animation (both client and server).
            return InteractionResultHolder.sidedSuccess(itemStack, level.isClientSide());
        }

        // If the player is not sneaking, do nothing.
        return InteractionResultHolder.pass(itemStack);
    }


    // This method adds the client-side tooltip to show the current mode.
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The base tooltip lines come first, and the mode lines follow them.
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);

        if (canHaveLeaderMode()) {
            // Get the leader mode from the item stack's data component.
            boolean isLeaderMode = stack.getOrDefault(ModDataComponents.SPAWN_EGG_LEADER_MODE.get(), false);

            Component modeText;

            if (isLeaderMode) {
                modeText = Component.translatable("tooltip.hoyocraft.spawn_egg.leader").withStyle(ChatFormatting.GOLD);
            } else {
                modeText = Component.translatable("tooltip.hoyocraft.spawn_egg.normal").withStyle(ChatFormatting.AQUA);
            }

            // Add the mode tooltip line.
            tooltipComponents.add(Component.translatable("tooltip.hoyocraft.spawn_egg.mode", modeText).withStyle(ChatFormatting.GRAY));

            // Add the instruction line.
            tooltipComponents.add(Component.translatable("tooltip.hoyocraft.spawn_egg.instruction").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        } else if (canHavePatrolMode()) {
            // Logic for Patrol Mode Tooltip (3 states)
            int patrolMode = stack.getOrDefault(ModDataComponents.SPAWN_EGG_PATROL_MODE.get(), 0);
            Component modeText;

            // We map the int value to the correct 3-state tooltip and color
            switch (patrolMode) {
                case 1:
                    modeText = Component.translatable("tooltip.hoyocraft.spawn_egg.stationary").withStyle(ChatFormatting.GOLD);
                    break;
                case 2:
                    modeText = Component.translatable("tooltip.hoyocraft.spawn_egg.inactive").withStyle(ChatFormatting.GREEN);
                    break;
                // Any value outside 1 and 2 shows as wander, the same as a stack with no
                // component.
                case 0:
                default:
                    modeText = Component.translatable("tooltip.hoyocraft.spawn_egg.wander").withStyle(ChatFormatting.AQUA);
                    break;
            }

            tooltipComponents.add(Component.translatable("tooltip.hoyocraft.spawn_egg.mode", modeText).withStyle(ChatFormatting.GRAY));
            tooltipComponents.add(Component.translatable("tooltip.hoyocraft.spawn_egg.instruction").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }

    /**
     * Every type not listed here gets leader mode, including entity types added later. The flag
     * only takes effect if the spawned entity is a GenshinEntity.
     */
    private boolean canHaveLeaderMode() {
        // If the spawned entity is none of these entities, then it can have a leader mode.
        return !(this.entityTypeToSpawn == ModEntities.HYDRO_SLIME.get() ||
                this.entityTypeToSpawn == ModEntities.PYRO_SLIME.get() ||
                this.entityTypeToSpawn == ModEntities.ELECTRO_SLIME.get() ||
                this.entityTypeToSpawn == ModEntities.ANEMO_SLIME.get() ||
                this.entityTypeToSpawn == ModEntities.CRYO_SLIME.get() ||
                this.entityTypeToSpawn == ModEntities.GEO_SLIME.get() ||
                this.entityTypeToSpawn == ModEntities.DENDRO_SLIME.get() ||
                this.entityTypeToSpawn == ModEntities.FINCH.get() ||
                this.entityTypeToSpawn == ModEntities.BOAR.get() ||
                this.entityTypeToSpawn == ModEntities.RUINGUARD.get());
    }
}
