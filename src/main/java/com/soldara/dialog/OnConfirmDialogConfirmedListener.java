/*
 * Callback by which TextConfirmDialog reports confirmation, passing back the text resource id it
 * showed.
 */
package com.soldara.dialog;

public interface OnConfirmDialogConfirmedListener {

	public void onConfirmed(int textResId);
}
