/*
 * Gives one fixture, fixed by its block position, a grid of buttons: four minus/plus pairs, two
 * toggles and a done button. Each click only sends a SpotlightControlPacket holding that position
 * and one action, so the screen keeps no fixture values of its own. Rendering draws the widgets
 * and title, then adds a red warning when the player's method_5649 result for the block's centre
 * exceeds 64.0.
 */
package net.eltator.stagefx.client.screen;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.eltator.stagefx.network.SpotlightControlPacket;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_746;

/** Small in-world control panel for a moving head — pan/tilt/brightness/length/beam/core. */
public final class SpotlightControlScreen extends class_437 {
    /**
     * Sent with every packet and never changed after construction.
     */
    private final class_2338 pos;

    public SpotlightControlScreen(class_2338 pos) {
        super(class_2561.method_43470("Moving Head Control"));
        this.pos = pos;
    }

    @Override
    protected void method_25426() {
        int w = 98;
        // x leaves two 98-wide columns with a 4-pixel gap around the centre: width 400 gives x
        // 100, columns 100–198 and 202–300.
        int x = field_22789 / 2 - w - 2;
        addPair(x, 42, "Pan", SpotlightControlPacket.Action.PAN_MINUS, SpotlightControlPacket.Action.PAN_PLUS);
        addPair(x, 68, "Tilt", SpotlightControlPacket.Action.TILT_MINUS, SpotlightControlPacket.Action.TILT_PLUS);
        addPair(x, 94, "Brightness", SpotlightControlPacket.Action.BRIGHTNESS_MINUS, SpotlightControlPacket.Action.BRIGHTNESS_PLUS);
        addPair(x, 120, "Beam length", SpotlightControlPacket.Action.LENGTH_MINUS, SpotlightControlPacket.Action.LENGTH_PLUS);
        method_37063(class_4185.method_46430(class_2561.method_43470("Toggle beam"),
                        btn -> send(SpotlightControlPacket.Action.TOGGLE_ACTIVE))
                .method_46434(x, 154, w, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Toggle core"),
                        btn -> send(SpotlightControlPacket.Action.TOGGLE_CORE))
                .method_46434(x + w + 4, 154, w, 20).method_46431());
        // The done button spans both columns, 98*2 + 4 = 200 wide.
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), btn -> method_25419())
                .method_46434(x, 184, w * 2 + 4, 20).method_46431());
    }

    /**
     * Minus goes on the left, plus 102 pixels to its right; both widths are hard-coded at 98 to
     * line up with init's w.
     */
    private void addPair(int x, int y, String label, SpotlightControlPacket.Action minus,
                         SpotlightControlPacket.Action plus) {
        method_37063(class_4185.method_46430(class_2561.method_43470("- " + label), btn -> send(minus))
                .method_46434(x, y, 98, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("+ " + label), btn -> send(plus))
                .method_46434(x + 102, y, 98, 20).method_46431());
    }

    /**
     * No local state changes; each click sends exactly one packet for this screen's pos.
     */
    private void send(SpotlightControlPacket.Action action) {
        ClientPlayNetworking.send(new SpotlightControlPacket(pos, action));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_364 child : method_25396()) {
            if (child instanceof class_4068 drawable) {
                drawable.method_25394(context, mouseX, mouseY, delta);
            }
        }
        context.method_27534(field_22793, field_22785, field_22789 / 2, 18, 0xFFFFFF);
        class_746 player = field_22787 == null ? null : field_22787.field_1724;
        // Adding 0.5 to each coordinate measures to the block's centre; without a client player no
        // warning is drawn.
        if (player != null && player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                pos.method_10260() + 0.5) > 64.0) {
            context.method_27534(field_22793, class_2561.method_43470("Move closer to control this fixture"),
                    field_22789 / 2, 210, 0xFF5555);
        }
    }
}
