/*
 * Callbacks a drawer view uses to report taps and read quick-toggle states.
 */
package com.soldara.views;

public interface DrawerListener {
	void onShortcutClick(long triggerId, long shortcutId);
	void onQuickToggle(int toggleId);
	void onItemLaunched();

	int getQuickToggleState(int toggleId, boolean force);
	
	void onDismissClicked();
}
