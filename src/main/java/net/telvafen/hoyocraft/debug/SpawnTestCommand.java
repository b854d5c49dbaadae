/*
 * Registers an operator-only testspawn command that spawns a Hilichurl Fighter just above the
 * caller and reports each step in chat. Registration runs from the NeoForge game event bus when
 * commands are registered; execution builds the entity, adds it to the world, then runs
 * natural-spawn finalization on it. Any exception during those steps is caught, its message is
 * sent as a failure and its stack trace printed, so a broken entity does not abort the command.
 */
package net.telvafen.hoyocraft.debug;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlFighterEntity;

/**
 * Debug command to test entity spawning and catch errors
 */
@EventBusSubscriber(modid="hoyocraft")
public class SpawnTestCommand {

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        
        // A bare literal with no arguments; permission level 2 hides it from non-operator players.
        dispatcher.register(Commands.literal("testspawn")
            .requires(source -> source.hasPermission(2)) // Requires OP level 2
            .executes(SpawnTestCommand::executeSpawnTest));
    }

    private static int executeSpawnTest(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        
        if (source.getLevel() instanceof ServerLevel serverLevel) {
            // containing floors each coordinate, so a caller at (10.7, 64.2, -3.4) gives (10, 64,
            // -4) and the entity is set at (10, 65, -4), the corner of the block above.
            BlockPos pos = BlockPos.containing(source.getPosition());
            
            try {

                // Create Hilichurl Fighter entity
                HilichurlFighterEntity testEntity = new HilichurlFighterEntity(ModEntities.HILICHURL_FIGHTER.get(), serverLevel);
                testEntity.setPos(pos.getX(), pos.getY() + 1, pos.getZ());

                // Try to add entity to world
                boolean added = serverLevel.addFreshEntity(testEntity);

                // Finalization runs only after the entity was accepted by the world, so attribute
                // and equipment setup happens on a live entity; a rejected entity is never
                // finalized.
                if (added) {
                    // Passing true lets the success message also be broadcast to other operators.
                    source.sendSuccess(() -> Component.literal("SUCCESS: Hilichurl Fighter spawned at " + pos), true);
                    
                    // Test finalizeSpawn with natural spawn type
                    testEntity.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
                    
                    source.sendSuccess(() -> Component.literal("Natural spawn finalization completed"), true);
                    
                } else {
                    source.sendFailure(Component.literal("FAILED: Could not add entity to world"));
                }
                
            } catch (Exception e) {
                // getMessage can be null, in which case the chat line reads ERROR: null and only
                // the printed stack trace shows the cause.
                source.sendFailure(Component.literal("ERROR: " + e.getMessage()));
                e.printStackTrace();
            }
            // Returns 1 whenever a server level was found, even if spawning failed or threw; only
            // the final branch returns 0.
            return 1;
        }

        source.sendFailure(Component.literal("Command must be run in a server world"));
        return 0;
    }
}
