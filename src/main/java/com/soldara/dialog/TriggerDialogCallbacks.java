/*
 * Hooks the host activity gives the trigger wizard: it receives the finished trigger with its
 * shortcuts, handles upgrade and add-app requests, and supplies icons.
 */
package com.soldara.dialog;

import com.soldara.objects.Shortcut;
import com.soldara.objects.Trigger;
import com.soldara.util.IconPackManager;

import java.util.ArrayList;

public interface TriggerDialogCallbacks {

	public void onTriggerCreated(Trigger newTrigger, ArrayList<Shortcut> newShortcuts);
	public void onUpgradeRequested();
	public void onAddAppRequested();
	public IconPackManager getIconPackManager();
}
