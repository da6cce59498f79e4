/*
 * Shows the about screen in the BaseDialog frame with only an OK button, links to the configured
 * web pages, a feedback mail and a check box for the analytics opt-out. newInstance stores the
 * premium flag in the arguments, and onCreate reads it back and marks the dialog confirmed.
 * createContent sends every link and the opt-out row to onClick. Check box changes go straight to
 * the analytics singleton through onCheckedChanged.
 */
package com.soldara.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.soldara.R;

public class AboutDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener
{
	private boolean premium;
	private CheckBox optOutBox;
	private com.google.android.gms.analytics.GoogleAnalytics analytics;
	
	/**
	 * The premium flag travels in the fragment arguments under key "p", so it is still there when
	 * the fragment is recreated.
	 */
	public static AboutDialog newInstance(boolean premium)
	{
		final AboutDialog dialog = new AboutDialog();
		final Bundle args = new Bundle();
		args.putBoolean("p", premium);
		dialog.setArguments(args);
		return dialog;
	}
	@Override
	protected int getTitleResId()
	{
		return R.string.dialog_about_title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		premium = getArguments().getBoolean("p");
		// Set before BaseDialog.onCreateView runs, so OK is drawn enabled and a click on it closes
		// the dialog.
		confirmed = true;
	}
	
	@Override
	protected View createContent(Context context, LinearLayout layout, LayoutInflater layoutInflater)
	{
		cancelButton.setVisibility(View.GONE);
		final View view = layoutInflater.inflate(R.layout.dialog_about, layout, false);
		
		optOutBox = (CheckBox) view.findViewById(R.id.cb_analytics_opt_out);
		analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
		// The box starts from the opt-out value already stored in the analytics instance. Its
		// listener is attached only further down, so this setChecked does not write the value
		// back.
		optOutBox.setChecked(analytics.getAppOptOut());
		// Not focusable, so the surrounding row keeps the focus; tapping that row toggles the box
		// in onClick.
		optOutBox.setFocusable(false);
		
		view.findViewById(R.id.tv_visit_website).setOnClickListener(this);
		view.findViewById(R.id.ll_opt_out).setOnClickListener(this);
		view.findViewById(R.id.iv_visit_fb).setOnClickListener(this);
		view.findViewById(R.id.iv_visit_gplus).setOnClickListener(this);
		view.findViewById(R.id.iv_mail).setOnClickListener(this);
		optOutBox.setOnCheckedChangeListener(this);
		
		return view;
	}

	@Override
	protected void onConfirm(boolean confirmed)
	{
		
	}

	@Override
	public void onClick(View view)
	{
		// BaseDialog handles OK and cancel first; ids it does not know fall through to the cases
		// below.
		super.onClick(view);
		switch (view.getId())
		{
			case R.id.tv_visit_website: 
				openUrl(R.string.config_website_url);
				return;
			case R.id.iv_visit_gplus:
				openUrl(R.string.config_gplus_url);
				return;
			case R.id.iv_visit_fb:
				openUrl(R.string.config_fb_url);
				return;
			case R.id.iv_mail:
				sendFeedbackEmail();
				return;
			case R.id.ll_opt_out:
				// Toggling the box fires onCheckedChanged, so a click on the row also updates the
				// analytics opt-out.
				optOutBox.setChecked(!optOutBox.isChecked());
				return;
		}
	}
	
	private void sendFeedbackEmail()
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.config_contact_email), null));
		intent.putExtra(Intent.EXTRA_SUBJECT, premium ? getString(R.string.email_subject_premium) : getString(R.string.email_subject));
		startActivity(Intent.createChooser(intent, null));
	}
	
	private void openUrl(int resid)
	{
		Intent webIntent = new Intent(Intent.ACTION_VIEW);
		webIntent.setData(Uri.parse(getString(resid)));
		startActivity(webIntent);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean checked)
	{
		analytics.setAppOptOut(checked);
	}
}
