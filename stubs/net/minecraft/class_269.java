// Stand-in for Minecraft's Scoreboard (class_269); not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_269 {
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<String, Integer> scores = new HashMap<>();

    public class_266 method_1170(String name) {
        return objectives.get(name);
    }

    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName,
                                 class_274.class_275 renderType, boolean displayAutoUpdate, Object numberFormat) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists");
        }
        // The render type, auto-update flag and number format are dropped here; the game's
        // objective keeps them.
        class_266 objective = new class_266(name, criterion, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Score method_1180(class_9015 holder, class_266 objective) {
        return new Score(objective.name() + "/" + holder.name());
    }

    /** A holder's score in an objective, or null when it has none. */
    public Integer get(String holder, String objective) {
        return scores.get(objective + "/" + holder);
    }

    public final class Score {
        private final String key;

        private Score(String key) {
            this.key = key;
        }

        public void method_55410(int value) {
            scores.put(key, value);
        }
    }
}
