/*
 * Carries no arguments, so the listener must fetch the new order itself.
 */
package com.soldara.views;

/**
 * Told by AppSortListView when a drag gesture ends, so the host can take over the new order.
 */
public interface SortChangeListener {
	void onSortChanged();
}
