/*
 * Shows one string resource as the dialog body, with no title. On confirmation it passes that same
 * resource id to the host activity, which must implement OnConfirmDialogConfirmedListener. The id
 * is both the message shown and the value the host receives.
 */
package com.soldara.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextConfirmDialog extends SimpleBaseDialog {

	private OnConfirmDialogConfirmedListener listener;
	private int textResId;

	public static TextConfirmDialog newInstance(int textResId) {
		TextConfirmDialog dialog = new TextConfirmDialog();
		Bundle args = new Bundle();
		args.putInt("textResId", textResId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected String getTitle() {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.listener = (OnConfirmDialogConfirmedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString() + " must implement OnConfirmDialogConfirmedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the confirmed flag inherited from SimpleBaseDialog on every create, before any
		// content is built.
		this.confirmed = true;
	}

	@Override
	protected View createContent(Context context, LinearLayout content, LayoutInflater layoutInflater) {
		// The id is read here, so createContent must run before confirm reports it.
		this.textResId = this.getArguments().getInt("textResId");
		TextView textView = new TextView(context);
		// setText(int) treats the value as a string resource id, so an id that names no string
		// resource throws Resources.NotFoundException here.
		textView.setText(this.textResId);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return textView;
	}

	@Override
	protected void confirm() {
		this.listener.onConfirmed(this.textResId);
	}

}
