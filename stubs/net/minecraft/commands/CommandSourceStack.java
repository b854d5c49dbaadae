// Stand-in for Minecraft's CommandSourceStack: who runs a command (player or console), where, with which permission; collects feedback.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    private final List<Component> messages = new ArrayList<>();
    private final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permissionLevel, String textName) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    /** The server console: at the world origin of the level, permission level 4. */
    public static CommandSourceStack console(MinecraftServer server, ServerLevel level) {
        return new CommandSourceStack(server, level, Vec3.ZERO, null, 4, "Server");
    }

    /** A player source at the player's position; the single-player host is an operator (level 4). */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        return new CommandSourceStack(player.getServer(), (ServerLevel) player.level(), player.position(), player, 4,
                player.getGameProfile().getName());
    }

    /** The same source with another permission level (and its own feedback lists). */
    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(server, this.level, position, entity, level, textName);
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /** Generic so both `ServerLevel l = getLevel()` and `getLevel() instanceof ServerLevel l` compile under Java 17. */
    @SuppressWarnings("unchecked")
    public <L extends Level> L getLevel() { return (L) level; }

    public Vec3 getPosition() { return position; }

    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public MinecraftServer getServer() { return server; }

    /** Feedback: recorded, shown to the player who ran it, printed. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component c = message.get();
        messages.add(c);
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(c);
        System.out.println("[" + textName + "] " + c.getString());
    }

    public void sendFailure(Component message) {
        messages.add(message);
        failures.add(message);
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
        System.out.println("[" + textName + "] (failure) " + message.getString());
    }

    public void sendSystemMessage(Component message) {
        sendSuccess(() -> message, false);
    }

    public List<Component> getFailures() { return Collections.unmodifiableList(failures); }
}
