/*
 * Registers the mod's entity setup on the mod event bus: attribute sets for each custom entity,
 * client renderers through a client-only nested subscriber, capability providers, and network
 * payload handlers. Shield capability lookups for eleven entity types all go through one shared
 * map, which creates a Shield for an entity the first time it is queried and returns that same
 * object afterwards. MobInteractionEvents reads those shields and the player stamina provider
 * through the capabilities registered here, and sends stamina through the networking set up here.
 * A new entity type usually needs a line in registerAttributes, in registerRenderers and, if it
 * should have a shield, in registerCapabilities.
 */
package net.telvafen.hoyocraft.event;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.telvafen.hoyocraft.capability.ShieldCapability;
import net.telvafen.hoyocraft.capability.StaminaCapability;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.client.renderer.BoarGeoRenderer;
import net.telvafen.hoyocraft.entity.client.renderer.abyssal.AbyssPortalGeoRenderer;
import net.telvafen.hoyocraft.entity.client.renderer.abyssal.AbyssalPylonGeoRenderer;
import net.telvafen.hoyocraft.entity.client.renderer.automaton.RuinGuardGeoRenderer;
import net.telvafen.hoyocraft.entity.client.renderer.finch.FinchGeoRenderer;
import net.telvafen.hoyocraft.entity.client.renderer.hilichurl.HilichurlFighterGeoRenderer;
import net.telvafen.hoyocraft.entity.client.renderer.hilichurl.HilichurlGeoRenderer;
import net.telvafen.hoyocraft.entity.client.renderer.slime.AnemoSlimeGeoRenderer;
import net.telvafen.hoyocraft.entity.client.renderer.slime.CryoSlimeGeoRenderer;
import net.telvafen.hoyocraft.entity.client.renderer.slime.DendroSlimeGeoRenderer;
import net.telvafen.hoyocraft.entity.client.renderer.slime.ElectroSlimeGeoRenderer;
import net.telvafen.hoyocraft.entity.client.renderer.slime.GeoSlimeGeoRenderer;
import net.telvafen.hoyocraft.entity.client.renderer.slime.HydroSlimeGeoRenderer;
import net.telvafen.hoyocraft.entity.client.renderer.slime.PyroSlimeGeoRenderer;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlFighterEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.invasion.AbyssPortalEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.invasion.AbyssalPylonEntity;
import net.telvafen.hoyocraft.entity.custom.animal.birds.finch.FinchEntity;
import net.telvafen.hoyocraft.entity.custom.animal.boar.BoarEntity;
import net.telvafen.hoyocraft.entity.custom.automaton.ruinguard.RuinGuardEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.AnemoSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.CryoSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.DendroSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.ElectroSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.GeoSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.HydroSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.PyroSlimeEntity;

