// Stand-in for NeoForge's PayloadRegistrar: records each payload type with its codec, direction and handler.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayloadRegistrar {
    /** Every registered payload, by id. */
    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new LinkedHashMap<>();

    public enum Direction { TO_CLIENT, TO_SERVER }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, String version,
                                                               StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                               Direction direction, boolean optional, IPayloadHandler<T> handler) {
    }

    /**
     * The version is only recorded; unlike NeoForge, no connection ever compares versions here.
     */
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) {
        this(version, false);
    }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        // Optional is always false here, because the only caller passes false; NeoForge's
        // registrar has optional() to mark payloads optional.
        this.optional = optional;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
                                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                         IPayloadHandler<T> handler) {
        return add(new Registration<>(type, version, codec, Direction.TO_CLIENT, optional, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
                                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                         IPayloadHandler<T> handler) {
        return add(new Registration<>(type, version, codec, Direction.TO_SERVER, optional, handler));
    }

    private PayloadRegistrar add(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (REGISTERED.containsKey(id)) throw new IllegalStateException("Payload " + id + " is already registered");
        REGISTERED.put(id, registration);
        return this;
    }

    public static Registration<?> get(ResourceLocation id) { return REGISTERED.get(id); }

    public static Map<ResourceLocation, Registration<?>> all() { return Collections.unmodifiableMap(REGISTERED); }

    /** Forgets every registration (a fresh RegisterPayloadHandlersEvent registers them again). */
    public static void clear() { REGISTERED.clear(); }
}
