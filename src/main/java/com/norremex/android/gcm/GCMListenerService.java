/*
 * Receives push messages. When the user's push settings allow, it acknowledges each message to the
 * push server and posts a system notification that opens PendingActivity with the message's
 * landing type and target. onMessageReceived checks the general push setting, and showNotification
 * then applies the per-kind setting. It also sends the acknowledgement through sendPushAnswer,
 * records analytics events for some landing types, and builds the notification.
 */
package com.norremex.android.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.AppConfig;
import com.norremex.android.PendingActivity;
import com.norremex.android.R;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.util.CommonUtils;
import com.google.android.gms.gcm.GcmListenerService;

public class GCMListenerService extends GcmListenerService {
    private final String TAG = "GCMListenerService";

    private SharedPreferences prefs;

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        if (bundle != null) {
            CommonUtils.logDebug(TAG, "bundle : " + bundle.toString());
        }

        String data = bundle.getString("title");
        String rMessage = bundle.getString("message");

        //Push 상태여부(use ,不 use)
        boolean pushEnableYn = AppConfig.getInstance().isPushOn();
        CommonUtils.logDebug(TAG, "From: " + from);
        CommonUtils.logDebug(TAG, "Title: " + data);
        CommonUtils.logDebug(TAG, "Message: " + rMessage);

        // Message 가 Topic 을 통해 전달되어졌는지 판단
        if (from.startsWith("/topics/")) {
            // e.g. message is received from a topic
        }

        // Every message needs the general push setting to be on; showNotification then adds the
        // marketing check.
        if (pushEnableYn == true) {
            //Notification 으로 보여지는 부분을 처리함
            showNotification(data, rMessage, bundle);
        }
    }

    /**
     * Responses to the acknowledgement are passed straight to the base handler's behavior.
     */
    private HttpResponseHandler listener = new HttpResponseHandler() {
        @Override
        public void onSuccess(String rPage) {
            super.onSuccess(rPage);
        }

        @Override
        public void onError(String xPage) {
            super.onError(xPage);
        }
    };

    private void showNotification(String data, String rMessage, Bundle bundle) {
        // Because the caller already required general push on, a marketing push is shown only when
        // both settings are on, and any other push only when general push is on.
        boolean isMarketingPush = "Y".equals(bundle.getString("isMarketing"));

        if ((isMarketingPush && AppConfig.getInstance().isMarketingPushOn() == true) || (!isMarketingPush && AppConfig.getInstance().isPushOn() == true)) {
            //Notification 정상적으로 받았음을 전달. push id, pushtype 전달해주는 함수 호출됨.
            sendPushAnswer(bundle.getString("pushIdx"), bundle.getString("pushType"));

            // The extras carry the landing type and target to PendingActivity;
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
            Intent intent = new Intent(this, PendingActivity.class);
            intent.putExtra("landingType", bundle.getString("landingType"));
            intent.putExtra("landingTarget", bundle.getString("landingTarget"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras with this message's, and FLAG_ONE_SHOT lets it be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            CommonUtils.logDebug(TAG, "test1234 : landingType ->" + bundle.getString("landingType") + " landingTarget ->" + bundle.getString("landingTarget"));

            // landingType 에 따라 GA 이벤트 전송
            if ("1".equals(bundle.getString("landingType")) || "2".equals(bundle.getString("landingType")) || "3".equals(bundle.getString("landingType"))) {
                // Landing types 1, 2 and 3 log a play event; type 29 logs an event-page view only
                // when its target contains the events address.
                AnalyticsTracker.getInstance().sendEvent(getApplication(), "push", "play", "push_play");
            } else if ("29".equals(bundle.getString("landingType"))) {
                if (bundle.getString("landingTarget").contains("https://www.events.example")) {
                    AnalyticsTracker.getInstance().sendEvent(getApplication(), "push", "page_view", "push_event_view");
                }
            }

            // Type 3 also logs a comment view, so it sends two events in all.
            if ("3".equals(bundle.getString("landingType"))) {
                AnalyticsTracker.getInstance().sendEvent(getApplication(), "push", "page_view", "push_comment");
            }

            // The notification plays the device's default notification sound.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.icon_white : R.drawable.icon)
                    .setContentTitle((CharSequence) data)
                    .setContentText((CharSequence) rMessage)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 2321 makes each new push replace the previous notification instead of
            // adding another.
            notificationManager.notify(2321, notificationBuilder.build());
        }
    }

    /**
     * Posts the push id, the push type and the stored registration token to the acknowledgement
     * endpoint, and the response goes to listener.
     */
    private void sendPushAnswer(String pushId, String pushType) {
        HttpRequest request = new HttpRequest(getApplication());
        request.addParam("pushIdx", pushId);
        request.addParam("pushType", pushType);
        request.addParam("tokenId", AppConfig.getInstance().getGcmPushId());
        CommonUtils.logDebug(TAG, "pushIdx : " + pushId + ", pushType : " + pushType);
        request.start("https://api.pushservice.example/api/v1/push/answer", HttpRequest.RequestMethod.SEND_POST, listener);
    }
}
