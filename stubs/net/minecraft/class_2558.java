// Stand-in for Minecraft's ClickEvent (class_2558); not the game's code.
package net.minecraft;

import java.net.URI;

public interface class_2558 {
    /** Opens a URL. */
    record class_10608(URI uri) implements class_2558 {}
}
