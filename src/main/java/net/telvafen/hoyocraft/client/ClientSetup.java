/*
 * A client-only mod-bus subscriber that binds visuals to registered content. During client setup
 * it gives the campfire block a cutout render layer and registers block entity renderers for the
 * campfire, the portable stove and the inactive ruin guard. On the renderer registration event it
 * binds the pyro slime entity renderer. The first three setup steps sit in separate try blocks, so
 * an exception in one is printed and the following steps still run.
 */
package net.telvafen.hoyocraft.client;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.block.entity.ModBlockEntities;
import net.telvafen.hoyocraft.client.renderer.blockentity.HilichurlCampfireRenderer;
import net.telvafen.hoyocraft.client.renderer.blockentity.InactiveRuinGuardRenderer;
import net.telvafen.hoyocraft.client.renderer.blockentity.PortableStoveRenderer;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.client.renderer.slime.PyroSlimeGeoRenderer;

@EventBusSubscriber(modid = "hoyocraft", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup handlers run in parallel; enqueueWork defers this block so that it runs on
        // the main thread once those handlers finish.
        event.enqueueWork(() -> {
            // Set render layer for the Hilichurl Campfire to cutout
            // 为 Hilichurl 营火设置 cutout 渲染层
            try {
                // Cutout draws texture pixels as either fully opaque or fully transparent, so the
                // campfire's see-through parts show as gaps rather than solid faces.
                ItemBlockRenderTypes.setRenderLayer(ModBlocks.HILICHURL_CAMPFIRE.get(), RenderType.cutout());
                System.out.println("hoyocraft: Set render layer for Hilichurl Campfire to cutout.");
            } catch (Exception e) {
                System.err.println("hoyocraft: Failed to set render layer for Hilichurl Campfire: " + e.getMessage());
                e.printStackTrace();
            }

            // Register the Block Entity Renderer for the Hilichurl Campfire
            // 为 Hilichurl 营火注册方块实体渲染器
            try {
                // The constructor reference is a provider; the game calls it with a renderer
                // context later, when it builds its block entity renderers, not at this point.
                BlockEntityRenderers.register(
                        ModBlockEntities.HILICHURL_CAMPFIRE_BE.get(),
                        HilichurlCampfireRenderer::new
                );
                System.out.println("hoyocraft: Registered HilichurlCampfireRenderer for HilichurlCampfireBlockEntity.");
            } catch (Exception e) {
                System.err.println("hoyocraft: Failed to register BE renderer for Hilichurl Campfire: " + e.getMessage());
                e.printStackTrace();
            }

            // Register renderer for PortableStove
            // 为 PortableStove 注册渲染器
            try {
                BlockEntityRenderers.register(
                        ModBlockEntities.PORTABLE_STOVE_BE.get(),
                        PortableStoveRenderer::new
                );
                System.out.println("hoyocraft: Registered PortableStoveRenderer.");
            } catch (Exception e) {
                // Only the message is printed here, without the stack trace.
                System.err.println("hoyocraft: Failed to register PortableStoveRenderer: " + e.getMessage());
            }
            // This registration sits outside any try block, unlike the steps above.
            BlockEntityRenderers.register(ModBlockEntities.INACTIVE_RUIN_GUARD_BE.get(), InactiveRuinGuardRenderer::new);
        });
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Entity renderers are bound through this event rather than the setup task; the provider
        // builds a renderer once a renderer context exists.
        event.registerEntityRenderer(
                ModEntities.PYRO_SLIME.get(),
                PyroSlimeGeoRenderer::new
        );
    }
}
