// Stand-in for the IGAWorks SDK, which no registry serves: app and session tracking record nothing.
package com.igaworks;

import android.app.Activity;
import android.content.Context;

public class IgawCommon {
    public static void startApplication(Context context) {
    }

    public static void startSession(Activity activity) {
    }

    public static void endSession() {
    }
}
