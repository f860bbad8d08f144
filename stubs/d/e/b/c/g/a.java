// Stand-in for the Google Play services Continuation: runs on the completed task, failed or not.
package d.e.b.c.g;

public interface a<T, R> {
    R a(h_2<T> task) throws Exception;
}
