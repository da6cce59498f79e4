/*
 * Builds the trigger wizard's three fixed pages and stores each page's root view in the dialog's
 * fields, so the dialog can later swap the content. Page 0 is a single-choice list of trigger
 * types, rechecking any restored selection. Page 1 holds the app grid when no type is chosen or
 * the type is two-step; for three-step types it holds the configuration panel rebuilt from the
 * saved config and state. Page 2 holds the grid only for three-step types. Each page is its own
 * view object, so isViewFromObject compares identity.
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

class WizardPagerAdapter extends PagerAdapter {
	
	final CreateTriggerDialog dialog;
	
	WizardPagerAdapter(CreateTriggerDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewGroup layout;
		
		if (position == 0) {
			dialog.typeList = new ListView(dialog.getActivity());
			dialog.typeList.setOnItemClickListener(dialog);
			dialog.typeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			dialog.typeList.setSelector(R.drawable.selector_selectable_item);
			dialog.typeList.setDividerHeight(0);
			dialog.typeList.setDivider(null);
			
			TriggerTypeAdapter adapter = new TriggerTypeAdapter(dialog.getActivity(), 
					dialog.getActivity().getLayoutInflater(), dialog.triggerTypes);
			
			dialog.typeList.setAdapter(adapter);
			
			// After recreation the list is built fresh, so the restored type is checked again by
			// matching it against triggerTypes.
			if (dialog.selectedType != -1) {
				for (int i = 0; i < dialog.triggerTypes.length; i++) {
					if (dialog.triggerTypes[i] == dialog.selectedType) {
						dialog.typeList.setItemChecked(i, true);
					}
				}
			}
			
			layout = dialog.typeList;
		} else if (position == 1) {
			dialog.typeContainer = new LinearLayout(dialog.getActivity());
			
			// With no type chosen yet, page 1 starts out showing the grid, as for a two-step type.
			if (dialog.selectedType == -1 || !TriggerUtils.canDeactivate(dialog.selectedType)) {
				dialog.typeContainer.addView(dialog.appGrid);
			} else if (TriggerUtils.canDeactivate(dialog.selectedType) 
					&& (!TriggerUtils.needsPolling(dialog.selectedType)
						|| (TriggerUtils.needsPolling(dialog.selectedType) && dialog.hasPremium))) {
				
				dialog.triggerView = PanelFactory.createPanel(
					dialog.getActivity(), 
					dialog.selectedType, 
					dialog.triggerConfig, 
					dialog, 
					dialog.triggerConfigState,
					dialog.installedApps
				);
				
				dialog.triggerView.setLayoutParams(
					new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT
					)
				);
				
				dialog.typeContainer.addView(dialog.triggerView);
				
				// A restore can land directly on page 1; this is where a valid panel there gets
				// Next enabled.
				if (dialog.pager.getCurrentItem() == 1 && dialog.triggerView.isValid()) {
					dialog.enableNext();
				}
			}
			
			layout = dialog.typeContainer;
		} else {
			dialog.appsContainer = new LinearLayout(dialog.getActivity());
			
			// For two-step types, or with no type chosen, page 2 stays empty because the grid is
			// on page 1.
			if (dialog.selectedType != -1 && TriggerUtils.canDeactivate(dialog.selectedType)) {
				dialog.appsContainer.addView(dialog.appGrid);
			}
			
			layout = dialog.appsContainer;
		}
		
		container.addView(layout);
		
		return layout;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View)view);
	}
}
