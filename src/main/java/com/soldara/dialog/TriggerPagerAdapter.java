/*
 * Supplies the two pages of TriggerTypeDialog's pager. Page 0 is a single-choice list of trigger
 * types, and page 1 is a container for the selected type's configuration panel. The adapter keeps
 * no state of its own: it writes the views it builds into the dialog's package-private fields
 * typeList, configContainer and triggerView. The dialog and TriggerViewLoader then work with those
 * fields.
 */
package com.soldara.dialog;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soldara.R;
import com.soldara.adapters.TriggerTypeAdapter;
import com.soldara.objects.TriggerUtils;
import com.soldara.util.PanelFactory;

class TriggerPagerAdapter extends PagerAdapter {

	final TriggerTypeDialog dialog;

	TriggerPagerAdapter(TriggerTypeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		if (position == 0) {
			this.dialog.typeList = new ListView(this.dialog.getActivity());
			this.dialog.typeList.setOnItemClickListener(this.dialog);
			this.dialog.typeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			this.dialog.typeList.setSelector(R.drawable.selector_selectable_item);
			this.dialog.typeList.setDividerHeight(0);
			this.dialog.typeList.setDivider(null);

			TriggerTypeAdapter adapter = new TriggerTypeAdapter(this.dialog.getActivity(),
					this.dialog.getActivity().getLayoutInflater(), this.dialog.triggerTypes);
			this.dialog.typeList.setAdapter(adapter);

			// Restores the check mark after recreation by finding the saved type's index in
			// triggerTypes; with types {1, 4, 7} and saved type 4, item 1 is checked.
			if (this.dialog.selectedTriggerType != -1) {
				for (int i = 0; i < this.dialog.triggerTypes.length; i++) {
					if (this.dialog.triggerTypes[i] == this.dialog.selectedTriggerType) {
						this.dialog.typeList.setItemChecked(i, true);
					}
				}
			}
			view = this.dialog.typeList;
		} else {
			this.dialog.configContainer = new LinearLayout(this.dialog.getActivity());
			// A panel is built only for a chosen type that has configuration (canDeactivate) and
			// either needs no polling or the user is premium; otherwise page 1 stays an empty
			// container.
			if (this.dialog.selectedTriggerType != -1
					&& TriggerUtils.canDeactivate(this.dialog.selectedTriggerType)
					&& (!TriggerUtils.needsPolling(this.dialog.selectedTriggerType)
							|| (TriggerUtils.needsPolling(this.dialog.selectedTriggerType)
									&& this.dialog.isPremium))) {
				// The saved config and state are passed so a recreated panel resumes where it was.
				this.dialog.triggerView = PanelFactory.createPanel(this.dialog.getActivity(),
						this.dialog.selectedTriggerType,
						this.dialog.triggerConfig, this.dialog,
						this.dialog.triggerConfigState,
						this.dialog.installedApps);
				this.dialog.triggerView.setLayoutParams(
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				this.dialog.configContainer.addView(this.dialog.triggerView);
				// Next is re-enabled here only when a restored dialog was on page 1 and its panel
				// is valid; for page 0, onCreateView sets the button itself.
				if (this.dialog.pagerPosition == 1) {
					if (this.dialog.triggerView.isValid()) {
						this.dialog.enableNextButton();
					}
				}
			}
			view = this.dialog.configContainer;
		}
		// The page view is also the key object returned, which is why isViewFromObject compares by
		// identity.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
