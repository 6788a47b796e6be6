// Stand-in for the Instance ID (Play services) SDK, which no registry serves: tokens never refresh by
// themselves; onTokenRefresh runs only when called.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
