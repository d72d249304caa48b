// Stand-in for Minecraft's MutableText (class_5250); not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

public final class class_5250 implements class_2561 {
    /** The loaded language: translation key → text. A key with no entry shows as itself. */
    public static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private final String content;
    private final boolean translatable;
    private class_2583 style = class_2583.EMPTY;

    class_5250(String content, boolean translatable) {
        this.content = content;
        this.translatable = translatable;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    public class_2583 style() {
        return style;
    }

    @Override
    public String getString() {
        return translatable ? TRANSLATIONS.getOrDefault(content, content) : content;
    }

    @Override
    public String toString() {
        return getString();
    }
}
