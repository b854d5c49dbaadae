/*
 * Runs abyssal incursions on the server. Each tick it first resumes saved state once per newly
 * seen level. It then counts down and spawns portals one at a time around a random online player,
 * and starts timed patterns on their configured day. Patterns are looked up by ID in
 * IncursionPatternManager. All progress lives in InvasionSavedData so it survives reloads: active
 * flag, portal counts, tracked portal UUIDs, cooldown and last trigger time. Destroyed portals
 * report back through onPortalDestroyed, commands can force-stop or reset the system, and count
 * changes are pushed to clients through syncInvasionState.
 */
package net.telvafen.hoyocraft.invasion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.custom.abyssal.invasion.AbyssPortalEntity;
import net.telvafen.hoyocraft.network.ModNetworking;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server-side singleton that drives incursions. All persistent state lives in InvasionSavedData.
 * Only the level last repaired after load and the RNG are held in memory.
 */
public class AbyssalInvasionManager {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Created on the first getInstance call and kept for as long as the class is loaded.
     */
    private static AbyssalInvasionManager instance;
    /**
     * Picks target players and portal positions; the level's own random source is only used for
     * the sound packet seed.
     */
    private final Random random = new Random();
    /**
     * The level the post-load check last ran for. The instance outlives a world, so the check runs
     * again on the first tick of each newly loaded one.
     */
    private WeakReference<ServerLevel> reinitializedLevel = new WeakReference<>(null);

    private AbyssalInvasionManager() {}

    public static AbyssalInvasionManager getInstance() {
        if (instance == null) {
            instance = new AbyssalInvasionManager();
        }
        return instance;
    }

    /**
     * The post-load check runs before anything else, so resumed portals are re-armed before any
     * countdown or trigger on the same tick.
     */
    public void onServerTick(ServerLevel level) {
        // Compares by identity: a new ServerLevel object after a world load differs from the one
        // held, and a collected one reads as null, so either case reruns the check.
        if (reinitializedLevel.get() != level) {
            reinitializeAppropriateState(level);
            reinitializedLevel = new WeakReference<>(level);
        }

        InvasionSavedData savedData = InvasionSavedData.get(level);
        // Once invasionsStopped is set, neither portal spawning nor timed triggers run until
        // resetInvasionSystem clears it.
        if (savedData.invasionsStopped) return;

        // The cooldown drops by one per tick and a portal is attempted on the tick it is found at
        // zero; a failed attempt leaves it at zero, so the next tick retries.
        if (savedData.invasionActive && savedData.portalsToSpawn > 0) {
            if (savedData.nextPortalSpawnCooldown > 0) {
                savedData.nextPortalSpawnCooldown--;
            } else {
                spawnOnePortalAndScheduleNext(level);
            }
        }

        // getDayTime keeps counting across days, so dividing by 24000 ticks gives the day number;
        // for example 48100 is day 2, 100 ticks in.
        long currentTime = level.getDayTime();
        long currentDay = currentTime / 24000L;

        Map<ResourceLocation, IncursionPattern> timedPatterns = IncursionPatternManager.getInstance().getTimedPatterns();

        for (Map.Entry<ResourceLocation, IncursionPattern> entry : timedPatterns.entrySet()) {
            ResourceLocation patternId = entry.getKey();
            IncursionPattern pattern = entry.getValue();

            pattern.triggerDay().ifPresent(triggerDay -> {
                // Fires only on exactly tick 100 of the trigger day, never on day 0, and only if
                // the last recorded trigger fell on an earlier day. If another pattern shares the
                // day, the first one sets lastInvasionTime to this tick, so later ones are
                // skipped. The day is marked as used before startIncursion runs, even if it then
                // refuses.
                if (currentDay > 0 && currentDay == triggerDay && (currentTime % 24000L) == 100 && (savedData.lastInvasionTime / 24000L) < currentDay) {
                    LOGGER.info("Triggering timed incursion '{}' for day {}.", patternId, currentDay);
                    savedData.lastInvasionTime = currentTime;
                    savedData.setDirty();
                    startIncursion(level, patternId);
                }
            });
        }
    }

