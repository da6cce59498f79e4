/*
 * Handles taps in the app grid of the trigger wizard, either asking the host to add a new entry or
 * toggling an item and setting Next to match.
 */
package com.soldara.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.soldara.objects.QuickToggleUtils;

class GridItemClickListener implements AdapterView.OnItemClickListener {

	final CreateTriggerDialog dialog;
	
	GridItemClickListener(CreateTriggerDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item after the quick toggles and shortcuts requests adding a new entry
		if (position == QuickToggleUtils.getQuickToggleIds().length + dialog.selectedShortcuts.size())
			dialog.listener.onAddAppRequested();
		else {
			// toggleSelection returns how many items are now selected, and Next is enabled only
			// while that count is above zero.
			int selectedCount = dialog.appGridAdapter.toggleSelection(view, position);
			
			if (selectedCount > 0) dialog.enableNext();
			else dialog.disableNext();
		}
	}
}
