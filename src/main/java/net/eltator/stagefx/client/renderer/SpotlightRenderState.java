/*
 * Holds the values a spotlight fixture needs for one draw as public, mutable fields with no logic
 * of their own: mounting (foot, rotation, pan and tilt inversion), aim (pan, tilt), colour,
 * brightness, beam size and the active and core flags.
 */
package net.eltator.stagefx.client.renderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11954;
import net.minecraft.class_2350;

/** Extracted render state for a spotlight fixture. */
@Environment(EnvType.CLIENT)
public class SpotlightRenderState extends class_11954 {
    public class_2350 foot = class_2350.field_11036;
    public int rotation = 0;
    public boolean invertPan = false;
    public boolean invertTilt = false;
    public float pan;
    public float tilt;
    public float red;
    public float green;
    public float blue;
    public float brightness;
    public float beamLength;
    public float beamWidth;
    public boolean active;
    public boolean showCore;
}