    /**
     * Resumes an incursion saved as active. Without a resolvable pattern, it ends the incursion as
     * a failure. Otherwise, one random player in this level becomes the shared target of every
     * found portal, tracked UUIDs with no entity in the level are dropped, and the active count is
     * rebuilt from what remains.
     */
    private void reinitializeAppropriateState(ServerLevel level) {
        LOGGER.info("Hoyocraft: Performing post-load state check for Abyssal Invasions...");
        InvasionSavedData savedData = InvasionSavedData.get(level);
        if (savedData.invasionActive) {
            LOGGER.info("Found active invasion in saved data. Re-awakening portals...");
            Optional<ResourceLocation> patternIdOpt = savedData.activeIncursionPatternId;
            if (patternIdOpt.isEmpty()) {
                LOGGER.error("Active invasion found, but pattern ID is missing from saved data! Cannot resume.");
                endIncursion(level, false);
                return;
            }
            Optional<IncursionPattern> patternOpt = IncursionPatternManager.getInstance().getPattern(patternIdOpt.get());
            if (patternOpt.isEmpty()) {
                LOGGER.error("Active invasion found, but pattern '{}' is no longer registered! Cannot resume.", patternIdOpt.get());
                endIncursion(level, false);
                return;
            }
            IncursionPattern pattern = patternOpt.get();

            // Stays null when no portals are tracked or no player is in this level, and the
            // portals are then given a null target.
            UUID invasionTargetUUID = null;
            if (!savedData.activePortalUUIDs.isEmpty() && !level.players().isEmpty()) {
                invasionTargetUUID = level.players().get(random.nextInt(level.players().size())).getUUID();
            }

            // Set from the tracked count before missing entities are pruned, so it counts portals
            // recorded at save time.
            savedData.portalsEverSpawned = savedData.activePortalUUIDs.size();

            // Iterates a copy because missing entries are removed from the live set inside the
            // loop.
            for (UUID portalUUID : new ArrayList<>(savedData.activePortalUUIDs)) {
                Entity entity = level.getEntity(portalUUID);
                if (entity instanceof AbyssPortalEntity portal) {
                    LOGGER.info("Re-initializing portal {}", portal.getId());
                    portal.reinitializeFromSave(pattern.waves(), pattern.waveIntervalTicks(), invasionTargetUUID);
                } else {
                    LOGGER.warn("Could not find portal entity with UUID {} from saved data.", portalUUID);
                    savedData.activePortalUUIDs.remove(portalUUID);
                }
            }
            // Recomputed after pruning, so it can end up lower than portalsEverSpawned.
            savedData.activePortals = savedData.activePortalUUIDs.size();
            savedData.setDirty();
            syncInvasionState(level);
        }
    }

    /**
     * Returns false and changes nothing when an incursion is already active, the pattern ID is
     * unknown, or the server has no players. On success it only arms the spawn countdown; the
     * portals appear on later ticks through onServerTick. The player picked here is only named in
     * the log, since each portal later picks its own target.
     */
    public boolean startIncursion(ServerLevel level, ResourceLocation patternId) {
        InvasionSavedData savedData = InvasionSavedData.get(level);
        if (savedData.invasionActive) {
            LOGGER.warn("Tried to start an incursion while one is already active.");
            return false;
        }
        Optional<IncursionPattern> patternOpt = IncursionPatternManager.getInstance().getPattern(patternId);
        if (patternOpt.isEmpty()) {
            LOGGER.error("Failed to start incursion: Pattern with ID '{}' not found.", patternId);
            return false;
        }
        IncursionPattern pattern = patternOpt.get();
        List<ServerPlayer> players = level.getServer().getPlayerList().getPlayers();
        if (players.isEmpty()) {
            LOGGER.warn("No players online to start incursion.");
            return false;
        }
        announceIncursionStart(level, pattern);
        ServerPlayer targetPlayer = players.get(random.nextInt(players.size()));
        LOGGER.info("Starting incursion '{}' using pattern '{}', centered on {}", pattern.incursionName(), patternId, targetPlayer.getName().getString());

        savedData.invasionActive = true;
        savedData.activeIncursionPatternId = Optional.of(patternId);
        savedData.totalPortals = pattern.portalCount();
        savedData.portalsEverSpawned = 0;
        savedData.activePortals = 0;
        savedData.activePortalUUIDs.clear();
        // portalsToSpawn counts down the portals still owed, while totalPortals keeps the
        // pattern's full count for the client display.
        savedData.portalsToSpawn = pattern.portalCount();
        // Traced through onServerTick: the next tick decrements 1 to 0, and the tick after that
        // spawns the first portal.
        savedData.nextPortalSpawnCooldown = 1; // Spawn the first one almost immediately
        savedData.setDirty();

        syncInvasionState(level);

        return true;
    }

