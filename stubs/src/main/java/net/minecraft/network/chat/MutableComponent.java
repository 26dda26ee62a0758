// Stand-in for Minecraft's MutableComponent: a literal text node that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {

    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = Objects.requireNonNull(text);
    }

    /**
     * Returns the plain text as a String, whereas Minecraft's MutableComponent returns a
     * ComponentContents object here.
     */
    @Override
    public String getContents() {
        return text;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    /**
     * Gives a read-only view, unlike Minecraft, whose getSiblings returns the live list that
     * callers can change directly.
     */
    @Override
    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    public MutableComponent setStyle(Style style) {
        this.style = Objects.requireNonNull(style);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(Objects.requireNonNull(sibling));
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    /** Lays {@code style} over this component's style: what it sets wins, the rest is kept. */
    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && text.equals(other.text) && style.equals(other.style)
                && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, style, siblings);
    }
}
