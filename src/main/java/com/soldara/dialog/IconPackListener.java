package com.soldara.dialog;

/**
 * Implemented by the activity that hosts IconPackDialog to receive its results.
 */
public interface IconPackListener
{
	void onIconPackSelected(String packageName, String label);
	void onStoreLinkRequested(int resid);
}
