/* Stand-in for android.arch (1.1.1 is served by no registry here): the members support 28 calls, small and working. */
package android.arch.lifecycle;
public class MutableLiveData<T> extends LiveData<T> {
    @Override public void postValue(T value) { super.postValue(value); }
    @Override public void setValue(T value) { super.setValue(value); }
}
