/*
 * Callback by which TriggerConfigDialog delivers the trigger type, its config array and its name.
 */
package com.soldara.dialog;

public interface OnTriggerConfiguredListener {

	public void onTriggerConfigured(int type, String[] config, String name);
}
