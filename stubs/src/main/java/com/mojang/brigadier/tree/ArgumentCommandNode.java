// Stand-in for Brigadier's ArgumentCommandNode: a named, typed value in the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import org.jspecify.annotations.Nullable;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, @Nullable Command<S> command) {
        super(command);
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        // Brigadier records the value with its start and end in the line; this stub keeps only the
        // value.
        arguments.put(name, type.parse(reader));
        return true;
    }
}
