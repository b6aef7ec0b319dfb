/*
 * Runs callables on one shared cached thread pool that grows as needed and reuses idle threads;
 * the Future from submit is dropped, so results and thrown exceptions go unseen.
 */
package cn.jmessage.a.a;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class e {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** runs the task on a background thread */
    public static void a(Callable<?> task) {
        EXECUTOR.submit(task);
    }
}
