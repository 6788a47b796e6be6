// Stand-in for the Instance ID (Play services) SDK, which no registry serves: a token is made here from
// the sender id, the scope and the app's package, instead of being issued by Google's servers.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final String packageName;

    private InstanceID(Context context) {
        packageName = context.getPackageName();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) throw new IOException("INVALID_SENDER");
        String seed = packageName + ":" + scope + ":" + authorizedEntity;
        return authorizedEntity + ":" + UUID.nameUUIDFromBytes(seed.getBytes("UTF-8"));
    }
}
