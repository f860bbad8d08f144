// Stand-in for the Google Play services OnCompleteListener.
package d.e.b.c.g;

public interface c_2<T> {
    void a(h_2<T> task);
}
