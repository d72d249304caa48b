// Stand-in for Minecraft's Entity (class_1297); not the game's code.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    /**
     * Every entity here has this eye height, sneaking or not; in the game it depends on the entity
     * type and pose.
     */
    private static final double EYE_HEIGHT = 1.62;

    private final class_1937 world;
    private final UUID uuid;
    private final String name;
    private class_243 position = new class_243(0, 0, 0);
    private class_243 look = new class_243(0, 0, 1);
    private boolean sneaking;
    boolean alive = true;

    public class_1297(class_1937 world, UUID uuid, String name) {
        this.world = world;
        this.uuid = uuid;
        this.name = name;
    }

    public class_1937 world() {
        return world;
    }

    public class_243 position() {
        return position;
    }

    public void setPosition(class_243 position) {
        this.position = position;
    }

    /** The unit vector the entity looks along. */
    public class_243 look() {
        return look;
    }

    public void lookAt(class_243 target) {
        class_243 direction = target.method_1020(method_33571()).method_1029();
        if (direction.method_1027() > 0) look = direction;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public double method_23317() {
        return position().field_1352;
    }

    public double method_23320() {
        return position().field_1351 + EYE_HEIGHT;
    }

    public double method_23321() {
        return position().field_1350;
    }

    public class_243 method_33571() {
        return new class_243(method_23317(), method_23320(), method_23321());
    }

    public boolean method_5805() {
        return alive;
    }

    public double method_5649(double x, double y, double z) {
        return position().method_1020(new class_243(x, y, z)).method_1027();
    }

    public boolean method_5715() {
        return sneaking;
    }

    /**
     * Walks the blocks along the look direction from the eye and hits the first one that is not air,
     * through the face it enters; light blocks have no outline to hit.
     */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        // tickDelta and includeFluids are ignored and each non-air block counts as a full cube;
        // the game traces outline shapes and can hit fluids.
        class_243 start = method_33571();
        double[] origin = {start.field_1352, start.field_1351, start.field_1350};
        class_243 look = look();
        double[] dir = {look.field_1352, look.field_1351, look.field_1350};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        // The face a step enters through, per axis: moving +x enters the WEST face, and so on.
        class_2350[][] entered = {{class_2350.field_11039, class_2350.field_11034},
                {class_2350.field_11033, class_2350.field_11036}, {class_2350.field_11043, class_2350.field_11035}};
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(origin[a]);
            step[a] = (int) Math.signum(dir[a]);
            delta[a] = dir[a] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(dir[a]);
            next[a] = dir[a] == 0 ? Double.POSITIVE_INFINITY
                    : (dir[a] > 0 ? cell[a] + 1 - origin[a] : origin[a] - cell[a]) * delta[a];
        }
        while (true) {
            int a = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            if (next[a] > maxDistance) break;
            cell[a] += step[a];
            next[a] += delta[a];
            class_2338 pos = new class_2338(cell[0], cell[1], cell[2]);
            class_2680 state = world.method_8320(pos);
            if (!state.method_26215() && !(state.method_26204() instanceof class_6089)) {
                return new class_3965(class_239.class_240.field_1332, pos, entered[a][step[a] > 0 ? 0 : 1]);
            }
        }
        // A miss holds the eye's block and UP; the game's miss holds the ray's end and its facing.
        return new class_3965(class_239.class_240.MISS, class_2338.method_49638(start), class_2350.field_11036);
    }
}
