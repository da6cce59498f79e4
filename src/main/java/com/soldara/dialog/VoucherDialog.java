/*
 * Asks for a voucher code in a text field prefilled from the arguments and passes it to a
 * VoucherListener when OK is pressed. The dialog watches its own field as a TextWatcher: non-empty
 * text is copied into voucher and enables OK, and an empty field disables it. OK starts disabled
 * once the view is built, so a prefilled value cannot be sent until the text changes.
 */
package com.soldara.dialog;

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

public class VoucherDialog extends DialogFragment implements TextWatcher, View.OnClickListener
{
	/**
	 * Not part of the saved state; onCreate closes a restored dialog that has no listener.
	 */
	private VoucherListener listener;
	private TextView okButton;
	private String voucher;
	/**
	 * Set true here but disabled in onCreateView. enableButton and disableButton keep this flag
	 * and the colour of OK in step.
	 */
	private boolean okEnabled = true;
	private EditText input;
	
	public static VoucherDialog newInstance(String voucher)
	{
		final VoucherDialog dialog = new VoucherDialog();
		
		final Bundle args = new Bundle();
		args.putString("voucher", voucher);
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
		voucher = getArguments().getString("voucher");
		
		final View view = inflater.inflate(R.layout.dialog_voucher, container, false);
		input = (EditText) view.findViewById(R.id.et_voucher);
		okButton = (TextView) view.findViewById(R.id.tv_bt_ok);
		
		input.setText(voucher);

		view.findViewById(R.id.tv_bt_ok).setOnClickListener(this);
		// Added after setText, so the prefilled text does not trigger onTextChanged.
		input.addTextChangedListener(this);
		
		disableButton();
		
		return view;
	}
	
	public void setListener(VoucherListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onClick(View view)
	{
		if (okEnabled)
		{
			listener.onVoucherSubmitted(voucher);
			dismiss();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		String text = s.toString();
		if (text.length() == 0)
		{
			disableButton();
		}
		else 
		{
			// voucher only takes non-empty text, and an empty field disables OK, so onClick never
			// submits an empty string.
			voucher = text;
			enableButton();
		}
	}
	
	private void enableButton()
	{
		okEnabled = true;
		okButton.setTextColor(getResources().getColor(R.color.simple_button_text_mainaction));
	}
	
	private void disableButton()
	{
		okEnabled = false;
		okButton.setTextColor(getResources().getColor(R.color.simple_button_text_disabled));
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		
	}
}
