/*
 * Shows a hue wheel with saturation, value and opacity bars that starts at a color passed in the
 * arguments. On OK it reports the picked color to the host activity, together with the element id
 * the dialog was opened for. The host must implement OnColorSelectedListener: onAttach stores it
 * and onClick calls it. The hex link opens ColorHexDialog, whose result returns through
 * onColorSelected and moves the wheel without closing this dialog or telling the host.
 */
package com.soldara.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.soldara.R;

public class ColorPickerDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener, ColorListener {

	private OnColorSelectedListener listener;
	private ColorPicker colorPicker;
	private int initialColor, selectedElement;

	/**
	 * The dialog only carries the element id; onClick passes it back unchanged so the host knows
	 * which element the color belongs to.
	 */
	public static ColorPickerDialog newInstance(int elementId, int currentColor) {
		ColorPickerDialog dialog = new ColorPickerDialog();
		Bundle args = new Bundle();
		args.putInt("selectedelement", elementId);
		args.putInt("currentcolor", currentColor);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast happens at attach time, so a host that is not a listener fails when the
			// dialog attaches, not at the first OK tap.
			this.listener = (OnColorSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString() + " must implement OnColorSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
		// Both values come from the arguments, which are kept when the fragment is recreated, so
		// nothing extra is stored in savedInstanceState.
		this.initialColor = this.getArguments().getInt("currentcolor");
		this.selectedElement = this.getArguments().getInt("selectedelement");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_colorpicker, container, false);
		this.colorPicker = (ColorPicker) v.findViewById(R.id.picker);
		SaturationBar saturationBar = (SaturationBar) v.findViewById(R.id.saturationbar);
		ValueBar valueBar = (ValueBar) v.findViewById(R.id.valuebar);
		OpacityBar opacityBar = (OpacityBar) v.findViewById(R.id.opacitybar);

		this.colorPicker.addSaturationBar(saturationBar);
		this.colorPicker.addValueBar(valueBar);
		this.colorPicker.addOpacityBar(opacityBar);

		this.colorPicker.setOldCenterColor(this.initialColor);
		this.colorPicker.setColor(this.initialColor);

		v.findViewById(R.id.tv_bt_ok).setOnClickListener(this);
		v.findViewById(R.id.tv_bt_cancel).setOnClickListener(this);
		v.findViewById(R.id.v_enter_color_hex).setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.tv_bt_cancel:
			dismiss();
			break;
		case R.id.tv_bt_ok:
			// The color is read from the wheel at tap time, so it includes bar moves and any hex
			// entry made since the dialog opened.
			this.listener.onColorSelected(this.selectedElement, this.colorPicker.getColor());
			dismiss();
			break;
		case R.id.v_enter_color_hex:
			showHexEntryDialog();
			break;
		}

	}

	private void showHexEntryDialog() {
		// The hex dialog starts from the wheel's current color, not from initialColor.
		ColorHexDialog hexDialog = ColorHexDialog.newInstance(this.colorPicker.getColor());
		hexDialog.setColorListener(this);
		hexDialog.show(this.getFragmentManager(), "timepicker");

	}


	@Override
	public void onColorSelected(int color) {
		// Only the wheel changes here; the host hears nothing until OK is tapped.
		this.colorPicker.setColor(color);
	}

}
