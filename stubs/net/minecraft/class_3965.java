// Stand-in for Minecraft's BlockHitResult (class_3965); not the game's code.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_240 type;
    private final class_2338 pos;
    private final class_2350 side;

    /**
     * Takes no hit position, unlike the game's constructor.
     */
    public class_3965(class_240 type, class_2338 pos, class_2350 side) {
        this.type = type;
        this.pos = pos;
        this.side = side;
    }

    @Override
    public class_240 method_17783() {
        return type;
    }

    public class_2338 method_17777() {
        return pos;
    }

    public class_2350 method_17780() {
        return side;
    }
}
