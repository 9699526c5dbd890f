// Stand-in for Firebase's FirebaseMessagingService: the real SDK can't be had here. A plain
// Service that nothing binds to. A push is delivered as the push service would: the service is
// started with the message's data map as the intent's extras, and onMessageReceived gets a
// RemoteMessage made from it, off the main thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Map<String, String> data = new HashMap<>();
        if (intent != null && intent.getExtras() != null)
            for (String key : intent.getExtras().keySet())
                data.put(key, String.valueOf(intent.getExtras().get(key)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(new RemoteMessage(data));
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
