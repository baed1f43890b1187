/*
 * Turns a source and a message into one Android log line, and log(message) is the same as
 * log(null, message).
 */
package co.selrania.android.serviceprovider.core.logging;

import android.util.Log;

import co.selrania.android.serviceprovider.core.IService;

import java.util.Arrays;

/**
 * Writes messages and errors to the Android log, tagged with their source's class.
 */
public class LoggingService implements IService {

    private static final String TAG = "LoggingService";

    public void log(Object message) {
        log(null, message);
    }

    public void log(Object source, Object message) {
        // A Class source gives its own simple name, so log(Foo.class, m) and log(foo, m) share the
        // tag Foo; a null source falls back to TAG.
        String tag = source == null ? TAG : source instanceof Class ? ((Class<?>) source).getSimpleName() : source.getClass().getSimpleName();
        if (message instanceof Throwable) {
            // getMessage() may be null, and String.valueOf then gives the text "null".
            Log.e(tag, String.valueOf(((Throwable) message).getMessage()), (Throwable) message);
        } else if (message instanceof Object[]) {
            // Arrays.toString shows the elements, e.g. [a, b].
            Log.d(tag, Arrays.toString((Object[]) message));
        } else {
            Log.d(tag, String.valueOf(message));
        }
    }
}
