// Stand-in for the Google Play services Tasks helpers: e is Tasks.call(executor, callable),
// C is Tasks.forResult(value).
package d.d.j.m;

import d.e.b.c.g.h_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class b_2 {
    public static <T> h_2<T> e(Executor executor, Callable<T> callable) {
        h_2<T> task = new h_2<>();
        executor.execute(() -> {
            try {
                task.setResult(callable.call());
            } catch (Exception ex) {
                task.setException(ex);
            }
        });
        return task;
    }

    public static <T> h_2<T> C(T value) {
        h_2<T> task = new h_2<>();
        task.setResult(value);
        return task;
    }
}
