package co.selrania.android.pnssdk;

import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;

/**
 * Base class for push providers. Only one instance may exist, and getInstance returns it.
 */
public abstract class PnsAbstractionLayer {

    private static final String TAG = "PnsAbstractionLayer";
    private static PnsAbstractionLayer instance = null;
    private ArrayList<PnsListener> mPnsMessageListeners;
    private boolean mLoggingEnabled = false;

    /**
     * Registers the single instance and requests a token
     */
    protected PnsAbstractionLayer() {
        // A second construction throws. The first one sets the shared instance before anything
        // else runs.
        if (PnsAbstractionLayer.instance != null) {
            throw new IllegalStateException("You cannot create more than one abstraction layer");
        }
        PnsAbstractionLayer.instance = this;
        this.mPnsMessageListeners = new ArrayList<>();
        // This runs before subclass fields are assigned, so a subclass's refreshToken may still
        // see its own fields unset.
        refreshToken();
    }

    /**
     * Returns the SenderID assigned to the app
     *
     * @return SenderId
     */
    public abstract String getSenderId();

    /**
     * Forces a refetch of the token
     */
    public abstract void refreshToken();

    /**
     * The current valid token
     *
     * @return Current valid token
     */
    public abstract String getToken();

    /**
     * Returns null until a subclass has been constructed.
     */
    public static PnsAbstractionLayer getInstance() {
        return PnsAbstractionLayer.instance;
    }

    /**
     * Method passed to listeners informing them of new messages
     *
     * @param pnsMessage The message set by the Pns
     */
    public final synchronized void onPnsMessageReceived(PnsMessage pnsMessage) {
        logd(TAG, "onPnsMessageReceived: " + pnsMessage);
        // Listeners are called in registration order, on the calling thread, while this object's
        // lock is held. A copy is walked, so a listener may remove itself while it is called.
        for (PnsListener listener : new ArrayList<>(this.mPnsMessageListeners)) {
            listener.onMessageReceived(pnsMessage);
        }
    }

    public final boolean isListener(PnsListener listener) {
        return this.mPnsMessageListeners.contains(listener);
    }

    public final synchronized boolean addPnsMessageListener(PnsListener pnsMessageListener) {
        // Duplicates are rejected. false means the listener was already registered.
        if (this.mPnsMessageListeners.contains(pnsMessageListener)) {
            return false;
        }
        return this.mPnsMessageListeners.add(pnsMessageListener);
    }

    public final synchronized boolean removePnsMessageListener(PnsListener pnsMessageListener) {
        return this.mPnsMessageListeners.remove(pnsMessageListener);
    }

    /**
     * A null token means the token was deleted.
     */
    public synchronized void onTokenChanged(@Nullable String interactionToken) {
        logd(TAG, "onTokenChanged: " + interactionToken);
        for (PnsListener listener : new ArrayList<>(this.mPnsMessageListeners)) {
            listener.onTokenChanged(interactionToken);
        }
    }

    public void setLoggingEnabled(boolean enabled) {
        this.mLoggingEnabled = enabled;
    }

    public void loge(String tag, String message) {
        if (!mLoggingEnabled) return;

        // Concatenating with "" turns a null message into "null".
        Log.e(tag, "" + message);
    }

    public void logd(String tag, String message) {
        if (!mLoggingEnabled) return;

        Log.d(tag, "" + message);
    }
}
