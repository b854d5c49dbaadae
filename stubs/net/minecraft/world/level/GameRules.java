// Stand-in for Minecraft's GameRules: the boolean rules the mod reads (mobGriefing on by default).
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

import javax.annotation.Nullable;
import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", true);

    private final Map<Key<?>, BooleanValue> values = new HashMap<>();

    public BooleanValue getRule(Key<BooleanValue> key) { return values.computeIfAbsent(key, k -> new BooleanValue(key.defaultValue)); }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        private Key(String id, boolean defaultValue) { this.id = id; this.defaultValue = defaultValue; }

        public String getId() { return id; }
        @Override public String toString() { return id; }
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public boolean get() { return value; }
        /**
         * Ignores the server and runs no change callback, unlike the game, which notifies the
         * rule's listeners when its value changes.
         */
        public void set(boolean value, @Nullable MinecraftServer server) { this.value = value; }
    }
}
