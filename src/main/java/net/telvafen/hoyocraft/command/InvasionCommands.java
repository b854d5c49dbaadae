/*
 * Adds operator-only chat commands under /hoyo that drive the abyssal invasion system for the
 * sender's level. Start, stop and reset go through the AbyssalInvasionManager singleton. Next-day
 * only advances the world clock.
 */
package net.telvafen.hoyocraft.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.telvafen.hoyocraft.invasion.AbyssalInvasionManager;

public class InvasionCommands
{

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // All four subcommands need permission level 2.
        dispatcher.register(Commands.literal("hoyo").then(Commands.literal("startinvasion")
                .requires(source -> source.hasPermission(2))
                .executes(InvasionCommands::startInvasion)).then(Commands.literal("stopinvasion")
                .requires(source -> source.hasPermission(2))
                .executes(InvasionCommands::stopInvasion)).then(Commands.literal("resetinvasion")
                .requires(source -> source.hasPermission(2))
                .executes(InvasionCommands::resetInvasion)).then(Commands.literal("nextday")
                .requires(source -> source.hasPermission(2))
                .executes(InvasionCommands::nextDay)));
    }

    private static int startInvasion(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().getLevel();
        // Manual starts always use the fixed "day_5_default" entry.
        boolean success = AbyssalInvasionManager.getInstance().startIncursion(
                level,
                ResourceLocation.fromNamespaceAndPath("hoyocraft", "day_5_default")
        );

        if (success) {
            context.getSource().sendSuccess(() -> Component.literal("Abyssal Incursion manually started."), true);
        }
        else {
            context.getSource().sendFailure(Component.literal("Failed to start incursion. See console for details."));
        }
        // Returns 1 whether or not the incursion started, so success has to be read from the chat
        // message.
        return 1;
    }

    private static int stopInvasion(CommandContext<CommandSourceStack> context) {
        AbyssalInvasionManager.getInstance().forceStopAllIncursions(context.getSource().getLevel());
        context.getSource().sendSuccess(
                () -> Component.literal("All active Abyssal Incursions have been stopped."),
                true
        );
        return 1;
    }

    private static int nextDay(CommandContext<CommandSourceStack> context) {
        ServerLevel level = context.getSource().getLevel();

        long currentTime = level.getDayTime();

        // Time left until the next multiple of 24000. For example, 30000 gives 30000 % 24000 =
        // 6000, leaving 18000, so the clock moves to 48000. An exact multiple moves a full 24000
        // ahead.
        long remainingTime = 24000L - (currentTime % 24000L);

        // The target level is looked up on the server by the sender's dimension.
        level.getServer().getLevel(level.dimension()).setDayTime(currentTime + remainingTime);

        context.getSource().sendSuccess(
                () -> Component.literal("Advanced to the next day."),
                true
        );
        return 1;
    }

    private static int resetInvasion(CommandContext<CommandSourceStack> context) {
        AbyssalInvasionManager.getInstance().resetInvasionSystem(context.getSource().getLevel());
        context.getSource().sendSuccess(
                () -> Component.literal("Abyssal Incursion system has been reset."),
                true
        );
        return 1;
    }
}
