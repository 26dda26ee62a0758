// Stand-in for Brigadier's LiteralArgumentBuilder: builds a fixed-word node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import org.jspecify.annotations.Nullable;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    /**
     * Brigadier's builder also hands the node its requirement, redirect and fork; here only the
     * literal and the command reach it.
     */
    @Override
    protected CommandNode<S> createNode(@Nullable Command<S> command) {
        return new LiteralCommandNode<>(literal, command);
    }
}
