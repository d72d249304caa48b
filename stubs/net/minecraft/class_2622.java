// Stand-in for Minecraft's BlockEntityUpdateS2CPacket (class_2622); not the game's code.
package net.minecraft;

public final class class_2622 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2487 nbt;

    private class_2622(class_2338 pos, class_2487 nbt) {
        this.pos = pos;
        this.nbt = nbt;
    }

    public static class_2622 method_38585(class_2586 blockEntity) {
        return new class_2622(blockEntity.method_11016(), blockEntity.method_16887(new class_7225.class_7874() {}));
    }

    /** On the client: fills the client's copy of the block entity at the packet's position. */
    void apply(class_1937 clientWorld) {
        class_2586 blockEntity = clientWorld.method_8321(pos);
        if (blockEntity != null) blockEntity.read(nbt);
    }
}
