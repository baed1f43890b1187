package co.selrania.android.pnssdk;

import android.support.annotation.Nullable;

/**
 * Callbacks run on whichever thread calls the abstraction layer's dispatch methods.
 */
public interface PnsListener {

    /**
     * Called when a message from the PNS was received
     *
     * @param pnsMessage Message containing data
     */
    void onMessageReceived(PnsMessage pnsMessage);

    /**
     * Called when the token has changed
     *
     * @param token New token, or null if it was deleted
     */
    void onTokenChanged(@Nullable String token);
}
