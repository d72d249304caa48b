// Stand-in for Minecraft's RenderLayer (class_1921); not the game's code.
package net.minecraft;

public final class class_1921 {
    private final String name;
    private final class_2960 texture;

    class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    public String name() {
        return name;
    }

    /** A textured layer draws only when its texture is a resource on the classpath. */
    void requireTexture() {
        if (texture != null && class_1921.class.getClassLoader()
                .getResource("assets/" + texture.namespace() + "/" + texture.path()) == null) {
            // The game draws a missing-texture pattern instead of throwing.
            throw new IllegalStateException("Missing texture " + texture);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
