// Stand-in for the game client's frame and input loop: key presses, client ticks, one GUI frame, one entity or block entity render.
package host;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ClientHost {
    /** Light used for every render: full block and sky light (the world is lit at 15 by day). */
    public static final int RENDER_LIGHT = LightTexture.pack(15, 15);
    /** Frames are drawn at the end of the last tick, so interpolated values equal the current ones. */
    public static final float PARTIAL_TICK = 1f;

    private static final Map<EntityType<?>, EntityRenderer<?>> ENTITY_RENDERERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> BLOCK_ENTITY_RENDERERS = new HashMap<>();
    private static ServerLevel serverLevel;
    private static ServerPlayer serverTwin;
    private static Vec3 pushedPos;
    private static float pushedYRot;
    private static float pushedXRot;
    private static boolean pushedSprinting;

    private ClientHost() {}

    /** Joins the client to the server's overworld: a fresh ClientLevel, no player, no screen, no keys held. */
    public static void connect(MinecraftServer server) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        mc.player = null;
        serverTwin = null;
        serverLevel = server.overworld();
        mc.level = new ClientLevel(serverLevel);
        KeyMapping.releaseAll();
    }

    /** Creates the client's LocalPlayer for a server player (same id, UUID and name) and makes it Minecraft.player; the one before becomes a remote player. */
    public static LocalPlayer addLocalPlayer(ServerPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer before = serverTwin;
        LocalPlayer local = new LocalPlayer(mc.level, player.getGameProfile());
        serverTwin = player;
        pushedPos = null;
        pushedSprinting = false;
        mc.player = local;
        mc.level.removeEntity(player.getId(), Entity.RemovalReason.DISCARDED);
        local.setId(player.getId());
        adoptServerChanges(local);
        mc.level.addFreshEntity(local);
        local.getEntityData().assignValues(player.getEntityData().packAll());
        if (before != null) {
            mc.level.removeEntity(before.getId(), Entity.RemovalReason.DISCARDED);
            trackEntity(before);
        }
        return local;
    }

    /** The server tracks an entity the client has not seen: the client makes its own (same id and UUID), as the add and data packets do. */
    public static void trackEntity(Entity entity) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || entity.level() != serverLevel) return;
        Entity copy = entity instanceof Player player ? new RemotePlayer(level, player.getGameProfile()) : entity.getType().create(level);
        if (copy == null) return;
        copy.setId(entity.getId());
        copy.setUUID(entity.getUUID());
        moveCopy(copy, entity);
        level.addFreshEntity(copy);
        copy.getEntityData().assignValues(entity.getEntityData().packAll());
    }

    /** An entity event the server broadcast reaches the client's copy. */
    public static void entityEvent(Entity entity, byte event) {
        Entity copy = clientCopy(entity);
        if (copy != null) copy.handleEntityEvent(event);
    }

    /** A damage event, as the game's damage-event packet carries it: the type and the client's copies of its entities. */
    public static void damageEvent(Entity entity, DamageSource source) {
        Entity copy = clientCopy(entity);
        if (copy != null) copy.handleDamageEvent(new DamageSource(source.typeHolder(), clientCopy(source.getDirectEntity()), clientCopy(source.getEntity())));
    }

    /** The client's copy of an entity of the connected server level, if the client has one. */
    @Nullable
    private static Entity clientCopy(@Nullable Entity entity) {
        ClientLevel level = Minecraft.getInstance().level;
        return level == null || entity == null || entity.level() != serverLevel ? null : level.getEntity(entity.getId());
    }

    /** A block changed on the server: the client's block entity there is made (filled from the server's update tag), updated or removed. */
    public static void blockChanged(BlockPos pos) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        BlockEntity server = serverLevel.getBlockEntity(pos);
        BlockEntity client = level.getBlockEntity(pos);
        BlockState state = level.getBlockState(pos);
        if (server == null) {
            level.removeBlockEntity(pos);
        } else if (client != null && client.getType() == server.getType()) {
            client.setBlockState(state);
        } else {
            client = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            level.setBlockEntity(client);
            client.loadWithComponents(server.getUpdateTag(level.registryAccess()), level.registryAccess());
        }
    }

    /** The block entity's update packet, if it has one, loads into the client's block entity at its place. */
    public static void blockEntityData(@Nullable BlockEntity server) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || server == null || !(server.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet)) return;
        BlockEntity client = level.getBlockEntity(packet.getPos());
        if (client != null && client.getType() == packet.getType() && !packet.getTag().isEmpty())
            client.loadWithComponents(packet.getTag(), level.registryAccess());
    }

    /** What the server's entity tracker sends each tick: changed synced data and abilities; the copies of entities gone are removed. */
    private static void receiveEntityUpdates() {
        ClientLevel level = Minecraft.getInstance().level;
        for (Entity copy : level.entitiesForRendering()) {
            Entity server = serverLevel.getEntity(copy.getId());
            if (server == null) {
                level.removeEntity(copy.getId(), Entity.RemovalReason.DISCARDED);
                continue;
            }
            copy.getEntityData().assignValues(server.getEntityData().packDirty());
            if (copy instanceof Player player) player.getAbilities().instabuild = ((Player) server).getAbilities().instabuild;
        }
    }

    /** Where the server has the entity: position, rotation, velocity and ground contact. */
    private static void moveCopy(Entity copy, Entity server) {
        copy.setPos(server.getX(), server.getY(), server.getZ());
        copy.setYRot(server.getYRot());
        copy.setXRot(server.getXRot());
        copy.setYHeadRot(server.getYHeadRot());
        if (server instanceof LivingEntity living) copy.setYBodyRot(living.yBodyRot);
        copy.setDeltaMovement(server.getDeltaMovement());
        copy.setOnGround(server.onGround());
    }

    /**
     * What the server's packets would bring to the client: a position or rotation the server changed
     * (teleport), a velocity the server marked (knockback, dash), and copies of the items in the hands.
     */
    private static void adoptServerChanges(LocalPlayer local) {
        ServerPlayer s = serverTwin;
        if (pushedPos == null || s.getX() != pushedPos.x || s.getY() != pushedPos.y || s.getZ() != pushedPos.z) {
            local.setPos(s.getX(), s.getY(), s.getZ());
            local.setOnGround(s.onGround());
        }
        if (pushedPos == null || s.getYRot() != pushedYRot || s.getXRot() != pushedXRot) {
            local.setYRot(s.getYRot());
            local.setXRot(s.getXRot());
        }
        if (s.hurtMarked) {
            local.setDeltaMovement(s.getDeltaMovement());
            s.hurtMarked = false;
        }
        for (InteractionHand hand : InteractionHand.values()) local.setItemInHand(hand, s.getItemInHand(hand).copy());
    }

    /** As in the game, the client ticks its own player (with its PlayerTickEvents; physics, ground contact) and reports the result and a changed sprint state to the server. */
    private static void tickPlayer() {
        LocalPlayer local = Minecraft.getInstance().player;
        if (local == null || serverTwin == null) return;
        adoptServerChanges(local);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(local));
        local.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(local));
        if (local.isSprinting() != pushedSprinting) serverTwin.setSprinting(pushedSprinting = local.isSprinting());
        serverTwin.setPos(local.getX(), local.getY(), local.getZ());
        serverTwin.setOnGround(local.onGround());
        serverTwin.setDeltaMovement(local.getDeltaMovement());
        serverTwin.setYRot(local.getYRot());
        serverTwin.setXRot(local.getXRot());
        pushedPos = local.position();
        pushedYRot = local.getYRot();
        pushedXRot = local.getXRot();
    }

    /** One client tick (after each server tick): what the server sent, the local player, the other entities (then moved where the server has them), the open screen's tick. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        receiveEntityUpdates();
        tickPlayer();
        mc.level.tickEntities();
        for (Entity copy : mc.level.entitiesForRendering()) {
            Entity server = serverLevel.getEntity(copy.getId());
            if (copy != mc.player && server != null) moveCopy(copy, server);
        }
        if (mc.screen != null) mc.screen.tick();
    }

    /** A right click with the item in the hand: used on the client (LocalPlayer, ClientLevel), then on the server; returns the server's result. */
    public static InteractionResultHolder<ItemStack> useItem(InteractionHand hand) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || serverTwin == null) throw new IllegalStateException("No player");
        adoptServerChanges(mc.player);
        mc.player.getItemInHand(hand).use(mc.level, mc.player, hand);
        InteractionResultHolder<ItemStack> result = serverTwin.getItemInHand(hand).use(serverTwin.level(), serverTwin, hand);
        if (result.getObject() != serverTwin.getItemInHand(hand)) serverTwin.setItemInHand(hand, result.getObject());
        return result;
    }

    /** A right click on an entity with the item in the hand: the client's interaction with its copy, then the server's with the entity; returns the server's result. */
    public static InteractionResult interact(Entity entity, InteractionHand hand) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || serverTwin == null) throw new IllegalStateException("No player");
        adoptServerChanges(mc.player);
        mc.player.interactOn(onClient(entity), hand);
        return serverTwin.interactOn(serverLevel.getEntity(entity.getId()), hand);
    }

    /** A key press as the keyboard handler does it: to the open screen, else to the key mappings; then InputEvent.Key. */
    public static void pressKey(int glfwKey) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            mc.screen.keyPressed(glfwKey, 0, 0);
        } else {
            KeyMapping.set(glfwKey, true);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(glfwKey, 0, GLFW.GLFW_PRESS, 0));
    }

    public static void releaseKey(int glfwKey) {
        KeyMapping.set(glfwKey, false);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(glfwKey, 0, GLFW.GLFW_RELEASE, 0));
    }

    /** One GUI frame: every registered HUD layer in order, then the open screen, into a new recording GuiGraphics. */
    public static GuiGraphics renderGui() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics graphics = new GuiGraphics();
        GuiLayerManager.get().render(graphics, DeltaTracker.ONE);
        if (mc.screen != null) mc.screen.render(graphics, 0, 0, PARTIAL_TICK);
        return graphics;
    }

    private static EntityRendererProvider.Context entityContext() {
        Minecraft mc = Minecraft.getInstance();
        return new EntityRendererProvider.Context(mc.getEntityRenderDispatcher());
    }

    /** The renderer made from the provider registered for the type (made once per type), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityRenderer<T> entityRenderer(EntityType<?> type) {
        EntityRendererProvider<T> provider = (EntityRendererProvider<T>) EntityRenderers.providers().get(type);
        if (provider == null) return null;
        return (EntityRenderer<T>) ENTITY_RENDERERS.computeIfAbsent(type, t -> provider.create(entityContext()));
    }

    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityRenderer<T> blockEntityRenderer(BlockEntityType<?> type) {
        BlockEntityRendererProvider<T> provider = (BlockEntityRendererProvider<T>) BlockEntityRenderers.providers().get(type);
        if (provider == null) return null;
        Minecraft mc = Minecraft.getInstance();
        return (BlockEntityRenderer<T>) BLOCK_ENTITY_RENDERERS.computeIfAbsent(type,
                t -> provider.create(new BlockEntityRendererProvider.Context(mc.getItemRenderer())));
    }

    /** Renders the client's copy of the entity with its registered renderer into new recording buffers and returns them. */
    public static MultiBufferSource.BufferSource renderEntity(Entity entity) {
        entity = onClient(entity);
        EntityRenderer<Entity> renderer = entityRenderer(entity.getType());
        if (renderer == null) throw new IllegalStateException("No renderer registered for " + entity.getType());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderer.render(entity, entity.getYRot(), PARTIAL_TICK, new PoseStack(), buffers, RENDER_LIGHT);
        return buffers;
    }

    /** The client's copy of an entity (the entity itself if it is the client's). */
    public static Entity onClient(Entity entity) {
        Entity copy = entity.level().isClientSide() ? entity : Minecraft.getInstance().level.getEntity(entity.getId());
        if (copy == null) throw new IllegalStateException("The client has no copy of " + entity);
        return copy;
    }

    /** Renders the client's block entity at the given one's place with its registered renderer into new recording buffers and returns them. */
    public static MultiBufferSource.BufferSource renderBlockEntity(BlockEntity blockEntity) {
        blockEntity = Minecraft.getInstance().level.getBlockEntity(blockEntity.getBlockPos());
        if (blockEntity == null) throw new IllegalStateException("The client has no block entity there");
        BlockEntityRenderer<BlockEntity> renderer = blockEntityRenderer(blockEntity.getType());
        if (renderer == null) throw new IllegalStateException("No renderer registered for " + blockEntity.getType());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderer.render(blockEntity, PARTIAL_TICK, new PoseStack(), buffers, RENDER_LIGHT, OverlayTexture.NO_OVERLAY);
        return buffers;
    }
}
