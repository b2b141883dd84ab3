// Stand-in for Brigadier (see README): only what the mod calls, plain behaviour.
package com.mojang.brigadier.exceptions;

/** A parse or command error: the message, the input and the position where it was found. */
public class CommandSyntaxException extends Exception {
    private final String message, input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message; this.input = input; this.cursor = cursor;
    }
    public String getRawMessage() { return message; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
    /** The input up to the error, as the game shows it: at most ten characters, then "<--[HERE]". */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int c = Math.min(cursor, input.length());
        return (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }
    @Override public String getMessage() { return getContext() == null ? message : message + " at position " + cursor + ": " + getContext(); }
}
