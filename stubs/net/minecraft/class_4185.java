// Stand-in for Minecraft's ButtonWidget (class_4185); not the game's code.
package net.minecraft;

public class class_4185 implements class_364, class_4068 {
    public boolean field_22763 = true;
    private final class_2561 message;
    private final PressAction onPress;

    private class_4185(class_2561 message, PressAction onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder method_46430(class_2561 message, PressAction onPress) {
        return new Builder(message, onPress);
    }

    public String label() {
        return message.getString();
    }

    /** A click: an inactive button ignores it. */
    public boolean press() {
        if (!field_22763) return false;
        onPress.onPress(this);
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.drawWidget("[" + label() + "]" + (field_22763 ? "" : " (inactive)"));
    }

    @FunctionalInterface
    public interface PressAction {
        void onPress(class_4185 button);
    }

    public static final class Builder {
        private final class_2561 message;
        private final PressAction onPress;

        private Builder(class_2561 message, PressAction onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /**
         * Position and size are dropped here; the game's builder stores them on the button.
         */
        public Builder method_46434(int x, int y, int width, int height) {
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(message, onPress);
        }
    }
}
