// Stand-in for Minecraft's MatrixStack (class_4587); not the game's code.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f()));
    }

    public void method_22903() {
        stack.push(peek().copy());
    }

    public void method_22909() {
        stack.pop();
    }

    public void method_22904(double x, double y, double z) {
        peek().position.translate((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        peek().position.translate(x, y, z);
    }

    public void method_22907(Quaternionf rotation) {
        peek().position.rotate(rotation);
    }

    public class_4665 peek() {
        return stack.peek();
    }

    /**
     * Holds only the position matrix; the game's entry also keeps a normal matrix that rotations
     * update.
     */
    public static final class class_4665 {
        private final Matrix4f position;

        private class_4665(Matrix4f position) {
            this.position = position;
        }

        public Matrix4f method_23761() {
            return position;
        }

        class_4665 copy() {
            return new class_4665(new Matrix4f(position));
        }
    }
}
