// Stand-in for Firebase's FirebaseMessagingService: the real SDK can't be had here. A plain
// Service that nothing binds to; subclasses override onMessageReceived, which does nothing here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
