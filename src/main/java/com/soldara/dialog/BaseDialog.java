/*
 * Base for dialogs built from a shared frame with a title, a content area and OK and cancel
 * buttons; subclasses supply the title resource, the body view and the confirm action. onCreate
 * sets the style and button colours, onCreateView builds the frame and asks createContent for the
 * body, onStart sizes the window and onClick handles the two buttons. The confirmed flag decides
 * both the colour of OK and whether OK closes the dialog.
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
import com.soldara.util.LauncherUtils;

public abstract class BaseDialog extends DialogFragment implements View.OnClickListener
{
	private TextView titleView;
	protected TextView okButton;
	protected TextView cancelButton;
	private LinearLayout contentLayout;
	private int enabledColor;
	private int disabledColor;
	/**
	 * Read when the view is built and on each OK click. Subclasses may set it in onCreate, before
	 * any view exists.
	 */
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
    public void onStart() 
	{
		super.onStart();
		// Limit the dialog to the configured maximum size and the screen below the status bar
		if (getDialog() != null)
		{
			int statusBarHeight = LauncherUtils.getStatusBarHeight(getResources());
			int maxWidth  = (int) getResources().getDimension(R.dimen.dialog_max_width);
			int maxHeight = (int) getResources().getDimension(R.dimen.dialog_max_height);
			// Each side is capped at its limit. For example, a 1080 by 1920 pixel screen with a 75
			// pixel status bar and a 600 by 800 limit gives a 600 by 800 window. A smaller screen
			// keeps its own width and its height minus the status bar.
			int width = getResources().getDisplayMetrics().widthPixels;
			width = width > maxWidth ? maxWidth : width;
			int height = (getResources().getDisplayMetrics().heightPixels - statusBarHeight);
			height = height > maxHeight ? maxHeight : height;
			getDialog().getWindow().setLayout(width, height);
		} 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.dialog_base_layout, container);
		titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
		okButton = (TextView) view.findViewById(R.id.tv_bt_ok);
		cancelButton = (TextView) view.findViewById(R.id.tv_bt_cancel);
		contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
		
		int titleResId = getTitleResId();
		
		// A value of -1 from getTitleResId means no title, and the title row is hidden.
		if (titleResId != -1)
		{
			titleView.setText(titleResId);
		}
		else
		{
			titleView.setVisibility(View.GONE);
		}
		
		// enableOk and disableOk use okButton, so this runs after the lookups above.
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
		cancelButton.setOnClickListener(this);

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
				// onConfirm runs on every OK click and is given the current flag. The dialog
				// closes only when the flag is true; otherwise it stays open.
				onConfirm(confirmed);
				if (confirmed)
				{
					dismiss();
				}
				return;
		}
	}
	
	/**
	 * Needs the view, since okButton is set only in onCreateView. Subclasses can call this or
	 * disableOk later to change whether OK closes the dialog.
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
	
	protected abstract int getTitleResId();
	protected abstract View createContent(Context context, LinearLayout contentLayout, LayoutInflater layoutInflater);
	protected abstract void onConfirm(boolean wasConfirmed);
}
