/*
 * A Runnable that TriggerTypeDialog posts after a type is picked. It builds a fresh configuration
 * panel for the selected type, with no prior config or state, and adds it to the dialog's config
 * container. The dialog also runs it directly when Next is tapped before the delay ends.
 */
package com.soldara.dialog;

import android.widget.LinearLayout;

import com.soldara.util.PanelFactory;

class TriggerViewLoader implements Runnable {

	final TriggerTypeDialog dialog;

	TriggerViewLoader(TriggerTypeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		this.dialog.triggerView = PanelFactory.createPanel(
				this.dialog.getActivity(),
				this.dialog.selectedTriggerType, null,
				this.dialog, null,
				this.dialog.installedApps);
		// If the factory returns no panel, nothing is added and triggerView stays null.
		if (this.dialog.triggerView != null) {
			this.dialog.triggerView.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
			this.dialog.configContainer.addView(this.dialog.triggerView);
		}

	}

}
