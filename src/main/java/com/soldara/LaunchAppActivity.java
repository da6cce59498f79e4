/*
 * Opens without a title bar and asks to dismiss the keyguard, reads an Intent parcel from the
 * "packagename" extra into launchIntent, and posts LaunchAppRunnable after 100 ms; without that
 * extra it just finishes.
 */
package com.soldara;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class LaunchAppActivity extends Activity {
    
    Intent launchIntent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (getIntent().hasExtra("packagename")) {
            launchIntent = getIntent().getParcelableExtra("packagename");
            new Handler().postDelayed(new LaunchAppRunnable(this), 100);
        } else {
            finish();
        }
    }
}
