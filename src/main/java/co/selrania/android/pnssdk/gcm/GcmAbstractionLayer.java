/*
 * Provides push tokens from Google's InstanceID for the sender id given by subclasses.
 * refreshToken fetches a token on an AsyncTask, and onTokenChanged caches it in mToken before
 * passing it to the base class, which forwards it to the listeners. deleteToken removes the token
 * on a plain thread and then reports null.
 */
package co.selrania.android.pnssdk.gcm;

import android.content.Context;
import android.os.AsyncTask;

import co.selrania.android.pnssdk.PnsAbstractionLayer;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public abstract class GcmAbstractionLayer extends PnsAbstractionLayer {

    private String mToken;
    private String TAG = "GcmAbstractionLayer";
    private Context mContext;

    public GcmAbstractionLayer(Context context) {
        this.mContext = context;
        // The superclass constructor has already called refreshToken before mContext was set, so
        // that call stopped at the guard; this call does the real fetch.
        refreshToken();
    }


    @Override
    public void refreshToken() {
        // Without a context or a sender id nothing is fetched, and no listener is called.
        if (mContext == null || getSenderId() == null) return;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                InstanceID instanceID = InstanceID.getInstance(mContext);
                String token = null;
                try {
                    token = instanceID.getToken(getSenderId(), "GCM", null);
                } catch (IOException e) {
                    e.printStackTrace();
                    loge(TAG, "Error on refresh token: " + token);
                }
                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                // A failed fetch returns null and notifies no one. onPostExecute runs on the main
                // thread.
                if (token != null)
                    onTokenChanged(token);
            }
        }.execute();
    }

    public void deleteToken() {
        if (mContext == null || getSenderId() == null)
            throw new RuntimeException("context and senderID have to be set before unregistering");
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstanceID instanceID = InstanceID.getInstance(mContext);
                try {
                    instanceID.deleteToken(getSenderId(), "GCM");
                    // Listeners are told only after deleteToken succeeds, and they are called on
                    // this background thread.
                    getInstance().onTokenChanged(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    public synchronized void onTokenChanged(String interactionToken) {
        // The token is stored before listeners are notified, so a listener that calls getToken
        // already sees the new value.
        mToken = interactionToken;
        super.onTokenChanged(interactionToken);
    }

    @Override
    public String getToken() {
        return mToken;
    }
}
