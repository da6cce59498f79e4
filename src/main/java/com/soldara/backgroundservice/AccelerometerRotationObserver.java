/*
 * Watches the system auto-rotate setting and reports it to BackgroundService as state code 5,
 * reducing the stored integer to 1 when rotation is on and 0 when it is off. Change callbacks run
 * on the handler passed to the constructor.
 */
package com.soldara.backgroundservice;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

class AccelerometerRotationObserver extends ContentObserver {

    final BackgroundService service;

    AccelerometerRotationObserver(BackgroundService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        ContentResolver cr = service.getApplicationContext().getContentResolver();
        // When the setting is absent, getInt returns the default 0, so an unset value is reported
        // as rotation off.
        int autoRotate = Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
        int state = autoRotate != 0 ? 1 : 0;
        // 5: auto-rotation setting
        service.notifyStateChanged(5, state);
    }
}
