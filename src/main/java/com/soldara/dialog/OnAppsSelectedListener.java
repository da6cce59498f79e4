/*
 * Host contract for AppSelectDialog: receives selections and add requests, supplies icon packs.
 */
package com.soldara.dialog;

import com.soldara.util.IconPackManager;

public interface OnAppsSelectedListener {
    void onAppsSelected(String[] selectedApps);

    void onAddAppRequested();

    IconPackManager getIconPackManager();
}
