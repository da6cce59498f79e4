package com.soldara;

import com.soldara.objects.Trigger;

import java.util.Comparator;

// comparator class for triggers (active first, then alphabetically)
class TriggerComparator implements Comparator {
    final TriggerLoadTask task;

    TriggerComparator(TriggerLoadTask task) {
        this.task = task;
    }


    @Override
    public int compare(Object o1, Object o2) {
        return compareTriggers((Trigger)o1, (Trigger)o2);
    }

    /**
     * Active triggers sort before inactive ones, and ties break on the lower-cased name, e.g.
     * "alpha" before "Beta". Names must be non-null.
     */
    public int compareTriggers(Trigger lhs, Trigger rhs) {
        int result;
        if (lhs.active == rhs.active) {
            result = 0;
        } else {
            result = (lhs.active) ? -1 : 1;
        }

        // compare the trigger names if active flag comparison did not decide
        if (result == 0) {
            result = lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
        }

        return result;
    }
}
