/* Stand-in for android.arch (1.1.1 is served by no registry here): the members support 28 calls, small and working. */
package android.arch.lifecycle;
public class ViewModelProvider {
    private static final String DEFAULT_KEY = "android.arch.lifecycle.ViewModelProvider.DefaultKey";
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }
    public static class NewInstanceFactory implements Factory {
        @Override public <T extends ViewModel> T create(Class<T> modelClass) {
            try { return modelClass.newInstance(); }
            catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }
    private final Factory mFactory;
    private final ViewModelStore mViewModelStore;
    public ViewModelProvider(ViewModelStoreOwner owner, Factory factory) { this(owner.getViewModelStore(), factory); }
    public ViewModelProvider(ViewModelStore store, Factory factory) { mFactory = factory; mViewModelStore = store; }
    public <T extends ViewModel> T get(Class<T> modelClass) {
        String canonicalName = modelClass.getCanonicalName();
        if (canonicalName == null) throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        return get(DEFAULT_KEY + ":" + canonicalName, modelClass);
    }
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(String key, Class<T> modelClass) {
        ViewModel viewModel = mViewModelStore.get(key);
        if (modelClass.isInstance(viewModel)) return (T) viewModel;
        viewModel = mFactory.create(modelClass);
        mViewModelStore.put(key, viewModel);
        return (T) viewModel;
    }
}
