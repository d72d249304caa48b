// Stand-in for Minecraft's PlayerEntity (class_1657); not the game's code.
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 extends class_1297 {
    private class_1799 mainHand = class_1799.EMPTY;
    private class_1799 offHand = class_1799.EMPTY;

    protected class_1657(class_1937 world, UUID uuid, String name) {
        super(world, uuid, name);
    }

    public class_1799 method_6047() {
        return method_5998(class_1268.MAIN_HAND);
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.MAIN_HAND ? mainHand : offHand;
    }

    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    /** Shows a message in chat, or on the action bar when overlay is set. */
    public void method_7353(class_2561 message, boolean overlay) {
        Host.show(this, message, overlay);
    }
}
