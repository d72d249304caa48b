// Stand-in for Minecraft's ItemStack (class_1799); not the game's code.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 EMPTY = new class_1799(class_7923.AIR_ITEM);

    private final class_1792 item;

    public class_1799(class_1935 item) {
        this.item = item.asItem();
    }

    public class_1792 method_7909() {
        return item;
    }

    public boolean isEmpty() {
        return item == class_7923.AIR_ITEM;
    }
}
