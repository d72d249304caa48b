// Stand-in for Minecraft's Registries (class_7923), holding the few vanilla blocks the mod and host use; not the game's code.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_7924.field_41254);
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197);
    public static final class_2378<class_2591<?>> field_41181 =
            new class_2378<>(class_5321.ofRegistry(class_2960.method_60654("block_entity_type")));
    public static final class_2378<class_1761> field_44687 = new class_2378<>(class_7924.field_44688);

    public static final class_2248 AIR = class_2378.method_10230(field_41175, class_2960.method_60654("air"),
            new class_2248(settings("air").method_22488()));
    public static final class_2248 STONE = class_2378.method_10230(field_41175, class_2960.method_60654("stone"),
            new class_2248(settings("stone").method_9629(1.5f, 6.0f)));
    /**
     * No luminance is set, so every level gives light 0; the game's light block emits its level.
     */
    public static final class_6089 LIGHT = class_2378.method_10230(field_41175, class_2960.method_60654("light"),
            new class_6089(settings("light").method_9629(-1.0f, 3600000.8f).method_22488()));
    /** The item of an empty hand. */
    public static final class_1792 AIR_ITEM = class_2378.method_10230(field_41178, class_2960.method_60654("air"),
            new class_1792(new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197,
                    class_2960.method_60654("air")))));

    private class_7923() {}

    private static class_4970.class_2251 settings(String path) {
        return class_4970.class_2251.method_9637()
                .method_63500(class_5321.method_29179(class_7924.field_41254, class_2960.method_60654(path)));
    }
}
