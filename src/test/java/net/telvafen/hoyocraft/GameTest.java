package net.telvafen.hoyocraft;

import host.GameHost;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** Base of the job tests: the mod booted once by the host, a fresh flat world for each test. */
public abstract class GameTest {
    @BeforeAll
    static void bootHost() {
        GameHost.boot();
    }

    @BeforeEach
    void freshWorld() {
        GameHost.resetWorld();
    }

    protected static ServerLevel level() {
        return GameHost.overworld();
    }

    /** Spawns as a command would: created, placed on the ground (top of the grass at y=64) at x, z, finalized, added. */
    protected static <T extends Entity> T spawn(EntityType<T> type, int x, int z) {
        return type.spawn(level(), new BlockPos(x, 65, z), MobSpawnType.COMMAND);
    }

    /** Runs a command as the player (null: the console) and returns what the player was told by it. */
    protected static String command(ServerPlayer player, String line) {
        int before = player == null ? 0 : player.getReceivedMessages().size();
        GameHost.runCommand(player, line);
        if (player == null) return "";
        return String.join("\n", player.getReceivedMessages().subList(before, player.getReceivedMessages().size())
                .stream().map(Component::getString).toList());
    }
}
