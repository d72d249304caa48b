// Stand-in for Minecraft's DrawContext (class_332): records what is drawn so the host can print it; not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_332 {
    private final List<String> drawn = new ArrayList<>();

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        // Position and colour are ignored.
        drawn.add(text.getString());
    }

    void drawWidget(String description) {
        drawn.add(description);
    }

    public List<String> drawn() {
        return drawn;
    }
}
