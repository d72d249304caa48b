/*
 * Carries the full set of fields for one moving-head spotlight, keyed by its block position: pan,
 * tilt, color, brightness, beam size, flags, rotation and inversion settings. of() captures them
 * from a block entity. The codec writes all fourteen fields in a fixed order that decode reads
 * back in the same order.
 */
package net.eltator.stagefx.network;

import net.eltator.stagefx.StageFXMod;
import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SpotlightUpdatePacket(
        class_2338 blockPos, float pan, float tilt, int red, int green, int blue, float brightness, float beamLength,
        float beamWidth, boolean active, boolean showCore, int rotation, boolean invertPan, boolean invertTilt
) implements class_8710 {
    public static final class_8710.class_9154<SpotlightUpdatePacket> ID = new class_8710.class_9154<>(StageFXMod.id("spotlight_update"));
    public static final class_9139<class_2540, SpotlightUpdatePacket> CODEC = new class_9139<>() {
        @Override
        public void encode(class_2540 buf, SpotlightUpdatePacket pkt) {
            buf.method_10807(pkt.blockPos());
            buf.method_52941(pkt.pan());
            buf.method_52941(pkt.tilt());
            // Each color channel goes out as one byte and comes back through readUnsignedByte, so
            // values 0..255 survive the round trip.
            buf.method_52997(pkt.red());
            buf.method_52997(pkt.green());
            buf.method_52997(pkt.blue());
            buf.method_52941(pkt.brightness());
            buf.method_52941(pkt.beamLength());
            buf.method_52941(pkt.beamWidth());
            buf.method_52964(pkt.active());
            buf.method_52964(pkt.showCore());
            // rotation is written with method_10804 and must be read with its pair method_10816 in
            // decode, not with readInt.
            buf.method_10804(pkt.rotation());
            buf.method_52964(pkt.invertPan());
            buf.method_52964(pkt.invertTilt());
        }

        @Override
        public SpotlightUpdatePacket decode(class_2540 buf) {
            // The reads must follow encode's order exactly: swapping two float reads would raise
            // no error but would silently exchange their values.
            class_2338 pos = buf.method_10811();
            float pan = buf.readFloat();
            float tilt = buf.readFloat();
            int red = buf.readUnsignedByte();
            int green = buf.readUnsignedByte();
            int blue = buf.readUnsignedByte();
            float brightness = buf.readFloat();
            float beamLength = buf.readFloat();
            float beamWidth = buf.readFloat();
            boolean active = buf.readBoolean();
            boolean showCore = buf.readBoolean();
            int rotation = buf.method_10816();
            boolean invertPan = buf.readBoolean();
            boolean invertTilt = buf.readBoolean();
            return new SpotlightUpdatePacket(pos, pan, tilt, red, green, blue, brightness, beamLength, beamWidth, active, showCore, rotation, invertPan, invertTilt);
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Colors are multiplied by 255 and truncated to integers: 1.0 gives 255, and 0.5 gives 127
     * because 127.5 drops its fraction. Brightness comes from getEffectiveBrightness, so this
     * packet carries that value and not the getBrightness value that SequenceControlPacket stores
     * in cues.
     */
    public static SpotlightUpdatePacket of(MovingHeadSpotlightBlockEntity be) {
        return new SpotlightUpdatePacket(
                be.method_11016(),
                be.getPan(),
                be.getTilt(),
                (int) (be.getRed() * 255f),
                (int) (be.getGreen() * 255f),
                (int) (be.getBlue() * 255f),
                be.getEffectiveBrightness(),
                be.getBeamLength(),
                be.getBeamWidth(),
                be.isActive(),
                be.isShowCore(),
                be.getRotation(),
                be.isInvertPan(),
                be.isInvertTilt()
        );
    }
}
