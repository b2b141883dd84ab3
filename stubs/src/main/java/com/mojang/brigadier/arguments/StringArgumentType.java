// Stand-in for Brigadier (see README): only what the mod calls, plain behaviour.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;
    private StringArgumentType(boolean greedy) { this.greedy = greedy; }
    /** One word of unquoted characters. */
    public static StringArgumentType word() { return new StringArgumentType(false); }
    /** All the rest of the input. */
    public static StringArgumentType greedyString() { return new StringArgumentType(true); }
    public static String getString(CommandContext<?> ctx, String name) { return ctx.getArgument(name, String.class); }

    @Override public String parse(StringReader reader) {
        if (!greedy) return reader.readUnquotedString();
        String rest = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return rest;
    }
}
