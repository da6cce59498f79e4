package com.soldara.adapters;

/**
 * Receives the id of the trigger whose status badge was clicked in TriggerAdapter.
 */
public interface TriggerActionListener {
	public void onActionClick(long triggerId);
}
