/*
 * Checks the client renderers of the mod's entities. ClientHost records each render into a buffer
 * source whose models and vertices the tests read back. One test walks the whole entity registry
 * and checks every hoyocraft type's GeckoLib renderer, model, texture and animation paths. The
 * others read the boar's animation controller, measure the health bar and aggro-indicator
 * vertices, and look for glow render types, including a ruin guard placed as a sleeper through its
 * spawn item.
 */
package net.telvafen.hoyocraft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import host.ClientHost;
import host.GameHost;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.component.ModDataComponents;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlEntity;
import net.telvafen.hoyocraft.entity.custom.animal.boar.BoarEntity;
import net.telvafen.hoyocraft.entity.custom.automaton.ruinguard.RuinGuardEntity;
import net.telvafen.hoyocraft.item.ModItems;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.BufferBuilder;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** J40: the entity renderers, their GeckoLib models, animation controllers and render layers. */
class RenderingTest extends GameTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void j40_everyModEntityRendersWithItsModelTextureAndAnimation() {
        // x grows by 6 for each mod entity, so each one spawns at its own spot.
        int x = 0, count = 0;
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            String name = BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath();
            // The registry holds vanilla types too, and only hoyocraft ones are counted and
            // checked.
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("hoyocraft")) continue;
            Entity entity = spawn(type, x += 6, 10);
            // assertInstanceOf both checks the type and returns the cast value. Its raw GeckoLib
            // types are why the unchecked and rawtypes warnings are suppressed.
            GeoAnimatable animatable = assertInstanceOf(GeoAnimatable.class, entity);
            GeoEntityRenderer renderer = assertInstanceOf(GeoEntityRenderer.class, ClientHost.entityRenderer(type), name);
            GeoModel model = renderer.getGeoModel();
            assertEquals(id("geo/entity/" + name + ".geo.json"), model.getModelResource(animatable));
            ResourceLocation texture = model.getTextureResource(animatable);
            // Each underscore in the name becomes .*, so the texture may add text around or
            // between the name's words. For example, electro_slime matches any entity texture path
            // containing "electro" and then "slime".
            assertTrue(texture.getPath().matches("textures/entity/.*" + name.replace("_", ".*") + ".*\\.png"), texture.toString());
            // The animation path only has to start with this prefix, so any suffix after
            // ".animation" is accepted.
            assertTrue(model.getAnimationResource(animatable).getPath().startsWith("animations/entity/" + name + ".animation"), name);

            MultiBufferSource.BufferSource drawn = ClientHost.renderEntity(entity);
            // The first model recorded in the render must be the entity's own model, drawn with
            // the texture the model reported.
            assertEquals(model.getModelResource(animatable), drawn.models().get(0).model());
            assertEquals(texture, drawn.models().get(0).renderType().texture());
            count++;
        }
        // Exactly 14 hoyocraft entity types must be found, so adding or removing one changes this
        // count.
        assertEquals(14, count);
    }

    private static String boarAnimation(BoarEntity boar) {
        // The entity is rendered first, so the client copy's controller has been driven this frame
        // before it is read.
        ClientHost.renderEntity(boar);
        AnimationController<BoarEntity> controller = ((BoarEntity) ClientHost.onClient(boar)).getAnimatableInstanceCache()
                .<BoarEntity>getManagerForId(boar.getId()).getAnimationControllers().get("controller");
        return controller.getCurrentAnimation().animation().name() + "@" + controller.getAnimationSpeed();
    }

    @Test
    void j40_boarAnimationFollowsItsState() {
        BoarEntity boar = spawn(ModEntities.BOAR.get(), 0, 6);
        assertEquals("boar.animation.idle@1.0", boarAnimation(boar));
        // A creative player with a carrot tempts it (no charge).
        ServerPlayer player = GameHost.addPlayer("Tempter");
        // instabuild is the creative-mode ability, so the boar follows the carrot without
        // charging.
        player.getAbilities().instabuild = true;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CARROT));
        GameHost.tick(10);
        assertEquals("boar.animation.walk@1.0", boarAnimation(boar));
        // The same player in survival is charged at.
        player.getAbilities().instabuild = false;
        // The loop waits up to 40 ticks for the charge, and the run animation then plays at double
        // speed.
        for (int i = 0; i < 40 && !boar.isRamming(); i++) GameHost.tick(1);
        assertEquals("boar.animation.run@2.0", boarAnimation(boar));
    }

    private static List<BufferBuilder.Vertex> bars(Entity entity) {
        // Every vertex in the lightning render type is treated as part of a bar, so an empty list
        // means no bar was drawn.
        return ClientHost.renderEntity(entity).vertices(RenderType.lightning());
    }

    private static float width(List<BufferBuilder.Vertex> quad) {
        // The width is the span of the quad's x values.
        return (float) (quad.stream().mapToDouble(v -> v.x).max().orElseThrow() - quad.stream().mapToDouble(v -> v.x).min().orElseThrow());
    }

    @Test
    void j40_healthBarAggroIndicatorAndGlowLayersDrawFromTheEntity() {
        HilichurlEntity hilichurl = spawn(ModEntities.HILICHURL.get(), 3, 3);
        // At full health, no health bar is drawn.
        assertTrue(bars(hilichurl).isEmpty());
        hilichurl.hurt(level().damageSources().generic(), hilichurl.getMaxHealth() / 4);
        GameHost.tick(1);
        List<BufferBuilder.Vertex> bar = bars(hilichurl);
        assertEquals(8, bar.size());
        // A quarter of the health removed leaves 3/4, so the fill is 0.75 as wide as the
        // background.
        assertEquals(0.75f, width(bar.subList(4, 8)) / width(bar.subList(0, 4)), 1e-4f);

        RenderType indicator = RenderType.entityCutoutNoCull(id("textures/gui/aggro_indicator.png"));
        assertTrue(ClientHost.renderEntity(hilichurl).vertices(indicator).isEmpty());
        GameHost.addPlayer("Seen");
        // Once a player is present, the loop waits up to 200 ticks for the hilichurl to raise its
        // indicator. The indicator is drawn as four vertices, which is one quad.
        for (int i = 0; i < 200 && !hilichurl.isShowingAggroIndicator(); i++) GameHost.tick(1);
        assertEquals(4, ClientHost.renderEntity(hilichurl).vertices(indicator).size());

        RenderType electroGlow = RenderType.eyes(id("textures/entity/electro_slime_glowmask.png"));
        assertTrue(ClientHost.renderEntity(spawn(ModEntities.ELECTRO_SLIME.get(), 20, 20)).models().stream()
                .anyMatch(m -> m.renderType().equals(electroGlow)));

        RenderType guardGlow = RenderType.entityTranslucentEmissive(id("textures/entity/ruinguard_glowmask.png"));
        RuinGuardEntity awake = spawn(ModEntities.RUINGUARD.get(), -20, -20);
        assertTrue(ClientHost.renderEntity(awake).models().stream().anyMatch(m -> m.renderType().equals(guardGlow)));
        // A sleeper from the spawn item in its "inactive" mode: the inactive texture and no glow.
        ItemStack egg = new ItemStack(ModItems.RUINGUARD_SPAWN_ITEM.get());
        // Patrol mode 2 is the sleeper.
        egg.set(ModDataComponents.SPAWN_EGG_PATROL_MODE.get(), 2);
        BlockPos ground = new BlockPos(-40, 64, -40);
        // The spawn item is used with no player, on top of the ground block.
        egg.useOn(new UseOnContext(level(), null, InteractionHand.MAIN_HAND, egg,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        // The new guard is found as the first ruin guard within 3 blocks of the block it was
        // placed on.
        RuinGuardEntity sleeper = level().getEntitiesOfClass(RuinGuardEntity.class, new AABB(ground).inflate(3)).get(0);
        // One tick lets the client copy pick up the guard before it is rendered.
        GameHost.tick(1);
        MultiBufferSource.BufferSource drawn = ClientHost.renderEntity(sleeper);
        assertEquals(id("textures/entity/ruinguard_inactive.png"), drawn.models().get(0).renderType().texture());
        assertTrue(drawn.models().stream().noneMatch(m -> m.renderType().equals(guardGlow)));
    }
}
