package com.norroren.tvsbuddy.applaunch;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

/**
 * Keeps one HardwareTriggerReceiver registered for the screen, power and phone events while it
 * runs; screen on/off can only be received by a receiver registered at run time.
 */
public class HardwareTriggerService extends Service {

    private HardwareTriggerReceiver receiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            receiver = new HardwareTriggerReceiver();
            registerReceiver(receiver, filter);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
