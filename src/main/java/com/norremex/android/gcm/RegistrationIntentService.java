/*
 * Fetches a registration token for the app's sender id, stores it in AppConfig and subscribes it
 * to each topic. It records success or failure under the token-sent flag in the default shared
 * preferences. The work runs on the IntentService worker thread and always ends by broadcasting
 * the registration-finished action locally, so listeners learn the outcome by reading that flag.
 */
package com.norremex.android.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.norremex.android.AppConfig;
import com.norremex.android.R;
import com.norremex.android.util.CommonUtils;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    /**
     * Each entry is subscribed as "/topics/" + name, e.g. "/topics/global".
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String token = null;

        // The flag becomes true only after the token is stored and every topic subscription
        // succeeds; if a subscription fails, the token stays in AppConfig but the flag is set to
        // false.
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            token = instanceID.getToken(getString(R.string.gcm_SenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            CommonUtils.logDebug(TAG, "GCM Registration Token received");
            AppConfig.getInstance().setGcmPushId(token);
            saveToken(token);
            subscribeTopics(token);
            sp.edit().putBoolean(GcmKeys.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            CommonUtils.logDebug(TAG, "Failed to complete token refresh" + e);
            sp.edit().putBoolean(GcmKeys.SENT_TOKEN_TO_SERVER, false).apply();
        }

        //notifies UI
        Intent registrationComplete = new Intent(GcmKeys.REGISTRATION_COMPLETE);
        // This broadcast goes out on success and on failure alike.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * A failed subscription throws out of the loop, skipping the remaining topics.
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    private void saveToken(String token) {

    }
}
