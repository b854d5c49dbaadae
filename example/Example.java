/*
 * Boots the host, adds a player named Traveler, runs /hoyo startinvasion as that player and prints
 * every chat reply. It then advances the game one tick at a time, for at most 1000 ticks, and
 * scans the overworld's entities after each tick until a mob appears. Finally it prints where the
 * portal and the player stand, along with the mob's type and target.
 */
import host.GameHost;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.telvafen.hoyocraft.entity.custom.abyssal.invasion.AbyssPortalEntity;

/**
 * Starts the mod on the stand-in host as the game would, lets a player start an incursion with
 * /hoyo startinvasion, and waits for the portal's first mob.
 */
public class Example {
    public static void main(String[] args) {
        GameHost.boot();
        ServerPlayer player = GameHost.addPlayer("Traveler");
        GameHost.runCommand(player, "/hoyo startinvasion");
        System.out.println("Command said: " + String.join(" | ",
                player.getReceivedMessages().stream().map(Component::getString).toList()));

        AbyssPortalEntity portal = null;
        Mob first = null;
        // The loop stops after the first tick in which any mob was seen, or after 1000 ticks.
        for (int tick = 0; tick < 1000 && first == null; tick++) {
            GameHost.tick(1);
            // The whole entity list is scanned each tick, so the kept portal and mob are the last
            // of each in scan order. The portal test comes first, so a portal is never taken as
            // the mob.
            for (Entity e : GameHost.overworld().getAllEntities()) {
                if (e instanceof AbyssPortalEntity p) portal = p;
                else if (e instanceof Mob mob) first = mob;
            }
        }
        // Fails when no mob appeared within the 1000 ticks, or when none of the scanned ticks
        // showed a portal.
        if (portal == null || first == null) throw new IllegalStateException("The incursion spawned nothing");
        System.out.printf("Portal at %.1f, %.1f, %.1f (player at %.1f, %.1f, %.1f)%n",
                portal.getX(), portal.getY(), portal.getZ(), player.getX(), player.getY(), player.getZ());
        System.out.println("First mob: " + first.getType().getDescriptionId() + ", target: "
                + (first.getTarget() == null ? "none" : first.getTarget().getName().getString()));
    }
}
