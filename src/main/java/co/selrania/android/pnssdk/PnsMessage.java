package co.selrania.android.pnssdk;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * The data of a push message, e.g. "message", "default" and "context".
 */
public class PnsMessage {

    private final Map<String, Object> mMap;

    public PnsMessage(@NonNull Map<String, Object> map) {
        mMap = map;
    }

    @NonNull
    public Map<String, Object> getMap() {
        return mMap;
    }

    @Override
    public String toString() {
        return "PnsMessage" + mMap;
    }
}
