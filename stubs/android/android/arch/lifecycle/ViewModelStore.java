/* Stand-in for android.arch (1.1.1 is served by no registry here): the members support 28 calls, small and working. */
package android.arch.lifecycle;
import java.util.HashMap;
public class ViewModelStore {
    private final HashMap<String, ViewModel> mMap = new HashMap<>();
    final void put(String key, ViewModel viewModel) {
        ViewModel old = mMap.put(key, viewModel);
        if (old != null) old.onCleared();
    }
    final ViewModel get(String key) { return mMap.get(key); }
    public final void clear() {
        for (ViewModel vm : mMap.values()) vm.onCleared();
        mMap.clear();
    }
}
