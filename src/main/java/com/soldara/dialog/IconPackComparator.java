/*
 * Orders icon pack entries by label after lower-casing both, so "apex" sorts before "Beta". The
 * raw Comparator casts, so the list must hold only AppIconInfo.
 */
package com.soldara.dialog;

import java.util.Comparator;

class IconPackComparator implements Comparator
{
	final IconPackDialog owner;

	IconPackComparator(IconPackDialog dialog)
	{
		owner = dialog;
	}

	@Override
    public int compare(Object app1, Object app2)
    {
        return compareLabels((com.soldara.objects.AppIconInfo)app1, (com.soldara.objects.AppIconInfo)app2);
    }

    public int compareLabels(com.soldara.objects.AppIconInfo app1, com.soldara.objects.AppIconInfo app2)
    {
        return app1.label.toLowerCase().compareTo(app2.label.toLowerCase());
    }
}
