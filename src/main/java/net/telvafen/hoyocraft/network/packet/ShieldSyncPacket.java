package net.telvafen.hoyocraft.network.packet;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.telvafen.hoyocraft.api.capability.shield.IShield;
import net.telvafen.hoyocraft.api.capability.shield.ShieldDefinitions;
import net.telvafen.hoyocraft.capability.ShieldCapability;

public record ShieldSyncPacket(int entityId, String definitionId, float currentHealth, float maxHealth) implements CustomPacketPayload {
    public static final Type<ShieldSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("hoyocraft", "shield_sync"));

    /**
     * Wire order: entity id, definition id, current health, then max health. A removed or broken
     * shield travels as a current health of 0, which the client shield reads as inactive.
     */
    public static final StreamCodec<FriendlyByteBuf, ShieldSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ShieldSyncPacket::entityId,
            ByteBufCodecs.STRING_UTF8, ShieldSyncPacket::definitionId,
            ByteBufCodecs.FLOAT, ShieldSyncPacket::currentHealth,
            ByteBufCodecs.FLOAT, ShieldSyncPacket::maxHealth,
            ShieldSyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(final ShieldSyncPacket data, final IPayloadContext context) {
            context.enqueueWork(() -> {
                // The id is resolved in the receiving player's current level. An entity that is
                // not loaded there, or has no shield capability, ignores the packet.
                Entity entity = context.player().level().getEntity(data.entityId());
                IShield shield = entity == null ? null : entity.getCapability(ShieldCapability.SHIELD_CAPABILITY);
                if (shield != null) {
                    // Only what the shield bar draws is set. Regen rate and cooldown stay on the
                    // server. An unknown id falls back to ABYSSAL, as in Shield.deserializeNBT.
                    shield.setDefinition(ShieldDefinitions.getById(ResourceLocation.parse(data.definitionId())).orElse(ShieldDefinitions.ABYSSAL));
                    shield.setMaxHealth(data.maxHealth());
                    shield.setCurrentHealth(data.currentHealth());
                }
            });
        }
    }
}
