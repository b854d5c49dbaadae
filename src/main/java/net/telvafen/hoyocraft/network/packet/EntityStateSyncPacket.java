/*
 * Mirrors an entity's combat animation state to clients. The server packs the entity id, a taunt
 * state number and four flags, and the handler finds the entity in the receiving player's level
 * and applies each value through its setters. Only entities that implement the tauntable interface
 * are changed.
 */
package net.telvafen.hoyocraft.network.packet;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EntityStateSyncPacket(int entityId, int tauntState, boolean isSprinting, boolean isAttacking, boolean isCirclingLeft, boolean isJumpingAttack) implements CustomPacketPayload {
    public static final Type<EntityStateSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("hoyocraft", "entity_state_sync"));
    
    /**
     * The codec's field order must match the record component order, because composite writes and
     * reads the fields in sequence and passes them to the constructor by position.
     */
    public static final StreamCodec<FriendlyByteBuf, EntityStateSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, EntityStateSyncPacket::entityId,
            ByteBufCodecs.VAR_INT, EntityStateSyncPacket::tauntState,
            ByteBufCodecs.BOOL, EntityStateSyncPacket::isSprinting,
            ByteBufCodecs.BOOL, EntityStateSyncPacket::isAttacking,
            ByteBufCodecs.BOOL, EntityStateSyncPacket::isCirclingLeft,
            ByteBufCodecs.BOOL, EntityStateSyncPacket::isJumpingAttack,
            EntityStateSyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(final EntityStateSyncPacket data, final IPayloadContext context) {
            context.enqueueWork(() -> {
                // The id is resolved in the client's level; if that client does not have the
                // entity loaded, nothing is found and the packet is ignored.
                Entity entity = context.player().level().getEntity(data.entityId());
                if (entity instanceof net.telvafen.hoyocraft.entity.core.combat.ITauntableGenshinEntity tauntable) {
                    tauntable.setTauntState(data.tauntState());
                    tauntable.setSprinting(data.isSprinting());
                    // The isAttacking field feeds setAttackingGeckoLib.
                    tauntable.setAttackingGeckoLib(data.isAttacking());
                    tauntable.setLeftCircling(data.isCirclingLeft());
                    tauntable.setJumpingAttack(data.isJumpingAttack());
                }
            });
        }
    }
}
