// Stand-in for Minecraft's Identifier: a "namespace:path" id for items, sprites and categories.
package net.minecraft.resources;

import org.jspecify.annotations.Nullable;

public final class Identifier {

    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        // The + in both patterns rejects an empty namespace or path, which Minecraft's Identifier
        // accepts, so an id like "stone:" throws here.
        if (!namespace.matches("[a-z0-9_.-]+")) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of id: " + namespace + ":" + path);
        if (!path.matches("[a-z0-9/._-]+")) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of id: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    /** Parses "namespace:path", or a bare path in the default namespace; throws on a bad id. */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id)
                : new Identifier(colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon), id.substring(colon + 1));
    }

    /** Like {@link #parse}, but null for a bad id. */
    public static @Nullable Identifier tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * This stub has no getNamespace, unlike Minecraft's Identifier.
     */
    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
