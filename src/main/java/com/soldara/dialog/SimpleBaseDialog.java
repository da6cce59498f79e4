/*
 * Variant of the shared dialog frame that takes its title as a string and uses the non-scrolling
 * layout. Subclasses supply getTitle, createContent and confirm. The confirmed flag, changed
 * through enableOk and disableOk, sets the colour of OK and decides what it does. Unlike
 * BaseDialog, OK does nothing while the flag is false, and confirm runs only when it is true,
 * right before the dialog closes.
 */
package com.soldara.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldara.R;

public abstract class SimpleBaseDialog extends DialogFragment implements View.OnClickListener
{
	private TextView titleView;
	private TextView okButton;
	private LinearLayout contentLayout;
	private int enabledColor;
	private int disabledColor;
	protected boolean confirmed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
		enabledColor = getResources().getColor(R.color.simple_button_text_mainaction);
		disabledColor = getResources().getColor(R.color.simple_button_text_disabled);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with attachToRoot false, so the fragment itself adds the returned view to the
		// dialog.
		final View view = inflater.inflate(R.layout.dialog_base_layout_no_scroll, container, false);
		titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
		okButton = (TextView) view.findViewById(R.id.tv_bt_ok);
		contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
		
		String title = getTitle();

		// A null title hides the title row.
		if (title != null)
		{
			titleView.setText(title);
		}
		else
		{
			titleView.setVisibility(View.GONE);
		}
		
		if (confirmed)
		{
			enableOk();
		}
		else 
		{
			disableOk();
		}
		
		contentLayout.addView(createContent(getActivity(), contentLayout, inflater));
		okButton.setOnClickListener(this);
		view.findViewById(R.id.tv_bt_cancel).setOnClickListener(this);

		return view;
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.tv_bt_cancel:
				dismiss();
				return;
			case R.id.tv_bt_ok:
				if (confirmed)
				{
					confirm();
					dismiss();
				}
				return;
		}
	}
	
	/**
	 * Needs the view, since okButton is set only in onCreateView. Subclasses can call this or
	 * disableOk afterwards to change whether OK closes the dialog.
	 */
	public void enableOk()
	{
		confirmed = true;
		okButton.setTextColor(enabledColor);
	}
	
	public void disableOk()
	{
		confirmed = false;
		okButton.setTextColor(disabledColor);
	}
	
	protected abstract String getTitle();
	protected abstract View createContent(Context context, LinearLayout contentLayout, LayoutInflater layoutInflater);
	protected abstract void confirm();
}
