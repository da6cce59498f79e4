/*
 * Asks the user to rate the app. OK opens the store page through the BaseActivity host and logs a
 * "rating_overlay_yes" event. Cancel logs a "rating_overlay_no" event, adding a suffix when the
 * stop-nagging box is checked. Both buttons close the dialog.
 */
package com.soldara.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.soldara.R;
import com.soldara.base.BaseActivity;

public class RateDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Its state is read only on Cancel and only shapes the analytics label.
	 */
	private CheckBox stopNaggingCheckBox;
	
	public static RateDialog newInstance() {
		return new RateDialog();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.dialog_rate_sl, container, false);
		stopNaggingCheckBox = (CheckBox)dialogView.findViewById(R.id.cb_stop_nagging);
		
		dialogView.findViewById(R.id.tv_bt_cancel).setOnClickListener(this);
		dialogView.findViewById(R.id.tv_bt_ok).setOnClickListener(this);
		return dialogView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_bt_ok:
				((BaseActivity)getActivity()).openPlayStore();
				((BaseActivity)getActivity()).getTracker()
					.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("activity").setAction("rating_overlay").setLabel("rating_overlay_yes").build());
				
				break;
				
			case R.id.tv_bt_cancel:
				String label = "rating_overlay_no";
				
				// A checked box turns the label into "rating_overlay_no_dontask".
				if (stopNaggingCheckBox.isChecked()) label += "_dontask";
				
				((BaseActivity)getActivity()).getTracker()
					.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("activity").setAction("rating_overlay").setLabel(label).build());
				
				break;
		}
		
		// Runs after either branch, so both buttons dismiss.
		dismiss();
	}
}
