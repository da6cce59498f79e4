/*
 * Shows a premium upgrade offer hosted by a BaseActivity. On creation it asks the activity's
 * billing helper for details of the "sl_pro" SKU. A sale section appears only when that SKU's
 * title contains "[sale]" in any letter case. OK starts the purchase flow through the activity,
 * Cancel does nothing more, and both close the dialog. When the "nag" argument is true, each
 * button also sends a yes or no analytics event.
 */
package com.soldara.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldara.R;
import com.soldara.base.BaseActivity;
import com.soldara.billing.BillingCache;
import com.soldara.billing.BillingHelper;
import com.soldara.billing.BillingResult;
import com.soldara.billing.InventoryCallback;
import com.soldara.billing.SkuDetails;

import java.util.ArrayList;

public class PremiumDialog extends DialogFragment implements View.OnClickListener, InventoryCallback {

	private LinearLayout offerLayout;
	/**
	 * Read from the "nag" argument; when false, no analytics event is sent for either button.
	 */
	private boolean showAnalytics;
	private BillingHelper billingHelper;
	
	public static PremiumDialog newInstance(boolean showAnalytics) {
		PremiumDialog d = new PremiumDialog();
		
		Bundle args = new Bundle();
		args.putBoolean("nag", showAnalytics);
		d.setArguments(args);
		
		return d;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
		
		showAnalytics = getArguments().getBoolean("nag");
		
		// The cast requires the host to be a BaseActivity, which supplies the billing helper,
		// purchase launch and tracker.
		billingHelper = ((BaseActivity)getActivity()).getIabHelper();
		
		ArrayList<String> skusToQuery = new ArrayList<String>();
		skusToQuery.add("sl_pro");
		billingHelper.queryInventoryAsync(true, skusToQuery, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.dialog_premium, container, false);
		offerLayout = (LinearLayout)dialogView.findViewById(R.id.ll_premium_offer);
		
		dialogView.findViewById(R.id.tv_bt_cancel).setOnClickListener(this);
		dialogView.findViewById(R.id.tv_bt_ok).setOnClickListener(this);
		return dialogView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_bt_ok:
				((BaseActivity)getActivity()).launchPurchase();
				
				if (showAnalytics) {
					((BaseActivity)getActivity()).getTracker()
						.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("activity").setAction("premium_nagscreen").setLabel("premium_nagscreen_yes").build());
				}
				
				break;
				
			case R.id.tv_bt_cancel:
				if (showAnalytics) {
					((BaseActivity)getActivity()).getTracker()
						.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("activity").setAction("premium_nagscreen").setLabel("premium_nagscreen_no").build());
				}
				
				break;
		}
		
		// Reached after either button, so every tap closes the dialog.
		dismiss();
	}

	@Override
	public void onInventory(BillingResult result, BillingCache inventory) {
		// The title is lowercased before matching, so "[SALE]" also counts. The section is only
		// ever made visible, never hidden again.
		SkuDetails proSku = inventory.getSkuDetails("sl_pro");
		
		if (proSku != null && proSku.getTitle().toLowerCase().contains("[sale]")) {
			offerLayout.setVisibility(View.VISIBLE);
		}
	}
}
