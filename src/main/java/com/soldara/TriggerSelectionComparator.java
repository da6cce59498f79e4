/*
 * Orders triggers so that ids found in selectedIds come first, then by name ignoring case.
 */
package com.soldara;

import com.soldara.objects.Trigger;

import java.util.Comparator;
import java.util.LinkedHashSet;

class TriggerSelectionComparator implements Comparator {
    final GridWidgetTriggerSelectActivity activity;
	final LinkedHashSet selectedIds;
	
	TriggerSelectionComparator(GridWidgetTriggerSelectActivity activity, LinkedHashSet ids) {
		this.activity = activity;
		this.selectedIds = ids;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareTriggers((Trigger) lhs, (Trigger) rhs);
	}
	
	public int compareTriggers(Trigger o1, Trigger o2) {
		boolean first = selectedIds.contains(o1.triggerId);
		boolean second = selectedIds.contains(o2.triggerId);
		
		// With id 5 selected, trigger 5 named Zeta sorts before unselected trigger 2 named alpha.
		// Two unselected triggers named alpha and Beta compare by lowercase name, so alpha comes
		// first.
		int result = first == second ? 0 : (first ? -1 : 1);

		if (result == 0) {
			result = o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
        }
		
		return result;
	};
}
