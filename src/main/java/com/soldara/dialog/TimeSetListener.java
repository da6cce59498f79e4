package com.soldara.dialog;

/**
 * Receives the hour and minute chosen in TimePickerDialog.
 */
public interface TimeSetListener
{
	void onTimeSet(int hour, int minute);
}