    /**
     * The start sound is sent to each player at their own position, so everyone hears it
     * regardless of distance. It is only sent when the ID resolves in the sound registry; unknown
     * IDs are skipped without a log line. The timing packet is broadcast before the text so the
     * title it precedes uses these times.
     */
    private void announceIncursionStart(ServerLevel level, IncursionPattern pattern) {
        Component titleText = Component.literal(pattern.announcementTitle()).withStyle(ChatFormatting.DARK_RED);
        // Fade in 20, stay 100 and fade out 40 ticks, that is 1 s, 5 s and 2 s at 20 ticks per
        // second.
        ClientboundSetTitlesAnimationPacket titlesAnimationPacket = new ClientboundSetTitlesAnimationPacket(20, 100, 40);
        ClientboundSetTitleTextPacket titleTextPacket = new ClientboundSetTitleTextPacket(titleText);

        Optional<ResourceLocation> startSoundRL = pattern.sounds().startSound();
        if (startSoundRL.isPresent()) {
            Optional<SoundEvent> soundEventOpt = BuiltInRegistries.SOUND_EVENT.getOptional(startSoundRL.get());
            if (soundEventOpt.isPresent()) {
                // The sound packet needs a registry holder rather than the bare sound event
                Optional<Holder.Reference<SoundEvent>> soundEventHolder = BuiltInRegistries.SOUND_EVENT.getHolder(startSoundRL.get());

                if (soundEventHolder.isPresent()) {
                    for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
                        player.connection.send(new ClientboundSoundPacket(
                                soundEventHolder.get(),
                                SoundSource.MASTER,
                                player.getX(),
                                player.getY(),
                                player.getZ(),
                                2.0F, 0.8F,
                                level.getRandom().nextLong()
                        ));
                    }
                }
            }
        }

