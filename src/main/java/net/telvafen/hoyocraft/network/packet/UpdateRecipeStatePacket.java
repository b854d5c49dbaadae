/*
 * Carries a hand index and a requested mastery value. The handler resolves the hand and, if that
 * hand holds a HoyoRecipeItem, moves the stack's mastery component at most one step toward the
 * requested value. When the stack reaches the maximum, its durability is refilled.
 */
package net.telvafen.hoyocraft.network.packet;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.telvafen.hoyocraft.component.ModDataComponents;
import net.telvafen.hoyocraft.item.custom.HoyoRecipeItem;

public record UpdateRecipeStatePacket(int handOrd, int newMastery) implements CustomPacketPayload {

    public static final Type<UpdateRecipeStatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("hoyocraft", "update_recipe_state"));

    /**
     * Both fields are written as variable-length ints in declaration order, so the constructor
     * receives handOrd and then newMastery.
     */
    public static final StreamCodec<FriendlyByteBuf, UpdateRecipeStatePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, UpdateRecipeStatePacket::handOrd,
            ByteBufCodecs.VAR_INT, UpdateRecipeStatePacket::newMastery,
            UpdateRecipeStatePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(UpdateRecipeStatePacket data, IPayloadContext context) {
            // Reading and changing the stack inside enqueueWork runs that work on the game's main
            // thread rather than the network thread.
            context.enqueueWork(() -> {
                InteractionHand[] hands = InteractionHand.values();
                // handOrd comes straight from the packet, and an index outside
                // InteractionHand.values() would throw on the array read, so such packets are
                // dropped.
                if (data.handOrd() < 0 || data.handOrd() >= hands.length) {
                    return;
                }
                InteractionHand hand = hands[data.handOrd()];
                ItemStack stack = context.player().getItemInHand(hand);

                if (stack.getItem() instanceof HoyoRecipeItem) {
                    // The server takes only the direction of the change from the client: one hit or
                    // miss moves its own mastery by one, and a mastered recipe is left as it is.
                    int mastery = stack.getOrDefault(ModDataComponents.RECIPE_MASTERY.get(), 0);
                    if (mastery >= HoyoRecipeItem.MAX_MASTERY) {
                        return;
                    }
                    // With a stored value of 2, a request of 4 gives 3, a request of 0 gives 1,
                    // and a request of 2 leaves it at 2. Math.max keeps a mastery of 0 from
                    // falling to -1.
                    int newMastery = Math.max(0, mastery + Integer.signum(data.newMastery() - mastery));
                    stack.set(ModDataComponents.RECIPE_MASTERY.get(), newMastery);

                    // 熟练度达到 5 时重置耐久为 32
                    if (newMastery >= HoyoRecipeItem.MAX_MASTERY) {
                        stack.set(ModDataComponents.RECIPE_DURABILITY.get(), HoyoRecipeItem.MAX_DURABILITY);
                    }
                }
            });
        }
    }
}
