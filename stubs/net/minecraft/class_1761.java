// Stand-in for Minecraft's ItemGroup (class_1761), its Builder and its entries; not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class class_1761 {
    private final Supplier<class_1799> icon;
    private final class_2561 displayName;

    private class_1761(Supplier<class_1799> icon, class_2561 displayName) {
        this.icon = icon;
        this.displayName = displayName;
    }

    public class_1799 icon() {
        // The supplier runs on every call; the game calls it once and keeps the stack.
        return icon.get();
    }

    public class_2561 displayName() {
        return displayName;
    }

    public static final class class_7913 {
        private Supplier<class_1799> icon = () -> class_1799.EMPTY;
        private class_2561 displayName = class_2561.method_43470("");

        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        public class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(icon, displayName);
        }
    }

    /** The items a tab lists, in order. */
    public static final class Entries {
        private final List<class_1792> items = new ArrayList<>();

        public void method_45421(class_1935 item) {
            // Duplicates are kept here; the game throws when a tab gets the same stack twice.
            items.add(item.asItem());
        }

        public List<class_1792> items() {
            return items;
        }
    }
}