        level.getServer().getPlayerList().broadcastAll(titlesAnimationPacket);
        level.getServer().getPlayerList().broadcastAll(titleTextPacket);
        LOGGER.info("Broadcasted incursion announcement for '{}'", pattern.incursionName());
    }

    /**
     * Ends the incursion as a failure if its pattern has vanished. With nobody online, it retries
     * every 200 ticks without using up a portal; a portal that finds no place is retried next tick.
     */
    private void spawnOnePortalAndScheduleNext(ServerLevel level) {
        InvasionSavedData savedData = InvasionSavedData.get(level);
        Optional<IncursionPattern> patternOpt = savedData.activeIncursionPatternId
                .flatMap(id -> IncursionPatternManager.getInstance().getPattern(id));

        if (patternOpt.isEmpty()) {
            LOGGER.error("Cannot spawn next portal: Active incursion pattern is missing or invalid.");
            endIncursion(level, false);
            return;
        }

        IncursionPattern pattern = patternOpt.get();
        List<ServerPlayer> players = level.getServer().getPlayerList().getPlayers();
        if (players.isEmpty()) {
            LOGGER.warn("No players online to spawn next portal. Pausing spawn sequence.");
            savedData.nextPortalSpawnCooldown = 200; // Retry in 10 seconds
            savedData.setDirty();
            return;
        }
        ServerPlayer targetPlayer = players.get(random.nextInt(players.size()));

        // On failure nothing is counted and the cooldown stays zero, so the next tick tries again
        // around a freshly picked player.
        if (!spawnPortal(level, targetPlayer, pattern)) {
            return;
        }

        savedData.portalsToSpawn--;
        savedData.activePortals++;
        syncInvasionState(level);
        savedData.portalsEverSpawned++;
        syncInvasionState(level);

        // With 3 portals and an interval of 600, successive portals come 600 ticks apart. With the
        // codec default of 0, the next one is tried on the very next tick.
        if (savedData.portalsToSpawn > 0) {
            savedData.nextPortalSpawnCooldown = pattern.portalSpawnIntervalTicks();
        } else {
            savedData.nextPortalSpawnCooldown = 0; // No more portals to spawn
        }
        savedData.setDirty();
    }

    /**
     * Makes up to 10 attempts at a random point between spawnRadius/2 and spawnRadius blocks away.
     * For example, a radius of 40 gives 20 to 40 blocks. spawnRadius must be positive, or
     * nextDouble(origin, bound) throws. The point must be loaded and inside the world border. If
     * every attempt fails, nothing is spawned and nothing is recorded, and false is returned.
     */
    private boolean spawnPortal(ServerLevel level, Player center, IncursionPattern pattern) {
        InvasionSavedData savedData = InvasionSavedData.get(level);
        BlockPos playerPos = center.blockPosition();
        for (int i = 0; i < 10; i++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            double distance = random.nextDouble(pattern.spawnRadius() / 2.0, pattern.spawnRadius());
            // The int cast truncates toward zero, pulling each offset slightly toward the player.
            int x = playerPos.getX() + (int)(distance * Math.cos(angle));
            int z = playerPos.getZ() + (int)(distance * Math.sin(angle));
            // WORLD_SURFACE gives the block above the highest non-air block, so the portal stands
            // on whatever is topmost there, leaves and water included.
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            BlockPos spawnPos = new BlockPos(x, y, z);

            if (level.isLoaded(spawnPos) && level.getWorldBorder().isWithinBounds(spawnPos)) {
                AbyssPortalEntity portal = ModEntities.ABYSS_PORTAL.get().create(level);
                if (portal != null) {
                    portal.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
                    portal.setInvasionData(pattern.waves(), pattern.waveIntervalTicks(), center.getUUID());
                    level.addFreshEntity(portal);
                    // Only the UUID is recorded here; the caller updates the counters, which stay
                    // in step with the tracked set only because it does so solely when this
                    // returns true.
                    savedData.activePortalUUIDs.add(portal.getUUID());
                    LOGGER.info("Spawned Abyss Portal with UUID {} for incursion '{}'", portal.getUUID(), pattern.incursionName());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ignores portals that the active incursion is not tracking. Removing the last tracked portal
     * ends the incursion as a success once no more portals are waiting to spawn.
     */
    public void onPortalDestroyed(ServerLevel level, AbyssPortalEntity portal) {
        InvasionSavedData savedData = InvasionSavedData.get(level);
        if (!savedData.invasionActive || !savedData.activePortalUUIDs.contains(portal.getUUID())) return;

        savedData.activePortalUUIDs.remove(portal.getUUID());
        savedData.activePortals = savedData.activePortalUUIDs.size();
        savedData.setDirty();
        syncInvasionState(level);
        LOGGER.info("Portal {} destroyed. Remaining portals: {}", portal.getId(), savedData.activePortals);
        // A portal destroyed while others are still queued leaves the incursion running; with 0
        // active and 2 still to spawn, it ends only after the last queued portal is also
        // destroyed.
        if (savedData.activePortals <= 0 && savedData.portalsToSpawn <= 0) {
            endIncursion(level, true);
        }
    }

    /**
     * Does nothing when no incursion is active, so repeated calls are harmless; success only
     * changes the log line here.
     */
    public void endIncursion(ServerLevel level, boolean success) {
        InvasionSavedData savedData = InvasionSavedData.get(level);
        if (!savedData.invasionActive) return;
        LOGGER.info("Incursion ended. Success: {}", success);

        savedData.resetActiveInvasion();
        syncInvasionState(level);
    }

    /**
     * Sets invasionsStopped even when nothing is active, halting both spawning and timed triggers
     * until resetInvasionSystem. Portals are discarded before endIncursion so their UUIDs are
     * still at hand.
     */
    public void forceStopAllIncursions(ServerLevel level) {
        InvasionSavedData savedData = InvasionSavedData.get(level);
        savedData.invasionsStopped = true;
        if (savedData.invasionActive) {
            for (UUID portalUUID : new ArrayList<>(savedData.activePortalUUIDs)) {
                Entity portal = level.getEntity(portalUUID);
                if(portal instanceof AbyssPortalEntity) portal.discard();
            }
            endIncursion(level, false);
        }
        savedData.setDirty();
        LOGGER.info("All Abyssal Incursions have been forcefully stopped by command.");
    }

    /**
     * Because lastInvasionTime becomes 0, today's timed pattern can fire again if its tick 100 has
     * not yet passed.
     */
    public void resetInvasionSystem(ServerLevel level) {
        forceStopAllIncursions(level); // This sets invasionsStopped = true and discards portals
        InvasionSavedData savedData = InvasionSavedData.get(level);
        savedData.lastInvasionTime = 0; // Forget when the last timed incursion was triggered
        savedData.invasionsStopped = false; // Set back to false to allow incursions again
        savedData.setDirty();
        LOGGER.info("Abyssal Incursion system has been reset by command.");
    }

    /**
     * The send call takes no player or level, so which clients receive the counts is decided
     * inside ModNetworking.
     */
    private void syncInvasionState(ServerLevel level) {
        InvasionSavedData savedData = InvasionSavedData.get(level);
        ModNetworking.sendInvasionStateSync(
                savedData.invasionActive,
                savedData.activePortals,
                savedData.totalPortals,
                savedData.portalsEverSpawned
        );
    }
}
