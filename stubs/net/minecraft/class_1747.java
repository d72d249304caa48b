// Stand-in for Minecraft's BlockItem (class_1747); not the game's code.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        block.item = this;
    }

    /** Places the block in the air cell in front of the clicked face. */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        class_2338 placePos = context.method_8037().method_10093(context.method_8038());
        // Only air is replaced and the stack is never used up, unlike the game.
        if (!world.method_8320(placePos).method_26215()) return class_1269.field_5811;
        world.method_8501(placePos, block.method_9605(new class_1750(context)));
        return class_1269.field_5812;
    }
}
