// Stand-in for Minecraft's Style: colour and bold/italic/underline/strikethrough/obfuscated flags of a text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.EnumSet;
import java.util.Set;

/**
 * Holds only colour and format flags; the game's Style also carries click and hover events,
 * insertion text and font.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(ChatFormatting color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    /** RGB colour, or null when none was applied. */
    public Integer getColor() { return color == null ? null : color.getColor(); }

    public boolean isEmpty() { return color == null && formats.isEmpty(); }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        if (format.isColor()) return new Style(format, formats);
        Set<ChatFormatting> next = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        next.add(format);
        return new Style(color, next);
    }

    @Override
    public String toString() { return "Style{color=" + color + ", formats=" + formats + "}"; }
}
