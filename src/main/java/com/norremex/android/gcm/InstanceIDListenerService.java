/*
 * When the registration token is refreshed, starts RegistrationIntentService so that a new token
 * is fetched, stored and subscribed to the topics again.
 */
package com.norremex.android.gcm;

import android.content.Intent;

import com.norremex.android.util.CommonUtils;

public class InstanceIDListenerService extends com.google.android.gms.iid.InstanceIDListenerService {
    private final String TAG = "InstanceIDLS";

    @Override
    public void onTokenRefresh() {
        CommonUtils.logDebug(TAG, "onTokenRefresh()");
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

}
