// Stand-in for Minecraft's VertexConsumer (class_4588): records each vertex's position and colour; not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_4588 {
    private final List<Vector3f> positions = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();

    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        positions.add(matrix.transformPosition(new Vector3f(x, y, z)));
        colors.add(0xFFFFFFFF);
        return this;
    }

    public class_4588 method_39415(int argb) {
        colors.set(colors.size() - 1, argb);
        return this;
    }

    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        return method_39415(alpha << 24 | red << 16 | green << 8 | blue);
    }

    /**
     * This and the next three calls record nothing here; a real consumer writes texture, overlay,
     * light and normal.
     */
    public class_4588 method_22913(float u, float v) {
        return this;
    }

    public class_4588 method_22922(int overlay) {
        return this;
    }

    public class_4588 method_60803(int light) {
        return this;
    }

    public class_4588 method_22914(float x, float y, float z) {
        return this;
    }

    public List<Vector3f> positions() {
        return positions;
    }

    /** ARGB, one per vertex. */
    public List<Integer> colors() {
        return colors;
    }
}
