// Stand-in for Minecraft's EntitySelector: a parsed @s/@p/@a/@r/@e selector (with [type=..,limit=..,name=..]) or player name/UUID.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EntitySelector {
    private final char kind;          // 's', 'p', 'a', 'r', 'e', or 0 for a name/UUID
    private final String playerName;
    private final UUID uuid;
    private final ResourceLocation type;
    private final boolean typeInverted;
    private final String name;
    private final int limit;

    public EntitySelector(char kind, String playerName, UUID uuid, ResourceLocation type, boolean typeInverted, String name, int limit) {
        this.kind = kind;
        this.playerName = playerName;
        this.uuid = uuid;
        this.type = type;
        this.typeInverted = typeInverted;
        this.name = name;
        this.limit = limit;
    }

    /** True when the selector can only ever give players. */
    public boolean includesEntities() {
        return kind == 'e' && !(type != null && !typeInverted && type.equals(ResourceLocation.withDefaultNamespace("player")))
                || uuid != null;
    }

    public int getMaxResults() { return limit; }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        MinecraftServer server = source.getServer();
        List<Entity> found = new ArrayList<>();
        if (playerName != null) {
            ServerPlayer p = server.getPlayerList().getPlayerByName(playerName);
            if (p != null) found.add(p);
            return found;
        }
        if (uuid != null) {
            for (Entity e : allEntities(server)) if (e.getUUID().equals(uuid)) found.add(e);
            return found;
        }
        switch (kind) {
            case 's' -> {
                Entity e = source.getEntity();
                if (e != null && matches(e)) found.add(e);
            }
            case 'p', 'a', 'r' -> {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.isAlive() && matches(p)) found.add(p);
                if (kind == 'r') java.util.Collections.shuffle(found);
            }
            default -> {
                for (Entity e : allEntities(server)) if (e.isAlive() && matches(e)) found.add(e);
            }
        }
        // Any limited selector but @r is sorted nearest first here; in Minecraft only @p sorts by
        // distance unless a sort option is given, so @e[limit=1] takes an arbitrary entity there.
        if (kind == 'p' || limit != Integer.MAX_VALUE) {
            Vec3 pos = source.getPosition();
            if (kind != 'r') found.sort(Comparator.comparingDouble(e -> e.position().distanceToSqr(pos)));
        }
        return found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : findEntities(source)) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    private boolean matches(Entity e) {
        if (type != null) {
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            if (type.equals(key) == typeInverted) return false;
        }
        return name == null || name.equals(e.getName().getString());
    }

    /** Every entity of every level plus the players, each once. */
    private static List<Entity> allEntities(MinecraftServer server) {
        Map<Entity, Boolean> seen = new IdentityHashMap<>();
        List<Entity> all = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) if (seen.put(e, true) == null) all.add(e);
        }
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (seen.put(p, true) == null) all.add(p);
        return all;
    }
}
