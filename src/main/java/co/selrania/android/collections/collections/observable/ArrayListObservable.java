/*
 * An ArrayList that the bindable adapters accept; the constructor copies the given items, so
 * afterwards the two lists change independently.
 */
package co.selrania.android.collections.collections.observable;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ArrayListObservable<T> extends ArrayList<T> implements IObservableCollection<T> {

    public ArrayListObservable(@NonNull List<T> items) {
        super(items);
    }
}
