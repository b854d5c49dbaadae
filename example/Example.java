import host.GameHost;
import net.minecraft.resources.ResourceLocation;
import net.telvafen.hoyocraft.invasion.IncursionPattern;
import net.telvafen.hoyocraft.invasion.IncursionPatternManager;

/**
 * Starts the mod on the stand-in host as the game would, then prints what it loaded.
 */
public class Example {
    public static void main(String[] args) {
        GameHost.boot();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("hoyocraft", "day_5_default");
        IncursionPattern pattern = IncursionPatternManager.getInstance().getPattern(id).orElseThrow();
        System.out.println("Loaded incursion " + id + ": " + pattern.portalCount() + " portal(s), radius "
                + pattern.spawnRadius() + ", " + pattern.waves().size() + " waves");
        for (int i = 0; i < pattern.waves().size(); i++) {
            for (IncursionPattern.SpawnInfo spawn : pattern.waves().get(i).spawns()) {
                System.out.println("  wave " + (i + 1) + ": " + spawn.entityId() + " x" + spawn.minCount() + "-" + spawn.maxCount());
            }
        }
    }
}
