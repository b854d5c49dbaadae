// Stand-in for Minecraft's EntityGetter: finding entities and players in a level.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import javax.annotation.Nullable;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public interface EntityGetter {
    List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate);

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> predicate);

    List<? extends Player> players();

    /**
     * Both two-argument lookups accept every entity, spectators included, unlike the game, where
     * they filter out spectators.
     */
    default List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> true); }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) { return getEntitiesOfClass(clazz, box, e -> true); }

    /** Nearest player within distance (any distance when negative) that passes the predicate. */
    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> predicate) {
        Player best = null;
        double bestSq = -1;
        for (Player p : players()) {
            if (p.isRemoved() || (predicate != null && !predicate.test(p))) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((distance < 0 || d < distance * distance) && (bestSq < 0 || d < bestSq)) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    /** With creativeExcluded, creative and spectator players are skipped; otherwise only spectators. */
    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeExcluded) {
        return getNearestPlayer(x, y, z, distance,
                e -> e instanceof Player p && !p.isSpectator() && !(creativeExcluded && p.isCreative()));
    }

    @Nullable
    default Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    @Nullable
    default Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (uuid.equals(p.getUUID())) return p;
        return null;
    }
}
