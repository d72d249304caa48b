/*
 * Turns a fixture's pan and tilt, in degrees, plus its mount face into a beam direction vector;
 * pan gets the placement rotation and is wrapped into [0, 360) before the trig.
 */
package net.eltator.stagefx.util;

import net.minecraft.class_2350;
import net.minecraft.class_243;

public final class BeamMath {

    private BeamMath() {}

    /**
     * Beam ray vector for a fixture on the given mount face, with the placement
     * rotation added to pan.
     */
    public static class_243 direction(float pan, float tilt, class_2350 foot, int rotation,
                                      boolean invertPan, boolean invertTilt) {
        double p = Math.toRadians(normalizePan(pan + rotation, invertPan));
        double t = Math.toRadians(invertTilt ? -tilt : tilt);
        // At tilt 0 the sine of tilt is zero, so every face gives a unit vector along one axis
        // whatever the pan.
        double sp = Math.sin(p), cp = Math.cos(p), st = Math.sin(t), ct = Math.cos(t);
        return switch (foot) {
            case field_11043 -> new class_243( sp * st, -cp * st,  ct);
            case field_11035 -> new class_243( sp * st, -cp * st, -ct);
            case field_11034 -> new class_243(-ct,      -cp * st, -sp * st);
            case field_11039 -> new class_243( ct,      -cp * st, -sp * st);
            case field_11036 -> new class_243(-sp * st, -ct,      -cp * st);
            case field_11033 -> new class_243( sp * st,  ct,       cp * st);
        };
    }

    public static float normalizePan(float pan, boolean inverted) {
        float value = inverted ? 360f - pan : pan;
        // Java's % keeps the dividend's sign, so inverted 440 gives -80 here, and the next line
        // turns it into 280.
        value %= 360f;
        return value < 0 ? value + 360f : value;
    }
}
