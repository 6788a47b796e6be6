// Stand-in for the GCM (Play services) SDK, which no registry serves: no push arrives by itself; a message
// is delivered by calling onMessageReceived with its sender and bundle.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
