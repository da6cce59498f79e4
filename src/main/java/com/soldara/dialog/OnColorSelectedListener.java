/*
 * Callback by which ColorPickerDialog hands the host an element id and the chosen color.
 */
package com.soldara.dialog;

public interface OnColorSelectedListener {
	public void onColorSelected(int id, int color);
}
