/*
 * Tests an incursion run: it is started by command or by the day counter, a portal appears a set
 * distance from the player and sends waves of mobs at them, and the run ends once the portal is
 * gone. The client HUD icons are checked from the synced state. Each test adds a player, advances
 * the server with GameHost.tick, reads the saved state through state() and finds entities by
 * scanning the level with alive(). The player field is shared with the after-each hook, which
 * stops any run still going so the next test starts with no incursion and an empty client mirror.
 */
package net.telvafen.hoyocraft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import host.ClientHost;
import host.GameHost;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.telvafen.hoyocraft.client.ClientInvasionState;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.invasion.AbyssPortalEntity;
import net.telvafen.hoyocraft.invasion.InvasionSavedData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J9 the incursion run and J10 its HUD, driven by /hoyo startinvasion and the day-5 pattern. */
class InvasionTest extends GameTest {
    /**
     * Set by each test that adds a player and read by the after-each hook; it stays null in tests
     * that add none, and the hook then does nothing.
     */
    private ServerPlayer player;

    /** Ends a running incursion while the player is still online, so the client's mirror is cleared too. */
    @AfterEach
    void stopLeftoverIncursion() {
        // The command is sent as this player, so it is only issued when a player exists and a run
        // is active.
        if (player != null && state().invasionActive) GameHost.runCommand(player, "hoyo stopinvasion");
    }

    /**
     * The state is looked up from the current level on every call, so after GameHost.resetWorld it
     * reads the new world's data.
     */
    private static InvasionSavedData state() {
        return InvasionSavedData.get(level());
    }

    private static <T> List<T> alive(Class<T> kind) {
        List<T> out = new ArrayList<>();
        // Keeps only live entities of the given class, cast to it, in the level's iteration order.
        for (Entity e : level().getAllEntities()) if (kind.isInstance(e) && e.isAlive()) out.add(kind.cast(e));
        return out;
    }

    /** The portal's mobs (the portal is a Genshin entity too). */
    private static List<GenshinEntity> mobs() {
        // Filters the portal out because alive(GenshinEntity.class) would otherwise count it among
        // the mobs.
        return alive(GenshinEntity.class).stream().filter(e -> !(e instanceof AbyssPortalEntity)).toList();
    }

    private AbyssPortalEntity startAndAwaitPortal() {
        player = GameHost.addPlayer("Defender");
        command(player, "hoyo startinvasion");
        // Stops as soon as a portal exists, so between 0 and 10 ticks pass before the assertion
        // that there is exactly one.
        for (int i = 0; i < 10 && alive(AbyssPortalEntity.class).isEmpty(); i++) GameHost.tick(1);
        assertEquals(1, alive(AbyssPortalEntity.class).size());
        return alive(AbyssPortalEntity.class).get(0);
    }

    /** Icons the invasion HUD draws in one GUI frame. */
    private static List<GuiGraphics.Blit> portalIcons() {
        // Renders one GUI frame and keeps only the blits whose texture path has the portal icon
        // prefix.
        return ClientHost.renderGui().calls(GuiGraphics.Blit.class).stream()
                .filter(b -> b.texture().getPath().startsWith("textures/gui/portal_icon")).toList();
    }

    private static String icon(GuiGraphics.Blit blit) {
        String path = blit.texture().getPath();
        // Strips the folder and extension, so "textures/gui/portal_icon_active.png" gives
        // "portal_icon_active".
        return path.substring("textures/gui/".length(), path.length() - ".png".length());
    }

