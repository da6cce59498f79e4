/*
 * Receives the ARGB int the user confirmed in a color dialog.
 */
package com.soldara.dialog;

public interface ColorListener {

	public void onColorSelected(int color);
}
