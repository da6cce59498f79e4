/*
 * Binder that gives a bound client the same BackgroundService instance it was built with, through
 * getService.
 */
package com.soldara.backgroundservice;

import android.os.Binder;

public class BackgroundServiceBinder extends Binder {

    final BackgroundService service;

    public BackgroundServiceBinder(BackgroundService backgroundService) {
        service = backgroundService;
    }

    public BackgroundService getService() {
        return service;
    }

}
