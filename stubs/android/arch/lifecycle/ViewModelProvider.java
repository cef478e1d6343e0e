// Stand-in for android.arch.lifecycle (not served by the registry): only what the support library 28 calls.
package android.arch.lifecycle;

public class ViewModelProvider {
    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // The library instead keys by prefixed canonical name, rejecting local and anonymous
        // classes.
        String key = modelClass.getName();
        ViewModel model = store.models.get(key);
        if (!modelClass.isInstance(model)) {
            model = factory.create(modelClass);
            store.models.put(key, model);
        }
        return (T) model;
    }

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }
}
