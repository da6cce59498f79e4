package com.soldara.dialog;

import java.util.Comparator;

/**
 * Orders shortcut entries by label after lower-casing both, so "clock" sorts before "Dialer". The
 * raw Comparator casts, so the list must hold only ShortcutIconInfo.
 */
class ShortcutComparator implements Comparator
{
	final ShortcutTypeDialog owner;

	ShortcutComparator(ShortcutTypeDialog dialog)
	{
		owner = dialog;
	}

	@Override
    public int compare(Object app1, Object app2)
    {
        return compareLabels((com.soldara.objects.ShortcutIconInfo)app1, (com.soldara.objects.ShortcutIconInfo)app2);
    }

    public int compareLabels(com.soldara.objects.ShortcutIconInfo app1, com.soldara.objects.ShortcutIconInfo app2)
    {
        return app1.label.toLowerCase().compareTo(app2.label.toLowerCase());
    }
}
