/*
 * Maps a numeric trigger type to the view that edits it and to the view that previews it. Both
 * methods switch on the same codes, 3, 4, 5, 7, 8 and 10, and pass params straight to the chosen
 * view; createPanel also forwards the listener and saved instance state. Any other code leaves the
 * result null, so callers must check for it.
 */
package com.soldara.util;

import android.content.Context;
import android.os.Bundle;

import com.soldara.objects.AppInfo;
import com.soldara.views.trigger.AppListPanel;
import com.soldara.views.trigger.AppPanel;
import com.soldara.views.trigger.ShortcutPanel;
import com.soldara.views.trigger.TimedTriggerConfigView;
import com.soldara.views.trigger.TriggerConfigListener;
import com.soldara.views.trigger.TriggerConfigView;
import com.soldara.views.trigger.WidgetPanel;
import com.soldara.views.trigger.WifiTriggerConfigView;
import com.soldara.views.triggerpreview.BluetoothPreview;
import com.soldara.views.triggerpreview.GeofencePreview;
import com.soldara.views.triggerpreview.IntentPreview;
import com.soldara.views.triggerpreview.NotificationPreview;
import com.soldara.views.triggerpreview.TimedPreview;
import com.soldara.views.triggerpreview.TriggerPreview;
import com.soldara.views.triggerpreview.WifiPreview;

import java.util.ArrayList;

public class PanelFactory {

	// type is the numeric trigger type; unknown types yield null
	public static TriggerConfigView createPanel(Context context, int type,
			String[] params, TriggerConfigListener listener, Bundle instanceState,
			ArrayList<AppInfo> installedApps) {
		TriggerConfigView panel = null;
		switch (type) {
		case 3:
			panel = new AppPanel(context, params, listener, instanceState);
			break;
		case 4:
			panel = new WifiTriggerConfigView(context, params, listener, instanceState);
			break;
		case 5:
			panel = new ShortcutPanel(context, params, listener, instanceState);
			break;
		case 7:
			panel = new TimedTriggerConfigView(context, params, listener, instanceState);
			break;
		case 8:
			panel = new WidgetPanel(context, params, listener, instanceState);
			break;
		case 10:
			// Only type 10 receives installedApps; no other panel is given the list.
			panel = new AppListPanel(context, params, listener, instanceState,
					installedApps);
			break;
		}
		return panel;
	}

	public static TriggerPreview createPreview(Context context, int type,
			String[] params) {
		// Previews take only context and params, with no listener or saved state to restore.
		TriggerPreview preview = null;
		switch (type) {
		case 3:
			preview = new BluetoothPreview(context, params);
			break;
		case 4:
			preview = new WifiPreview(context, params);
			break;
		case 5:
			preview = new GeofencePreview(context, params);
			break;
		case 7:
			preview = new TimedPreview(context, params);
			break;
		case 8:
			preview = new IntentPreview(context, params);
			break;
		case 10:
			preview = new NotificationPreview(context, params);
			break;
		}
		return preview;
	}
}
