// Stand-in for Minecraft's Component: a text tree (own text, style, siblings) whose getString is the plain text.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** This node's own text, without siblings. */
    String getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of the whole tree: own text, then each sibling's, in order ("§" codes kept as typed). */
    default String getString() {
        StringBuilder out = new StringBuilder(getContents());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }
}
