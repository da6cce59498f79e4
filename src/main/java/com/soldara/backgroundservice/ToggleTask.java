package com.soldara.backgroundservice;

import android.os.AsyncTask;

public class ToggleTask extends AsyncTask<Boolean, Void, Void> {

    final BackgroundService service;

    public ToggleTask(BackgroundService backgroundService) {
        service = backgroundService;
    }

    protected Void doInBackground(Boolean... args) {
        // args[0] true turns the torch on, false turns it off. A null first element throws on
        // unboxing.
        return applyState(args);
    }

    protected Void applyState(Boolean... params) {
        if (params[0]) {
            service.turnOnTorch();
        } else {
            service.turnOffTorch();
        }
        return null;
    }


}
