/*
 * Asks the server to move one spotlight at a block position by a fixed step, or to flip one of its
 * flags. The codec sends the position and the action's ordinal as a byte. apply changes the given
 * block entity and then calls syncToClients on it.
 */
package net.eltator.stagefx.network;

import net.eltator.stagefx.StageFXMod;
import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SpotlightControlPacket(class_2338 pos, Action action) implements class_8710 {
    public static final class_8710.class_9154<SpotlightControlPacket> ID = new class_8710.class_9154<>(StageFXMod.id("spotlight_control"));
    public static final class_9139<class_2540, SpotlightControlPacket> CODEC = new class_9139<>() {
        @Override
        public void encode(class_2540 buf, SpotlightControlPacket value) {
            buf.method_10807(value.pos());
            buf.method_52997(value.action().ordinal());
        }

        @Override
        public SpotlightControlPacket decode(class_2540 buf) {
            class_2338 p = buf.method_10811();
            // An index past the last constant is clamped to TOGGLE_CORE instead of failing; for
            // example, 12 becomes 9.
            int idx = buf.readUnsignedByte();
            Action[] values = Action.values();
            return new SpotlightControlPacket(p, values[Math.min(idx, values.length - 1)]);
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Ordinal order is the wire format: the byte that encode writes is the constant's index in
     * this list.
     */
    public enum Action {
        PAN_MINUS, PAN_PLUS, TILT_MINUS, TILT_PLUS,
        BRIGHTNESS_MINUS, BRIGHTNESS_PLUS,
        LENGTH_MINUS, LENGTH_PLUS,
        TOGGLE_ACTIVE, TOGGLE_CORE
    }

    /**
     * Each step reads the current value and passes the changed value to the setter: pan moves by
     * 15, tilt by 10, brightness by 0.1 and beam length by 2. PAN_MINUS on a pan of 30 therefore
     * asks for 15. This method applies no limits of its own.
     */
    public void apply(MovingHeadSpotlightBlockEntity spotlight) {
        switch (action) {
            case PAN_MINUS -> spotlight.setPan(spotlight.getPan() - 15.0f);
            case PAN_PLUS -> spotlight.setPan(spotlight.getPan() + 15.0f);
            case TILT_MINUS -> spotlight.setTilt(spotlight.getTilt() - 10.0f);
            case TILT_PLUS -> spotlight.setTilt(spotlight.getTilt() + 10.0f);
            case BRIGHTNESS_MINUS -> spotlight.setBrightness(spotlight.getBrightness() - 0.1f);
            case BRIGHTNESS_PLUS -> spotlight.setBrightness(spotlight.getBrightness() + 0.1f);
            case LENGTH_MINUS -> spotlight.setBeamLength(spotlight.getBeamLength() - 2.0f);
            case LENGTH_PLUS -> spotlight.setBeamLength(spotlight.getBeamLength() + 2.0f);
            case TOGGLE_ACTIVE -> spotlight.setActive(!spotlight.isActive());
            case TOGGLE_CORE -> spotlight.setShowCore(!spotlight.isShowCore());
        }
        // The sync runs after every action, the two toggles included.
        spotlight.syncToClients();
    }
}
