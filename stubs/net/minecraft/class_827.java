// Stand-in for Minecraft's BlockEntityRenderer (class_827); not the game's code.
package net.minecraft;

public interface class_827<T extends class_2586, S extends class_11954> {
    S method_74335();

    void method_74331(T blockEntity, S state, float tickDelta, class_243 cameraPos, class_11683.class_11792 crumblingOverlay);

    void method_3569(S state, class_4587 matrices, class_11659 queue, class_12075 cameraState);

    default boolean method_3563() {
        return false;
    }

    /** How far from the camera, in blocks, the block entity is still drawn. */
    default int method_33893() {
        return 64;
    }
}
