package co.selrania.android.sns;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.pnssdk.PnsAbstractionLayer;
import co.selrania.android.pnssdk.gcm.GcmAbstractionLayer;

import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.google.android.gms.iid.InstanceID;

/**
 * Push through Amazon SNS: the device's GCM token becomes an endpoint of the SNS platform
 * application, and subscribe() puts that endpoint on a topic, so that what is published to the
 * topic reaches this app's listeners.
 */
public class AmazonSnsManager extends GcmAbstractionLayer {

    private static final String TAG = "AmazonSnsManager";

    private Context mContext;
    private String mAppId;
    private String mSenderId;
    private AmazonSNSClient mClient;
    @Nullable
    private String mPlatformEndpointArn;

    private AmazonSnsManager(Builder builder) {
        super(builder.mContext);
        configure(builder);
    }

    private void configure(Builder builder) {
        mContext = builder.mContext.getApplicationContext();
        mAppId = builder.mAppId;
        mSenderId = builder.mSenderId;
        mClient = new AmazonSNSClient(builder.mIdentityPoolId, builder.mRegion);
    }

    @Override
    public String getSenderId() {
        return mSenderId;
    }

    /**
     * Registers this device's token as an endpoint of the platform application and subscribes
     * it to the topic. It blocks on the network, so call it off the main thread; a failure is
     * logged and leaves the endpoint unset.
     */
    public void subscribe(@NonNull String topic) {
        try {
            String token = getToken();
            if (token == null) {
                token = InstanceID.getInstance(mContext).getToken(mSenderId, "GCM", null);
                onTokenChanged(token);
            }
            mPlatformEndpointArn = mClient.createPlatformEndpoint(mAppId, token);
            mClient.subscribe(topic, "application", mPlatformEndpointArn);
        } catch (Exception e) {
            loge(TAG, "subscribe to " + topic + " failed: " + e);
        }
    }

    @Nullable
    public String getPlatformEndpointArn() {
        return mPlatformEndpointArn;
    }

    public static class Builder {
        private Context mContext;
        private String mAppId;
        private String mIdentityPoolId;
        private String mSenderId;
        private Regions mRegion;

        public Builder withContext(@NonNull Context context) {
            mContext = context;
            return this;
        }

        public Builder forAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder forIdentityPoolId(String identityPoolId) {
            mIdentityPoolId = identityPoolId;
            return this;
        }

        public Builder forSenderId(String senderId) {
            mSenderId = senderId;
            return this;
        }

        public Builder forRegion(Regions region) {
            mRegion = region;
            return this;
        }

        /**
         * The process's manager: only one push layer may exist, so a second build hands back the
         * first, set up anew.
         */
        @NonNull
        public AmazonSnsManager build() {
            PnsAbstractionLayer existing = PnsAbstractionLayer.getInstance();
            if (existing instanceof AmazonSnsManager) {
                ((AmazonSnsManager) existing).configure(this);
                return (AmazonSnsManager) existing;
            }
            return new AmazonSnsManager(this);
        }
    }
}
