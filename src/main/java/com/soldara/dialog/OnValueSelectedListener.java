package com.soldara.dialog;

/**
 * Callback that receives a newly selected integer value.
 */
public interface OnValueSelectedListener
{
	void onValueSelected(int newValue);
}
