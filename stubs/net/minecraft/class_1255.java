// Stand-in for Minecraft's ThreadExecutor (class_1255), which the client and the server both run tasks through; not the game's code.
package net.minecraft;

import java.util.ArrayDeque;

public abstract class class_1255 {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    /** Queues a task for this thread; the host runs it after the current action. */
    public void execute(Runnable task) {
        // Always queues, even on the owning thread, where the game runs the task at once.
        tasks.add(task);
    }

    /** Runs the queued tasks, and those they queue, in order; false when none was queued. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) task.run();
        return ran;
    }
}
