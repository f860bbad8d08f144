// Stand-in for the Google Play services SuccessContinuation: runs on a successful task's result.
package d.e.b.c.g;

public interface f<T, R> {
    h_2<R> a(T result) throws Exception;
}
