/*
 * Lets the user pick an hour and minute in a 24-hour picker, headed as either the start or the end
 * time. newInstance stores the field and the starting time in the arguments, and onCreateView
 * loads them into the picker. The OK click hands the chosen time to the TimeSetListener and closes
 * the dialog. The listener is held only in a field, so the caller must call setListener before the
 * dialog is shown.
 */
package com.soldara.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.soldara.R;

public class TimePickerDialog extends DialogFragment implements View.OnClickListener
{
	/**
	 * Not part of the saved state, so it is null after the fragment is recreated; onCreate checks
	 * for that.
	 */
	private TimeSetListener listener;
	private TextView titleView;
	private TimePicker timePicker;

	/**
	 * A selectedField of 0 picks the start heading; any other value picks the end heading.
	 */
	public static TimePickerDialog newInstance(int selectedField, int hour, int minute)
	{
		final TimePickerDialog dialog = new TimePickerDialog();
		
		final Bundle args = new Bundle();
		args.putInt("selectedField", selectedField);
		args.putInt("hour", hour);
		args.putInt("minute", minute);
		dialog.setArguments(args);

		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restored without a listener: close instead of showing
		if (savedInstanceState != null && listener == null)
		{
			dismiss();
		}
		else
		{
			setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final int selectedField = getArguments().getInt("selectedField");
		final int hour  =         getArguments().getInt("hour");
		final int minute =        getArguments().getInt("minute");
		
		final View view = inflater.inflate(R.layout.dialog_timepicker, container, false);
		titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
		timePicker = (TimePicker) view.findViewById(R.id.tp_timepicker);
		
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		
		if (selectedField == 0)
		{
			titleView.setText(R.string.dialog_timepicker_start_date_heading);
		}
		else 
		{
			titleView.setText(R.string.dialog_timepicker_end_date_heading);
		}

		view.findViewById(R.id.tv_bt_ok).setOnClickListener(this);
		
		return view;
	}
	
	public void setListener(TimeSetListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onClick(View view)
	{
		// Clearing focus first ends any edit in the picker's fields before the hour and minute are
		// read.
		timePicker.clearFocus();
		listener.onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		dismiss();
	}
}
