// Stand-in for Minecraft's OrderedRenderCommandQueue (class_11659): records what each layer is given; not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_11659 {
    private final Map<class_1921, List<class_4588>> submissions = new LinkedHashMap<>();

    /** Calls back with the matrices' current entry and a vertex consumer for the layer. */
    public void method_73483(class_4587 matrices, class_1921 layer, Custom custom) {
        layer.requireTexture();
        class_4588 consumer = new class_4588();
        // The callback runs at once; the game queues it and renders later.
        custom.render(matrices.peek().copy(), consumer);
        submissions.computeIfAbsent(layer, k -> new ArrayList<>()).add(consumer);
    }

    /** Each layer's submissions, in order. */
    public Map<class_1921, List<class_4588>> submissions() {
        return submissions;
    }

    @FunctionalInterface
    public interface Custom {
        void render(class_4587.class_4665 entry, class_4588 consumer);
    }
}
