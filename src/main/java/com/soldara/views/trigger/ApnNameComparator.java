/*
 * Orders WifiApn entries by SSID with case ignored: compare casts both arguments to WifiApn and
 * hands them to compareByName, which lowercases both names first, so "home" sorts before "Office".
 */
package com.soldara.views.trigger;

import com.soldara.objects.WifiApn;

import java.util.Comparator;

class ApnNameComparator implements Comparator {

    final WifiTriggerConfigView configView;

    ApnNameComparator(WifiTriggerConfigView configView) {
        this.configView = configView;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByName((WifiApn) a, (WifiApn) b);
    }

    public int compareByName(WifiApn a, WifiApn b) {
        return a.ssid.toLowerCase().compareTo(b.ssid.toLowerCase());
    }
}
