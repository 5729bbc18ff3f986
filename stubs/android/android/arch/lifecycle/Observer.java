/* Stand-in for android.arch (1.1.1 is served by no registry here): the members support 28 calls, small and working. */
package android.arch.lifecycle;
public interface Observer<T> {
    void onChanged(T t);
}
