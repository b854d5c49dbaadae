// Stand-in for Minecraft's EntityArgument: an entity/player target argument read as a selector or a player name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;
    private final boolean playersOnly;

    protected EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() { return new EntityArgument(true, false); }

    public static EntityArgument entities() { return new EntityArgument(false, false); }

    public static EntityArgument player() { return new EntityArgument(true, true); }

    public static EntityArgument players() { return new EntityArgument(false, true); }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<? extends Entity> found = selector(context, name).findEntities(context.getSource());
        if (found.isEmpty()) throw CommandSyntaxException.simple("No entity was found", null);
        if (found.size() > 1) throw CommandSyntaxException.simple("Only one entity is allowed, but the provided selector allows more than one", null);
        return found.get(0);
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<? extends Entity> found = selector(context, name).findEntities(context.getSource());
        if (found.isEmpty()) throw CommandSyntaxException.simple("No entity was found", null);
        return found;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = selector(context, name).findPlayers(context.getSource());
        if (found.isEmpty()) throw CommandSyntaxException.simple("No player was found", null);
        if (found.size() > 1) throw CommandSyntaxException.simple("Only one player is allowed, but the provided selector allows more than one", null);
        return found.get(0);
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = selector(context, name).findPlayers(context.getSource());
        if (found.isEmpty()) throw CommandSyntaxException.simple("No player was found", null);
        return found;
    }

    private static EntitySelector selector(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, EntitySelector.class);
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead() || "spare".indexOf(reader.peek()) < 0) {
                reader.setCursor(start);
                throw CommandSyntaxException.simple("Unknown selector type '" + reader.getRemaining().split(" ")[0] + "'", reader);
            }
            char kind = reader.read();
            ResourceLocation type = null;
            boolean inverted = false;
            String entityName = null;
            int limit = kind == 'p' || kind == 'r' || kind == 's' ? 1 : Integer.MAX_VALUE;
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                // Only type, limit and name are read; Minecraft's parser also takes options such
                // as distance, tag, sort and coordinates, which give Unknown option here.
                while (reader.canRead() && reader.peek() != ']') {
                    reader.skipWhitespace();
                    int optionStart = reader.getCursor();
                    String key = reader.readUnquotedString();
                    reader.skipWhitespace();
                    if (!reader.canRead() || reader.read() != '=') {
                        reader.setCursor(optionStart);
                        throw CommandSyntaxException.simple("Expected value for option '" + key + "'", reader);
                    }
                    reader.skipWhitespace();
                    boolean not = reader.canRead() && reader.peek() == '!';
                    if (not) reader.skip();
                    int valueStart = reader.getCursor();
                    while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') reader.skip();
                    String value = reader.getString().substring(valueStart, reader.getCursor()).trim();
                    switch (key) {
                        case "type" -> {
                            // Only the id syntax is checked; Minecraft also rejects ids that name
                            // no registered entity type and accepts #tags, which fail here.
                            type = ResourceLocation.tryParse(value);
                            inverted = not;
                            if (type == null) {
                                reader.setCursor(valueStart);
                                throw CommandSyntaxException.simple("Invalid or unknown entity type '" + value + "'", reader);
                            }
                        }
                        case "limit" -> {
                            try {
                                limit = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                reader.setCursor(valueStart);
                                throw CommandSyntaxException.simple("Invalid integer '" + value + "'", reader);
                            }
                            if (limit < 1) {
                                reader.setCursor(valueStart);
                                throw CommandSyntaxException.simple("Limit must be at least 1", reader);
                            }
                        }
                        case "name" -> entityName = value;
                        default -> {
                            reader.setCursor(optionStart);
                            throw CommandSyntaxException.simple("Unknown option '" + key + "'", reader);
                        }
                    }
                    if (reader.canRead() && reader.peek() == ',') reader.skip();
                }
                if (!reader.canRead()) throw CommandSyntaxException.simple("Expected end of options", reader);
                reader.skip();
            }
            selector = new EntitySelector(kind, null, null, type, inverted, entityName, limit);
        } else {
            // Names of any length pass here, unlike Minecraft, which rejects a name longer than 16
            // characters that is not a UUID; only 36-character text is tried as a UUID.
            String text = reader.readWord();
            if (text.isEmpty()) throw CommandSyntaxException.simple("Invalid name or UUID", reader);
            UUID uuid = null;
            try {
                if (text.length() == 36) uuid = UUID.fromString(text);
            } catch (IllegalArgumentException ignored) {
            }
            selector = uuid != null ? new EntitySelector((char) 0, null, uuid, null, false, null, 1)
                    : new EntitySelector((char) 0, text, null, null, false, null, 1);
        }
        if (single && selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw CommandSyntaxException.simple(playersOnly
                    ? "Only one player is allowed, but the provided selector allows more than one"
                    : "Only one entity is allowed, but the provided selector allows more than one", reader);
        }
        if (playersOnly && selector.includesEntities()) {
            reader.setCursor(start);
            throw CommandSyntaxException.simple("Only players may be affected by this command, but the provided selector includes entities", reader);
        }
        return selector;
    }
}
