// Stand-in for Minecraft's Block (class_2248); not the game's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.MapCodec;

public class class_2248 extends class_4970 implements class_1935 {
    private class_2680 defaultState;
    /** Set when a block item is made for this block. */
    class_1792 item;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>();
        method_9515(builder);
        Map<Property<?>, Object> values = new LinkedHashMap<>();
        for (Property<?> property : builder.properties) values.put(property, property.values().get(0));
        defaultState = new class_2680(this, values);
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    protected final void method_9590(class_2680 state) {
        defaultState = state;
    }

    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    protected void method_9606(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {
    }

    /** Share of the block broken per tick: 0 for an unbreakable block. */
    protected float method_9594(class_2680 state, class_1657 player, class_1922 world, class_2338 pos) {
        // Any breakable block breaks in one tick here; Minecraft scales this by hardness and tool.
        return settings.hardness < 0 ? 0f : 1f;
    }

    /** Called on the old state while its block entity is still in the world. */
    protected void method_66388(class_2680 state, class_3218 world, class_2338 pos, boolean moved) {
    }

    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    protected MapCodec<? extends class_2248> method_53969() {
        return MapCodec.unit(this);
    }

    @Override
    public class_1792 asItem() {
        // Null when no block item exists; Minecraft gives air.
        return item;
    }

    public class_2960 id() {
        return settings.key.method_29177();
    }
}
