/*
 * Runs when the loader constructs the mod. It attaches each of the mod's deferred registers to the
 * mod event bus and registers the server config. On the game bus it adds listeners for data
 * reloads, command registration and the end of each server tick. On the physical client only, it
 * also adds two HUD layers on the mod bus. Everything happens in the constructor, so it is all in
 * place before any registry, reload or tick event fires.
 */
package net.telvafen.hoyocraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.block.entity.ModBlockEntities;
import net.telvafen.hoyocraft.client.gui.InvasionHudOverlay;
import net.telvafen.hoyocraft.client.gui.StaminaHudOverlay;
import net.telvafen.hoyocraft.command.InvasionCommands;
import net.telvafen.hoyocraft.command.ShieldCommands;
import net.telvafen.hoyocraft.component.ModDataComponents;
import net.telvafen.hoyocraft.config.ServerConfig;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.invasion.AbyssalInvasionManager;
import net.telvafen.hoyocraft.invasion.IncursionPatternManager;
import net.telvafen.hoyocraft.item.ModItems;
import net.telvafen.hoyocraft.loot.ModLootModifiers;

/**
 * The mod's start: registers every registry of the mod on the mod bus, the server config, and the
 * game-bus listeners that nothing else subscribes.
 */
@Mod("hoyocraft")
public class Hoyocraft {
    /**
     * One shared logger under the mod id, for any class of the mod to use.
     */
    public static final Logger LOGGER = LogManager.getLogger("hoyocraft");

    /**
     * The loader supplies both arguments: the mod's own event bus and its container.
     */
    public Hoyocraft(IEventBus modEventBus, ModContainer modContainer) {
        // Each call only attaches a DeferredRegister to the mod bus. The entries themselves are
        // created later, when the registry events fire.
        ModBlocks.register(modEventBus);
        ModEntities.register(modEventBus);
        ModDataComponents.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModCreativeModeTabs.register(modEventBus);
        ModLootModifiers.register(modEventBus);

        // A SERVER config is loaded per world when the server starts, so values from
        // ServerConfig.SPEC cannot be read before then.
        modContainer.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);

        // The same singleton is handed over on every reload, so incursion patterns are reread
        // whenever server data reloads, /reload included.
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, e -> e.addListener(IncursionPatternManager.getInstance()));
        // Runs each time a command dispatcher is built, and registers the invasion and shield
        // commands on it together.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> {
            InvasionCommands.register(e.getDispatcher());
            ShieldCommands.register(e.getDispatcher());
        });
        // Once per server tick, overworld only: the invasion state lives in the overworld's saved data.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e ->
                AbyssalInvasionManager.getInstance().onServerTick(e.getServer().overworld()));
        // The HUD layers are registered only on the physical client. A dedicated server never adds
        // this listener.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // RegisterGuiLayersEvent is fired on the mod bus, not on NeoForge.EVENT_BUS.
            modEventBus.addListener(RegisterGuiLayersEvent.class, e -> {
                // Both layers sit above every vanilla layer. The invasion HUD is registered
                // second, so it is drawn after the stamina HUD.
                e.registerAboveAll(StaminaHudOverlay.STAMINA_HUD_ID, StaminaHudOverlay.HUD_STAMINA);
                e.registerAboveAll(InvasionHudOverlay.INVASION_HUD_ID, InvasionHudOverlay.HUD_INVASION);
            });
        }
    }
}
