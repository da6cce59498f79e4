package com.soldara.dialog;

/**
 * The host activity of TriggerTypeDialog implements this, since the dialog casts to it on attach.
 */
public interface OnTriggerTypeChangedListener {

	public void onTriggerSelected(int type, String[] config, String name);
	/**
	 * Notifies the activity that a premium action needs to be purchased to continue
	 */
	public void onUpgradeRequested();
}
