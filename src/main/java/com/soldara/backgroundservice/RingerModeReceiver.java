/*
 * Passes each ringer mode broadcast to BackgroundService as state code 3, with AudioManager's mode
 * value unchanged (silent 0, vibrate 1, normal 2). Unlike the wifi and Bluetooth receivers, it
 * forwards every value.
 */
package com.soldara.backgroundservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

public class RingerModeReceiver extends BroadcastReceiver {

    final BackgroundService service;

    public RingerModeReceiver(BackgroundService backgroundService) {
        service = backgroundService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        int mode = bundle.getInt(AudioManager.EXTRA_RINGER_MODE);
        // 3: ringer mode
        service.notifyStateChanged(3, mode);
    }

}
