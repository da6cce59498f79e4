/*
 * Receives the id of a trigger tile tapped in WidgetTriggerAdapter.
 */
package com.soldara.adapters;

public interface WidgetTriggerListener {
	public void onActionClick(long triggerId);
}
