/*
 * Prints a line to standard output whenever a Hilichurl fighter, Hilichurl or finch entity joins a
 * level, giving its block position and the level's dimension id. A single static handler receives
 * every join event and filters by entity type.
 */
package net.telvafen.hoyocraft.event;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlFighterEntity;
import net.telvafen.hoyocraft.entity.custom.animal.birds.finch.FinchEntity;

/**
 * Debug event handler for entity spawn events
 * Helps troubleshoot when entities actually get added to the world
 */
@EventBusSubscriber(modid = "hoyocraft")
public class SpawnDebugEvents {

    /**
     * The subscriber names no bus, so this handler runs for every entity joining any level, and
     * the type tests below decide what gets logged.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();

        // Check for HilichurlFighter
        if (entity instanceof HilichurlFighterEntity) {
            // The three checks are separate ifs rather than else-ifs, so an entity matching more
            // than one type prints one line for each match.
            System.out.println("SpawnDebugEvents: HilichurlFighter ACTUALLY SPAWNED at " +
                    entity.blockPosition() + " in level: " + event.getLevel().dimension().location());
        }

        // Check for Hilichurl (leader)
        if (entity instanceof HilichurlEntity) {
            System.out.println("SpawnDebugEvents: Hilichurl (LEADER) ACTUALLY SPAWNED at " +
                    entity.blockPosition() + " in level: " + event.getLevel().dimension().location());
        }

        // Check for other important entities
        if (entity instanceof FinchEntity) {
            System.out.println("SpawnDebugEvents: Finch ACTUALLY SPAWNED at " +
                    entity.blockPosition() + " in level: " + event.getLevel().dimension().location());
        }
    }
}
