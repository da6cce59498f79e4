/*
 * Lets the user type a color as hex text and reports the parsed color to a ColorListener when OK
 * is tapped. The field starts with the argument color, and every edit is parsed again. Empty text,
 * or text Color.parseColor rejects, greys out OK and makes a tap do nothing. selectedColor keeps
 * the last color that parsed. A listener must be set through setColorListener before OK is tapped;
 * after a state restore with none set, the dialog closes itself.
 */
package com.soldara.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldara.R;

public class ColorHexDialog extends DialogFragment implements TextWatcher, View.OnClickListener {
	
	private EditText hexInput;
	private TextView okButton;
	/**
	 * Starts from the "selectedcolor" argument and is replaced by each successful parse; invalid
	 * text leaves the previous value in place.
	 */
	private int selectedColor;
	private ColorListener colorListener;
	/**
	 * Starts true because the starting text is eight hex digits, which parseColor always accepts.
	 */
	private boolean okEnabled = true;
	
	public static ColorHexDialog newInstance(int selectedColor) {
		ColorHexDialog d = new ColorHexDialog();
		
		Bundle args = new Bundle();
		args.putInt("selectedcolor", selectedColor);
		d.setArguments(args);
		
		return d;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The listener lives only in a field that saved state does not carry, so a recreated
		// fragment has none and dismisses instead of showing.
		if (savedInstanceState != null && colorListener == null) {
			dismiss();
		} else {
			setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		selectedColor = getArguments().getInt("selectedcolor");
		
		View dialogView = inflater.inflate(R.layout.dialog_entercolorhex, container, false);
		hexInput = (EditText)dialogView.findViewById(R.id.et_color_hex);
		okButton = (TextView)dialogView.findViewById(R.id.tv_bt_ok);
		
		// Eight uppercase digits with alpha first, zero-padded; for example 0xFF336699 becomes
		// "FF336699".
		hexInput.setText(String.format("%08X", selectedColor));
		
		dialogView.findViewById(R.id.tv_bt_ok).setOnClickListener(this);
		
		// Registered after setText, so filling in the starting text fires no change callback.
		hexInput.addTextChangedListener(this);
		
		return dialogView;
	}
	
	public void setColorListener(ColorListener listener) {
		colorListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		if (okEnabled) {
			colorListener.onColorSelected(selectedColor);
			dismiss();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = s.toString();
		
		if (text.length() == 0) {
			disableOkButton();
		} else {
			try {
				// With the '#' prefix only 6 or 8 hex digits parse: "FF0000" gives opaque red
				// 0xFFFF0000, while "FFF" or "GG0000" throw IllegalArgumentException and disable
				// OK.
				selectedColor = Color.parseColor("#" + text);
				enableOkButton();
			} catch (IllegalArgumentException e) {
				disableOkButton();
			}
		}
	}
	
	private void enableOkButton() {
		okEnabled = true;
		okButton.setTextColor(getResources().getColor(R.color.simple_button_text_mainaction));
	}
	
	private void disableOkButton() {
		okEnabled = false;
		okButton.setTextColor(getResources().getColor(R.color.simple_button_text_disabled));
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