@EventBusSubscriber(modid = "hoyocraft", bus = EventBusSubscriber.Bus.MOD)
public class ModEventBusEvents {
    @SubscribeEvent
    public static void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
        });
    }
    // Renderers exist only on the client, so they are registered from a client-only subscriber
    // that a dedicated server never loads.
    @EventBusSubscriber(modid = "hoyocraft", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientEvents {
        /**
         * Registers renderers for the same fourteen types that get attributes in
         * registerAttributes. Each renderer constructor reference is called with the renderer
         * context when the client builds its renderers.
         */
        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEntities.HILICHURL_FIGHTER.get(), HilichurlFighterGeoRenderer::new);
            event.registerEntityRenderer(ModEntities.HILICHURL.get(), HilichurlGeoRenderer::new);
            event.registerEntityRenderer(ModEntities.ABYSS_PORTAL.get(), AbyssPortalGeoRenderer::new);
            event.registerEntityRenderer(ModEntities.ABYSSAL_PYLON.get(), AbyssalPylonGeoRenderer::new);
            event.registerEntityRenderer(ModEntities.RUINGUARD.get(), RuinGuardGeoRenderer::new);
            event.registerEntityRenderer(ModEntities.HYDRO_SLIME.get(), HydroSlimeGeoRenderer::new);
            event.registerEntityRenderer(ModEntities.PYRO_SLIME.get(), PyroSlimeGeoRenderer::new);
            event.registerEntityRenderer(ModEntities.ELECTRO_SLIME.get(), ElectroSlimeGeoRenderer::new);
            event.registerEntityRenderer(ModEntities.ANEMO_SLIME.get(), AnemoSlimeGeoRenderer::new);
            event.registerEntityRenderer(ModEntities.CRYO_SLIME.get(), CryoSlimeGeoRenderer::new);
            event.registerEntityRenderer(ModEntities.GEO_SLIME.get(), GeoSlimeGeoRenderer::new);
            event.registerEntityRenderer(ModEntities.DENDRO_SLIME.get(), DendroSlimeGeoRenderer::new);
            event.registerEntityRenderer(ModEntities.FINCH.get(), FinchGeoRenderer::new);
            event.registerEntityRenderer(ModEntities.BOAR.get(), BoarGeoRenderer::new);
        }
    }
    /**
     * Each living entity type needs an attribute set registered here before it can spawn. The
     * builder from each entity's createAttributes is finished with build here.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.HILICHURL_FIGHTER.get(), HilichurlFighterEntity.createAttributes().build());
        event.put(ModEntities.HILICHURL.get(), HilichurlEntity.createAttributes().build());
        event.put(ModEntities.ABYSS_PORTAL.get(), AbyssPortalEntity.createAttributes().build());
        event.put(ModEntities.ABYSSAL_PYLON.get(), AbyssalPylonEntity.createAttributes().build());
        event.put(ModEntities.RUINGUARD.get(), RuinGuardEntity.createAttributes().build());
        event.put(ModEntities.HYDRO_SLIME.get(), HydroSlimeEntity.createAttributes().build());
        event.put(ModEntities.PYRO_SLIME.get(), PyroSlimeEntity.createAttributes().build());
        event.put(ModEntities.ELECTRO_SLIME.get(), ElectroSlimeEntity.createAttributes().build());
        event.put(ModEntities.ANEMO_SLIME.get(), AnemoSlimeEntity.createAttributes().build());
        event.put(ModEntities.CRYO_SLIME.get(), CryoSlimeEntity.createAttributes().build());
        event.put(ModEntities.GEO_SLIME.get(), GeoSlimeEntity.createAttributes().build());
        event.put(ModEntities.DENDRO_SLIME.get(), DendroSlimeEntity.createAttributes().build());
        event.put(ModEntities.FINCH.get(), FinchEntity.createAttributes().build());
        event.put(ModEntities.BOAR.get(), BoarEntity.createAttributes().build());
    }
    // The provider runs on every lookup, so each entity keeps its one Shield here, as
    // StaminaCapability.getProvider does for players. Synchronized like that map, since the client
    // and the integrated server threads both look entities up here.
    private static final java.util.Map<net.minecraft.world.entity.Entity, net.telvafen.hoyocraft.api.capability.shield.IShield> SHIELDS = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /**
     * Shield providers are registered for eleven types. RUINGUARD, FINCH and BOAR get none, so
     * their shield lookup returns null and onLivingDamagePre leaves their damage unchanged.
     * computeIfAbsent runs under the synchronized map's lock, so two threads querying the same
     * entity at once still share a single Shield. Because the map is weak, an entry goes away once
     * the entity is no longer strongly referenced.
     */
    @SubscribeEvent
    public static void registerCapabilities(net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent event) {
        // Register ShieldCapability explicitly for all eligible Entity Types
        event.registerEntity(ShieldCapability.SHIELD_CAPABILITY, ModEntities.HILICHURL.get(), (en, ctx) -> SHIELDS.computeIfAbsent(en, e -> new net.telvafen.hoyocraft.api.capability.shield.Shield()));
        event.registerEntity(ShieldCapability.SHIELD_CAPABILITY, ModEntities.HILICHURL_FIGHTER.get(), (en, ctx) -> SHIELDS.computeIfAbsent(en, e -> new net.telvafen.hoyocraft.api.capability.shield.Shield()));
        event.registerEntity(ShieldCapability.SHIELD_CAPABILITY, ModEntities.HYDRO_SLIME.get(), (en, ctx) -> SHIELDS.computeIfAbsent(en, e -> new net.telvafen.hoyocraft.api.capability.shield.Shield()));
        event.registerEntity(ShieldCapability.SHIELD_CAPABILITY, ModEntities.PYRO_SLIME.get(), (en, ctx) -> SHIELDS.computeIfAbsent(en, e -> new net.telvafen.hoyocraft.api.capability.shield.Shield()));
        event.registerEntity(ShieldCapability.SHIELD_CAPABILITY, ModEntities.ELECTRO_SLIME.get(), (en, ctx) -> SHIELDS.computeIfAbsent(en, e -> new net.telvafen.hoyocraft.api.capability.shield.Shield()));
        event.registerEntity(ShieldCapability.SHIELD_CAPABILITY, ModEntities.CRYO_SLIME.get(), (en, ctx) -> SHIELDS.computeIfAbsent(en, e -> new net.telvafen.hoyocraft.api.capability.shield.Shield()));
        event.registerEntity(ShieldCapability.SHIELD_CAPABILITY, ModEntities.ANEMO_SLIME.get(), (en, ctx) -> SHIELDS.computeIfAbsent(en, e -> new net.telvafen.hoyocraft.api.capability.shield.Shield()));
        event.registerEntity(ShieldCapability.SHIELD_CAPABILITY, ModEntities.GEO_SLIME.get(), (en, ctx) -> SHIELDS.computeIfAbsent(en, e -> new net.telvafen.hoyocraft.api.capability.shield.Shield()));
        event.registerEntity(ShieldCapability.SHIELD_CAPABILITY, ModEntities.DENDRO_SLIME.get(), (en, ctx) -> SHIELDS.computeIfAbsent(en, e -> new net.telvafen.hoyocraft.api.capability.shield.Shield()));
        event.registerEntity(ShieldCapability.SHIELD_CAPABILITY, ModEntities.ABYSS_PORTAL.get(), (en, ctx) -> SHIELDS.computeIfAbsent(en, e -> new net.telvafen.hoyocraft.api.capability.shield.Shield()));
        event.registerEntity(ShieldCapability.SHIELD_CAPABILITY, ModEntities.ABYSSAL_PYLON.get(), (en, ctx) -> SHIELDS.computeIfAbsent(en, e -> new net.telvafen.hoyocraft.api.capability.shield.Shield()));

        // Register StaminaCapability for players
        event.registerEntity(StaminaCapability.STAMINA_CAPABILITY, net.minecraft.world.entity.EntityType.PLAYER, (player, ctx) -> StaminaCapability.getProvider(player));
    }
    
    /**
     * The stamina sync that MobInteractionEvents.onPlayerTick sends through
     * ModNetworking.sendStaminaSync only works if ModNetworking.register has set up its payload
     * during this event.
     */
    @SubscribeEvent
    public static void registerNetworkPayloads(net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent event) {
        // 注册网络包
        net.telvafen.hoyocraft.network.ModNetworking.register(event);
    }
}
