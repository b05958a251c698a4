/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging
 * SDK), which the Maven registry does not serve. This is not the vendor's code: it has only the
 * members this app's services override or call, written from the app's callers. Nothing arrives
 * from a server. A test can call onMessageReceived or onNewToken directly; a start harness can
 * start the service with an intent whose action is ACTION_DELIVER_FOR_TEST, and every String
 * extra of that intent becomes one data entry of a RemoteMessage handed to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {

    private static final String TAG = "FirebaseMessaging";

    /** Start action that delivers the intent's String extras as a data message (stand-in only). */
    public static final String ACTION_DELIVER_FOR_TEST =
        "com.google.firebase.messaging.DELIVER_FOR_TEST";

    public FirebaseMessagingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /** Called with a new push token. The stand-in never calls it by itself. */
    public void onNewToken(String token) {
    }

    /** Called for each message delivered to this service. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Not bindable. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Delivers ACTION_DELIVER_FOR_TEST intents on the main thread, then stops for that start id.
     * Other intents are ignored.
     */
    @Override
    @SuppressWarnings("deprecation") // Bundle.get: the extras' types are not known in advance
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_DELIVER_FOR_TEST.equals(intent.getAction())) {
            Map<String, String> data = new LinkedHashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof String) {
                        data.put(key, (String) value);
                    }
                }
            }
            RemoteMessage message = new RemoteMessage(data);
            Log.i(TAG, "deliver " + message);
            onMessageReceived(message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
