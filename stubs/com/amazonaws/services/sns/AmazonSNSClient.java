/*
 * Stand-in for Amazon SNS (the SNS service and its aws-android-sdk-sns client), which can't be had
 * here. The service lives in this process: platform endpoints (one per device token), topics with
 * their subscribed endpoints, and publish, which delivers the message to each endpoint of the
 * topic the way GCM would, through the app's push layer (PnsAbstractionLayer) when its token is
 * the endpoint's. A message is the JSON of the push's data, e.g.
 * {"message": "Doors open", "context": "{\"uri\": \"...\", \"uri_type\": \"internal_link\"}"}.
 */
package com.amazonaws.services.sns;

import co.selrania.android.pnssdk.PnsAbstractionLayer;
import co.selrania.android.pnssdk.PnsMessage;

import com.amazonaws.regions.Regions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonSNSClient {

    private static final Map<String, String> sEndpointTokens = new HashMap<>();
    private static final Map<String, Set<String>> sTopics = new HashMap<>();

    private final Regions mRegion;

    public AmazonSNSClient(String identityPoolId, Regions region) {
        if (identityPoolId == null || region == null) throw new IllegalArgumentException("no credentials or region");
        mRegion = region;
    }

    /**
     * @return the endpoint's ARN; the same token always gives the same endpoint
     */
    public String createPlatformEndpoint(String platformApplicationArn, String token) {
        if (token == null) throw new IllegalArgumentException("no token");
        String arn = "arn:aws:sns:" + mRegion.getName() + ":endpoint/" + platformApplicationArn + "/" + token;
        synchronized (AmazonSNSClient.class) {
            sEndpointTokens.put(arn, token);
        }
        return arn;
    }

    public String subscribe(String topicArn, String protocol, String endpoint) {
        synchronized (AmazonSNSClient.class) {
            if (!sEndpointTokens.containsKey(endpoint)) throw new IllegalArgumentException("unknown endpoint " + endpoint);
            Set<String> endpoints = sTopics.get(topicArn);
            if (endpoints == null) sTopics.put(topicArn, endpoints = new LinkedHashSet<>());
            endpoints.add(endpoint);
        }
        return topicArn + ":" + endpoint;
    }

    /**
     * Delivers the message to every endpoint subscribed to the topic, on the calling thread.
     *
     * @return how many endpoints it reached
     */
    public static int publish(String topicArn, String message) {
        Map<String, Object> data = new Gson().fromJson(message, new TypeToken<Map<String, Object>>() {
        }.getType());
        List<String> tokens = new ArrayList<>();
        synchronized (AmazonSNSClient.class) {
            Set<String> endpoints = sTopics.get(topicArn);
            if (endpoints != null) {
                for (String endpoint : endpoints) tokens.add(sEndpointTokens.get(endpoint));
            }
        }
        int reached = 0;
        PnsAbstractionLayer device = PnsAbstractionLayer.getInstance();
        for (String token : tokens) {
            if (device != null && token.equals(device.getToken())) {
                device.onPnsMessageReceived(new PnsMessage(data));
                reached++;
            }
        }
        return reached;
    }
}
