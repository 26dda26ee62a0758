// Stand-in for Brigadier's LiteralCommandNode: a fixed word of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;

import org.jspecify.annotations.Nullable;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, @Nullable Command<S> command) {
        super(command);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /**
     * On a mismatch this returns false with the cursor left past the word, while Brigadier puts
     * the cursor back and throws.
     */
    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        return reader.readWord().equals(literal);
    }
}
