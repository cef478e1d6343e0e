// Stand-in for android.arch.lifecycle (not served by the registry): only what the support library 28 calls.
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
