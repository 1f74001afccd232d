/*
 * Service that cannot be bound and only logs its creation and each start request, otherwise
 * keeping default Service behavior.
 */
package org.cocos2dx.cpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class StayBackgroundService extends Service {

    @Override
    public void onCreate() {
        Log.d("SBS", "onCreate.");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SBS", "onStartCommand.");
        return super.onStartCommand(intent, flags, startId);
    }
}
