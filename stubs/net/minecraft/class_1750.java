// Stand-in for Minecraft's ItemPlacementContext (class_1750); not the game's code.
package net.minecraft;

public class class_1750 extends class_1838 {
    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(),
                new class_3965(class_239.class_240.field_1332, context.method_8037(), context.method_8038()));
    }
}
