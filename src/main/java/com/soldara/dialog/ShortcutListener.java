package com.soldara.dialog;

/**
 * Implemented by the activity that hosts ShortcutTypeDialog to receive the chosen activity.
 */
public interface ShortcutListener
{
	void onShortcutSelected(String packageName, String activityName);
}
