// Stand-in for Brigadier's StringArgumentType: the greedy string argument and its getter.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    /** Takes everything left on the line, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        String text = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return text;
    }
}
