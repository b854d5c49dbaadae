/*
 * Adds operator chat commands under /hoyo shield to give or remove shields on entities. Give looks
 * up a shield definition by id, then fills the shield capability of each targeted GenshinEntity.
 * Remove only empties the current health. Both commands report and return how many entities were
 * changed; other targets are skipped silently.
 */
package net.telvafen.hoyocraft.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.telvafen.hoyocraft.api.capability.shield.IShield;
import net.telvafen.hoyocraft.api.capability.shield.ShieldDefinition;
import net.telvafen.hoyocraft.api.capability.shield.ShieldDefinitions;
import net.telvafen.hoyocraft.capability.ShieldCapability;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

public class ShieldCommands
{

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check on the shield node covers both give and remove. Health and regen
        // are parsed with a floor of 0, so negative values are rejected before execution. Regen
        // defaults to 0 when it is left out.
        dispatcher.register(Commands.literal("hoyo").then(Commands.literal("shield")
                .requires(source -> source.hasPermission(2)) // Op check
                // /hoyo shield give <targets> <type> <health> [regen]
                .then(Commands.literal("give")
                        .then(Commands.argument("targets", EntityArgument.entities())
                                .then(Commands.argument("type", ResourceLocationArgument.id())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                                ShieldDefinitions.getAllDefinitionIds().stream()
                                                        .map(ResourceLocation::toString), builder))
                                        .then(Commands.argument("health", FloatArgumentType.floatArg(0))
                                                .executes(ctx -> executeGiveShield(
                                                        ctx, FloatArgumentType.getFloat(ctx, "health"), 0f))
                                                .then(Commands.argument("regen", FloatArgumentType.floatArg(0))
                                                        .executes(ctx -> executeGiveShield(
                                                                ctx, FloatArgumentType.getFloat(ctx, "health"),
                                                                FloatArgumentType.getFloat(ctx, "regen")))))))
                ) // /hoyo shield remove <targets>
                .then(Commands.literal("remove")
                        .then(Commands.argument("targets", EntityArgument.entities())
                                .executes(ShieldCommands::executeRemoveShield)))
        ));
    }

    private static int executeGiveShield(
            CommandContext<CommandSourceStack> context, float health, float regen
    ) throws CommandSyntaxException {
        final Collection<? extends Entity> targets = EntityArgument.getEntities(context, "targets");
        final ResourceLocation shieldTypeId = ResourceLocationArgument.getId(context, "type");
        // An unknown type id fails the whole command before any entity is touched.
        final ShieldDefinition definition = ShieldDefinitions.getById(shieldTypeId)
                .orElseThrow(() -> new CommandSyntaxException(null,
                        Component.literal("Unknown shield type: " + shieldTypeId)));

        // Counts only entities that are GenshinEntity and have the capability; other selected
        // entities leave the count unchanged.
        int entitiesAffected = 0;
        for (Entity entity : targets) {
            if (entity instanceof GenshinEntity) {
                IShield shield = entity.getCapability(ShieldCapability.SHIELD_CAPABILITY);
                if (shield != null) {
                    // The new shield starts full: max and current health both take the given
                    // value, and the regen cooldown is cleared.
                    shield.setDefinition(definition);
                    shield.setMaxHealth(health);
                    shield.setCurrentHealth(health);
                    shield.setRegenRate(regen);
                    shield.setRegenCooldown(0); // Reset cooldown
                    entitiesAffected++;
                }
            }
        }

        // Copied into a final local so the message lambda can capture it.
        final int finalEntitiesAffected = entitiesAffected;
        context.getSource().sendSuccess(
                () -> Component.literal(
                        "Gave shield '" + shieldTypeId + "' to " + finalEntitiesAffected + " entities."), true);
        // Returns the affected count, which is 0 when no target qualified.
        return entitiesAffected;
    }

    private static int executeRemoveShield(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException
    {
        final Collection<? extends Entity> targets = EntityArgument.getEntities(context, "targets");

        int entitiesAffected = 0;
        for (Entity entity : targets) {
            if (entity instanceof GenshinEntity) {
                IShield shield = entity.getCapability(ShieldCapability.SHIELD_CAPABILITY);
                // Zero current health is the whole removal: definition, max health and regen
                // settings stay, and a later give overwrites them.
                if (shield != null) {
                    // Set health to zero to remove it
                    // without affecting its definition or max health
                    shield.setCurrentHealth(0);
                    entitiesAffected++;
                }
            }
        }

        // Copied into a final local so the message lambda can capture it.
        final int finalEntitiesAffected = entitiesAffected;
        context.getSource().sendSuccess(
                () -> Component.literal("Removed shields from " + finalEntitiesAffected + " entities."), true);
        return entitiesAffected;
    }
}
