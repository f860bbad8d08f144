package app.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Work queue that refuses normal offers, so that a ThreadPoolExecutor creates
 * new threads up to its maximum size before tasks are queued. Tasks are only
 * queued through {@link #forceOffer(Object)}.
 *
 *
 */
public class RejectingQueue<T> extends LinkedBlockingQueue<T> {

    @Override
    public boolean offer(T runnable) {
        // Not an exception. A false return value causes a
        // ThreadPoolExecutor to attempt to create another thread.
        return false;
    }

    @Override
    public boolean offer(T runnable, long timeout, TimeUnit unit) {
        // Not an exception. A false return value causes a
        // ThreadPoolExecutor to attempt to create another thread.
        return false;
    }

    /**
     * Adds the element to the queue, bypassing the refusal of {@link #offer(Object)}.
     *
     * @return true if the element was added
     */
    public boolean forceOffer(T runnable) {
        // This flag is to bypass initial execution refusal by force-feeding the
        // task into the work queue
        return super.offer(runnable);
    }
}
