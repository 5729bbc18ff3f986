/* Stand-in for android.arch (1.1.1 is served by no registry here): the members support 28 calls, small and working. */
package android.arch.lifecycle;
/** Minimal stand-in for android.arch.lifecycle:viewmodel:1.1.1 (not on Maven Central). */
public abstract class ViewModel {
    protected void onCleared() {}
}