    @Test
    void j9_incursionPortalSpawnsItsWavesAtThePlayerAndTheRunEndsWhenItGoes() {
        AbyssPortalEntity portal = startAndAwaitPortal();
        // Horizontal distance only; the height difference is ignored.
        double dist = Math.hypot(portal.getX() - player.getX(), portal.getZ() - player.getZ());
        assertTrue(dist >= 60 - 1.5 && dist < 120, "1/2..1 x spawn_radius (120), was " + dist);
        assertEquals(List.of(portal.getUUID()), state().activePortalUUIDs);

        // Every mob is killed as it comes, except the last wave, which is kept until spawning has stopped.
        long portalTick = level().getGameTime();
        // Each mob UUID is added once, so a mob is handled only on the first tick it appears.
        Set<UUID> seen = new HashSet<>();
        List<Long> spawnTicks = new ArrayList<>();
        int waves = 0;
        long lastClearPulse = -1;
        // Runs until three waves have started and 60 ticks have passed since the last spawn, which
        // is three spawn intervals with no new mob. The get on spawnTicks is reached only once
        // waves is at least 3, so the list is never empty there. The loop is capped at 4000 ticks.
        for (int t = 0; t < 4000 && (waves < 3 || level().getGameTime() - spawnTicks.get(spawnTicks.size() - 1) < 60); t++) {
            GameHost.tick(1);
            for (GenshinEntity mob : mobs()) {
                if (!seen.add(mob.getUUID())) continue;
                long now = level().getGameTime();
                // The first mob is timed from the tick the portal was found, and each later mob
                // from the previous spawn.
                long gap = now - (spawnTicks.isEmpty() ? portalTick : spawnTicks.get(spawnTicks.size() - 1));
                // A gap over 100 ticks starts a new wave, because mobs within one wave come 20
                // ticks apart.
                if (spawnTicks.isEmpty() || gap > 100) {
                    waves++;
                    // The first wave comes 200 to 205 ticks after the portal. Each later wave
                    // comes 1200 to 1205 ticks after the previous wave's last spawn: with that
                    // spawn at tick T, the next wave opens between T+1200 and T+1205.
                    assertTrue(gap >= (waves == 1 ? 200 : 1200) && gap <= (waves == 1 ? 205 : 1205), "wave " + waves + " after " + gap);
                    if (waves > 1) {
                        // The client's wave-clear pulse time for portal 0 must move forward before
                        // each new wave, which shows the clear notice reached the client.
                        assertTrue(ClientInvasionState.getLastWaveClearPulseTime(0) > lastClearPulse, "wave-clear notice before wave " + waves);
                        lastClearPulse = ClientInvasionState.getLastWaveClearPulseTime(0);
                    }
                } else {
                    assertTrue(gap >= 20 && gap <= 21, "one mob per 20 ticks, was " + gap);
                }
                spawnTicks.add(now);
                // A squared distance under 4 means the mob appeared within 2 blocks of the portal.
                assertTrue(mob.distanceToSqr(portal) < 4, "spawned at the portal");
                assertSame(player, mob.getTarget(), "aimed at the player");
            }
            // Mobs are killed only while fewer than three waves have started, so the last wave
            // stays alive and keeps the portal alive.
            if (waves < 3) mobs().forEach(Entity::kill);
        }
        assertEquals(3, waves);
        assertTrue(portal.isAlive(), "stays while its last wave lives");
        assertTrue(state().invasionActive);

        mobs().forEach(Entity::kill);
        // Two ticks give the portal time to notice its last wave is dead and the state time to
        // drop it.
        GameHost.tick(2);
        assertFalse(portal.isAlive());
        assertFalse(state().invasionActive);
        assertTrue(state().activePortalUUIDs.isEmpty());
    }

    @Test
    void j9_theIncursionGoesOnWhileMorePortalsAreToCome() {
        // The test data pack's day-6 pattern: two portals 600 ticks apart, one hilichurl each.
        player = GameHost.addPlayer("Defender");
        // Six nextday commands bring the game to the day-6 pattern named above.
        for (int day = 0; day < 6; day++) command(player, "hoyo nextday");
        // Runs a few ticks past tick 100 of the day, when the trigger-day test shows the incursion
        // starts.
        GameHost.tick(103);
        for (int portals = 2; portals > 0; portals--) {
            // Up to 800 ticks covers the 600-tick gap between portals plus the wait before a
            // portal's first mob.
            for (int t = 0; t < 800 && mobs().isEmpty(); t++) GameHost.tick(1);
            mobs().forEach(Entity::kill);
            GameHost.tick(2);
            assertTrue(alive(AbyssPortalEntity.class).isEmpty());
            // After the first portal goes the run must still be active because a second is due;
            // after the second it must be over.
            assertEquals(portals > 1, state().invasionActive);
        }
    }

    @Test
    void j9_aPortalWithNoRoomIsNotCountedAndComesOnceThereIsRoom() {
        player = GameHost.addPlayer("Defender");
        level().getWorldBorder().setSize(80); // no point 60..120 blocks from the player is inside
        command(player, "hoyo startinvasion");
        GameHost.tick(5);
        assertTrue(alive(AbyssPortalEntity.class).isEmpty());
        // While no spot fits inside the border, the portal is not counted as active.
        assertEquals(0, state().activePortals);
        // Widening the border lets the next tick's placement attempt succeed.
        level().getWorldBorder().setSize(1000);
        GameHost.tick(1);
        assertEquals(List.of(alive(AbyssPortalEntity.class).get(0).getUUID()), state().activePortalUUIDs);
        assertEquals(1, state().activePortals);
    }

