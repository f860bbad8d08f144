/*
 * Exercises TaskFuture's one-time completion, listener delivery, blocking get and chaining, and
 * the pool behind TaskExecutor, under Robolectric. Listeners made by listener() check they run on
 * the main looper and record "name:outcome" into heard. Each test therefore completes its futures
 * first and then drains the main looper with AppStart.runLooper before asserting. The chain test
 * completes a source three ways and gathers the downstream futures in fixed groups of three. The
 * pool test fills TaskExecutor's executor with blocking tasks and reads its size and queue
 * directly.
 */
package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.*;

import android.os.Looper;

import app.task.ChainedTaskListener;
import app.task.TaskExecutor;
import app.task.TaskFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** TaskFuture and TaskExecutor, which every billing call rests on. */
@RunWith(RobolectricTestRunner.class)
public class TaskFutureTest {
    /**
     * Filled by listener calls on the main thread; JUnit makes a new instance for each test, so it
     * starts empty every time.
     */
    final List<String> heard = new ArrayList<>();

    /**
     * The listener fails the test if called off the main looper, else records the name with the
     * error message of a failed future or the result of a good one, e.g. "failed:boom" or
     * "early:one".
     */
    TaskFuture.Listener<String> listener(String name) {
        return future -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            heard.add(name + ":" + (future.hasError() ? future.error.getMessage() : future.result));
        };
    }

    @Test
    public void completesOnceAndTellsListenersOnTheMainThread() throws Exception {
        // done is completed from another thread and failed from this one, so both completion paths
        // feed the same listener queue.
        TaskFuture<String> done = new TaskFuture<>(), failed = new TaskFuture<>();
        done.addListener(listener("early"));
        // Completion from a non-main thread: the get below must still return, and the listener
        // must still run later on the main looper.
        Thread worker = new Thread(() -> done.setResult("one"));
        worker.start();
        // The timed get blocks this thread until the worker's setResult; two seconds bound the
        // wait if it never comes.
        assertEquals("one", done.get(2, TimeUnit.SECONDS));
        worker.join();
        // Once done, each further completion by result, error or cancel must answer false; the
        // three are joined in one assert, so any true fails it.
        assertFalse(done.setResult("two") || done.setError(new Exception("late")) || done.cancelTask());
        // A listener added after completion must still be told, with the stored result "one".
        done.addListener(listener("late"));
        failed.addListener(listener("failed"));
        failed.setError(new Exception("boom"));
        assertFalse(failed.setResult("x") || failed.cancelTask());
        // No listener has run yet: their calls wait on the main looper, which has not been run.
        assertTrue(heard.isEmpty());
        // Drains the main looper so the three queued listener calls run.
        AppStart.runLooper(100);
        // Sorted because the order the listeners are called in is not what is checked.
        heard.sort(null);
        assertEquals(List.of("early:one", "failed:boom", "late:one"), heard);
        assertTrue(done.isSuccessful() && "one".equals(done.result) && !failed.isSuccessful());
        try {
            // A future that is never completed makes the timed get throw TimeoutException after 50
            // ms.
            new TaskFuture<String>().get(50, TimeUnit.MILLISECONDS);
            fail();
        } catch (TimeoutException expected) {
        }
    }

    @Test
    public void getThrowsForAFutureThatFailedOrWasCancelled() throws Exception {
        // Both futures end before any get, so each get must throw at once and not block.
        TaskFuture<String> failed = new TaskFuture<>(), cancelled = new TaskFuture<>();
        failed.setError(new Exception("boom"));
        cancelled.cancelTask();
        for (TaskFuture<String> future : List.of(failed, cancelled)) {
            // Untimed and timed get are tried on each future: four cases in all.
            for (boolean timed : new boolean[]{false, true}) {
                try {
                    // Reaching fail means get returned; its value goes into the failure message.
                    fail("returned " + (timed ? future.get(1, TimeUnit.SECONDS) : future.get()));
                } catch (ExecutionException | CancellationException expected) {
                    // The failed future must give ExecutionException, the cancelled one
                    // CancellationException.
                    assertEquals(future == failed, expected instanceof ExecutionException);
                }
            }
        }
    }

    @Test
    public void chainsCarryResultsErrorsAndCancels() throws Exception {
        // Next operation for ChainedTaskListener: takes the source's string and answers a new
        // future already completed with its length, e.g. "four" gives 4.
        TaskFuture.Transformer<TaskFuture<Integer>, String> startNext = input -> {
            TaskFuture<Integer> next = new TaskFuture<>();
            next.setResult(input.length());
            return next;
        };
        List<TaskFuture<Integer>> got = new ArrayList<>();
        // Three rounds with fresh futures: i = 0 succeeds, i = 1 fails with "bad", i = 2 cancels.
        for (int i = 0; i < 3; i++) {
            TaskFuture<String> source = new TaskFuture<>();
            TaskFuture<Integer> chained = new TaskFuture<>(), next = new TaskFuture<>(), result = new TaskFuture<>();
            // chain maps the source's result through String::length into chained.
            source.chain(chained, String::length);
            source.addListener(new ChainedTaskListener<>(source, next, startNext, result));
            // Completes the source by result, error or cancel, chosen by the round.
            boolean first = i == 0 ? source.setResult("four") : i == 1 ? source.setError(new Exception("bad")) : source.cancelTask();
            // got holds triples in round order: 0-2 round 0, 3-5 round 1, 6-8 round 2, each as
            // chained, next, result.
            got.addAll(List.of(chained, next, result));
        }
        AppStart.runLooper(300);
        // a result is mapped by chain; the chained listener's next operation answers its result task
        assertEquals((Integer) 4, got.get(0).result);
        // On success next itself stays undone; the future from startNext supplies result's 4.
        assertFalse(got.get(1).isDone());
        assertEquals((Integer) 4, got.get(2).result);
        // an error and a cancel reach the chained task and the chained listener's next task
        assertEquals("bad", got.get(3).error.getMessage());
        assertEquals("bad", got.get(4).error.getMessage());
        // A cancel reaches chained (6) and next (7).
        assertTrue(got.get(6).isCancelled() && got.get(7).isCancelled());
    }

    @Test
    public void thePoolGrowsToItsMaximumBeforeItQueues() throws Exception {
        // The shared executor behind TaskExecutor, read directly for its pool size and queue.
        ThreadPoolExecutor pool = TaskExecutor.getInstance().executor;
        // release keeps every task blocked until it is counted down; running reaches zero once ten
        // tasks have started.
        CountDownLatch release = new CountDownLatch(1), running = new CountDownLatch(10);
        // Twelve tasks: two more than run at once, by the asserts below.
        for (int i = 0; i < 12; i++) {
            TaskExecutor.getInstance().execute(() -> {
                try {
                    running.countDown();
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag if the wait is interrupted.
                    Thread.currentThread().interrupt();
                }
            });
        }
        // ten run at once (idle threads take the queued ones), the other two wait in the queue
        assertTrue(running.await(2, TimeUnit.SECONDS));
        // Ten threads: the pool has grown to its maximum of ten.
        assertEquals(10, pool.getPoolSize());
        assertEquals(2, pool.getQueue().size());
        release.countDown();
        // Waits up to 200 × 10 ms = 2 s for the threads to finish after release.
        for (int i = 0; i < 200 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(10);
        }
        // Freed threads must have taken both queued tasks.
        assertEquals(0, pool.getQueue().size());
    }
}
