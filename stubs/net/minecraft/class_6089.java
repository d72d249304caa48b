// Stand-in for Minecraft's LightBlock (class_6089); not the game's code.
package net.minecraft;

public class class_6089 extends class_2248 {
    public static final class_2758 field_31187 = new class_2758("level", 0, 15);

    public class_6089(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_31187);
    }
}
