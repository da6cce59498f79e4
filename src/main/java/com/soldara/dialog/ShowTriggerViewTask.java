/*
 * Builds the trigger configuration panel after the delay set in onItemClick, or immediately when
 * goToNextPage runs it early. It starts with no saved config or state and fills typeContainer.
 */
package com.soldara.dialog;

import android.widget.LinearLayout;

import com.soldara.util.PanelFactory;

class ShowTriggerViewTask implements Runnable {

	final CreateTriggerDialog dialog;
	
	ShowTriggerViewTask(CreateTriggerDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		dialog.triggerView = PanelFactory.createPanel(dialog.getActivity(), dialog.selectedType, null, 
				dialog, null, dialog.installedApps);
		
		// When the factory returns null, nothing is added and triggerView stays null.
		if (dialog.triggerView != null) {
			dialog.triggerView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.MATCH_PARENT));
			
			dialog.typeContainer.addView(dialog.triggerView);
		}
	}
}
