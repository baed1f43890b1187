package co.selrania.android.collections.collections.observable;

import java.util.List;

/**
 * A list that the bindable adapters show.
 */
public interface IObservableCollection<T> extends List<T> {
}
