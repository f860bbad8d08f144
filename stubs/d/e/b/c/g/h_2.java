// Stand-in for the Google Play services Task: completes once, possibly later, and runs what is
// chained on it on the executor it was given (the main thread where none is given).
package d.e.b.c.g;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class h_2<T> {
    public static final Executor MAIN = r -> new Handler(Looper.getMainLooper()).post(r);
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public void setResult(T value) {
        finish(value, null);
    }

    public void setException(Exception error) {
        finish(null, error);
    }

    private void finish(T value, Exception error) {
        List<Runnable> waiting;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : waiting) {
            r.run();
        }
    }

    private void whenComplete(Executor executor, Runnable action) {
        synchronized (this) {
            if (!complete) {
                pending.add(() -> executor.execute(action));
                return;
            }
        }
        executor.execute(action);
    }

    /** isSuccessful */
    public synchronized boolean k() {
        return complete && exception == null;
    }

    /** getResult */
    public synchronized T h() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** addOnCompleteListener(activity, listener): the listener runs on the main thread. */
    public h_2<T> b(Activity activity, c_2<T> listener) {
        whenComplete(MAIN, () -> listener.a(this));
        return this;
    }

    /** continueWithTask(executor, continuation) */
    public <R> h_2<R> f(Executor executor, a<T, h_2<R>> continuation) {
        h_2<R> next = new h_2<>();
        whenComplete(executor, () -> {
            try {
                next.follow(continuation.a(this));
            } catch (Exception ex) {
                next.setException(ex);
            }
        });
        return next;
    }

    /** onSuccessTask(continuation), run on the main thread */
    public <R> h_2<R> l(f<T, R> continuation) {
        return m(MAIN, continuation);
    }

    /** onSuccessTask(executor, continuation): a failure passes on without running it. */
    public <R> h_2<R> m(Executor executor, f<T, R> continuation) {
        h_2<R> next = new h_2<>();
        whenComplete(executor, () -> {
            Exception error = getException();
            if (error != null) {
                next.setException(error);
                return;
            }
            try {
                next.follow(continuation.a(h()));
            } catch (Exception ex) {
                next.setException(ex);
            }
        });
        return next;
    }

    private void follow(h_2<T> source) {
        source.whenComplete(Runnable::run, () -> {
            Exception error = source.getException();
            if (error != null) {
                setException(error);
            } else {
                setResult(source.h());
            }
        });
    }
}
