// Stand-in for Fabric API's Event: listeners in registration order; not Fabric's code.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Every registered listener; the host calls each one. */
    public List<T> listeners() {
        return listeners;
    }
}
