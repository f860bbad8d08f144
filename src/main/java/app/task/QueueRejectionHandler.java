package app.task;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * This class is a rejection handler in which tasks are added
 * to the queue even if the maximum number of threads is reached.
 * The executor's queue must be a {@link RejectingQueue}; rejected tasks
 * are added through forceOffer().
 *
 */

public class QueueRejectionHandler implements RejectedExecutionHandler {

    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // This flag is to bypass initial execution refusal by force-feeding the
        // task into the work queue
        ((RejectingQueue) executor.getQueue()).forceOffer(r);
    }
}
