/*
 * AsyncTask base whose subclasses share one lazily created ApiClient, built on the first getClient
 * call.
 */
package com.soldara.service;

import android.os.AsyncTask;

public abstract class ServiceTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    static ApiClient sharedClient;

    protected ApiClient getClient() {
        if (sharedClient == null) {
            sharedClient = new ApiClient();
        }
        return sharedClient;
    }
}
