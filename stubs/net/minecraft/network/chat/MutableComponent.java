// Stand-in for Minecraft's MutableComponent: a literal or translatable text that can be styled and appended to.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.ChatFormatting;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANG_BY_NAMESPACE = new HashMap<>();
    /**
     * Matches %s, %d and %% with an optional n$ index; the game's translations accept only s and %
     * as the format type.
     */
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The translation key, or null for a literal text. */
    public String getKey() { return key; }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    public MutableComponent withStyle(ChatFormatting format) {
        this.style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) withStyle(f);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    /**
     * Copies each sibling in turn, while the game's copy puts the same sibling objects into a new
     * list.
     */
    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        for (Component s : siblings) c.siblings.add(s.copy());
        return c;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : translate());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    private String translate() {
        // Patterns come only from en_us files on the classpath; the game translates through its
        // loaded Language, which the client sets to the chosen language.
        String pattern = lookup(key);
        if (pattern == null) return key;
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            sb.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                sb.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) {
                Object arg = args[index];
                sb.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            }
        }
        sb.append(pattern.substring(last));
        return sb.toString();
    }

    /** Looks the key up in assets/<ns>/lang/en_us.json for each dotted part of the key (and minecraft). */
    private static String lookup(String key) {
        List<String> namespaces = new ArrayList<>(List.of(key.split("\\.")));
        namespaces.add("minecraft");
        for (String ns : namespaces) {
            String value = lang(ns).get(key);
            if (value != null) return value;
        }
        return null;
    }

    private static synchronized Map<String, String> lang(String namespace) {
        return LANG_BY_NAMESPACE.computeIfAbsent(namespace, ns -> {
            Map<String, String> map = new HashMap<>();
            if (!ns.matches("[a-z0-9_.-]+")) return map;
            InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json");
            if (in == null) return map;
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
                obj.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
            } catch (Exception e) {
                throw new IllegalStateException("Bad language file for " + ns, e);
            }
            return map;
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key)
                && java.util.Arrays.equals(args, c.args) && siblings.equals(c.siblings) && style.toString().equals(c.style.toString());
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(text, key, siblings); }

    @Override
    public String toString() { return key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + java.util.Arrays.toString(args) + "}"; }
}
