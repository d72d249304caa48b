// Stand-in for Minecraft's ClientPlayerEntity (class_746): the client's view of its server player; not the game's code.
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_3222 serverPlayer;

    public class_746(class_1937 clientWorld, class_3222 serverPlayer) {
        super(clientWorld, serverPlayer.method_5667(), serverPlayer.method_5477().getString());
        this.serverPlayer = serverPlayer;
    }

    public class_3222 serverPlayer() {
        return serverPlayer;
    }

    /**
     * Reads the server player's state; the game's client player keeps its own copy.
     */
    @Override
    public class_243 position() {
        return serverPlayer.position();
    }

    @Override
    public class_243 look() {
        return serverPlayer.look();
    }

    @Override
    public boolean method_5715() {
        return serverPlayer.method_5715();
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return serverPlayer.method_5998(hand);
    }
}
