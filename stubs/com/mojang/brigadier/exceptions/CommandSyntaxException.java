// Stand-in for Brigadier's CommandSyntaxException: a checked error for bad command input or failed execution.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message == null ? null : message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** An error with a plain text, placed at the reader's cursor. */
    public static CommandSyntaxException simple(String text, StringReader reader) {
        Message m = () -> text;
        return new CommandSyntaxException(null, m, reader == null ? null : reader.getString(), reader == null ? -1 : reader.getCursor());
    }

    @Override
    public String getMessage() {
        String text = message == null ? "" : message.getString();
        if (input != null && cursor >= 0) {
            // Quotes all input before the cursor; Brigadier shows at most ten characters there,
            // led by "..." when cut.
            text += " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
        }
        return text;
    }

    public CommandExceptionType getType() { return type; }

    public int getCursor() { return cursor; }
}