    @Test
    void j9_aSecondWorldLoadedInTheSameGameResumesItsSavedIncursion() {
        AbyssPortalEntity portal = startAndAwaitPortal();
        var registries = level().registryAccess();
        // The state and the portal are written to tags before the reset, as a world save would
        // write them.
        CompoundTag data = state().save(new CompoundTag(), registries), portalTag = portal.saveWithoutId(new CompoundTag());
        // That world saved, then loaded as the next world of the same game.
        GameHost.resetWorld();
        player = GameHost.addPlayer("Defender");
        // The new level's incursion data is replaced by the one loaded from the tag, under the
        // storage name used here.
        level().getDataStorage().set("hoyocraft_incursion_state", InvasionSavedData.load(data, registries));
        // The portal is rebuilt from its saved tag and added as a fresh entity, as chunk loading
        // would add it.
        AbyssPortalEntity loaded = ModEntities.ABYSS_PORTAL.get().create(level());
        loaded.load(portalTag);
        level().addFreshEntity(loaded);
        // 210 ticks is longer than the 200 to 205 tick wait for a first wave seen in the first
        // test.
        GameHost.tick(210);
        assertFalse(mobs().isEmpty(), "the loaded portal spawns its waves");
        // A portal summoned without data (/summon loads it from a bare tag).
        assertDoesNotThrow(() -> ModEntities.ABYSS_PORTAL.get().create(level()).load(new CompoundTag()));
    }

    @Test
    void j9_triggerDayStartsTheIncursionAtTick100OfThatDay() {
        player = GameHost.addPlayer("Defender");
        // Four nextday commands bring the game to day 4, which must not trigger.
        for (int day = 0; day < 4; day++) command(player, "hoyo nextday");
        // Waiting past tick 100 of day 4 with no run shows that day is not the trigger day.
        GameHost.tick(101);
        assertFalse(state().invasionActive, "day 4");
        command(player, "hoyo nextday");
        // After 99 ticks of day 5 the run has not started, and one more tick starts it, so it
        // begins exactly on tick 100.
        GameHost.tick(99);
        assertFalse(state().invasionActive);
        GameHost.tick(1);
        assertTrue(state().invasionActive, "tick 100 of day 5");
        // The portal appears within three ticks of the start.
        GameHost.tick(3);
        assertEquals(1, alive(AbyssPortalEntity.class).size());
    }

    @Test
    void j10_invasionHudDrawsOneIconPerPortalFromTheSyncedState() {
        // Before any run, the HUD draws no portal icon.
        assertTrue(portalIcons().isEmpty());
        startAndAwaitPortal();
        List<GuiGraphics.Blit> icons = portalIcons();
        assertEquals(1, icons.size());
        assertTrue(icon(icons.get(0)).startsWith("portal_icon_edge"), "intro frame, was " + icon(icons.get(0)));

        // After 12 ticks the intro frames are over and the icon has settled at x 10 with a width
        // of 20.
        GameHost.tick(12);
        icons = portalIcons();
        assertEquals(1, icons.size());
        assertEquals("portal_icon_active", icon(icons.get(0)));
        assertEquals(10, icons.get(0).x());
        assertEquals(20, icons.get(0).width());

        // A mob spawn plays the summon frames; a cleared wave the 32 px wave-clear pulse.
        for (int t = 0; t < 300 && mobs().isEmpty(); t++) GameHost.tick(1);
        // The first mob spawn switches the icon to its first summon frame.
        assertEquals("portal_icon_active_summon1", icon(portalIcons().get(0)));
        // Starting at -1 forces at least one pass. The loop ends when a 25-tick step brings no new
        // mob; since mobs come 20 ticks apart, this means the wave has finished spawning.
        int count = -1;
        while (count != mobs().size()) {
            count = mobs().size();
            GameHost.tick(25);
        }
        // Killing the whole wave and ticking once shows the first wave-clear frame, 32 px wide
        // instead of 20.
        mobs().forEach(Entity::kill);
        GameHost.tick(1);
        icons = portalIcons();
        assertEquals(1, icons.size());
        assertEquals("portal_icon_active_waveclear1", icon(icons.get(0)));
        assertEquals(32, icons.get(0).width());

        command(player, "hoyo stopinvasion");
        // No tick runs between the stop command and this frame, so the cleared state reaches the
        // HUD during the command itself.
        assertTrue(portalIcons().isEmpty());
    }
}
