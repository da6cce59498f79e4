/*
 * Handles taps in the app selection grid: the tile after all quick toggles and shortcuts requests
 * a new app shortcut, and any other tile toggles selection and updates the OK button.
 */
package com.soldara.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.soldara.objects.QuickToggleUtils;

class AppItemClickListener implements AdapterView.OnItemClickListener {
    final AppSelectDialog outer;

    AppItemClickListener(AppSelectDialog outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // With 5 quick toggles and 2 shortcuts, the add tile sits at position 7.
        int addIndex = QuickToggleUtils.getQuickToggleIds().length + outer.shortcuts.size();
        if (pos == addIndex) { // add app shortcut
            outer.listener.onAddAppRequested();
            return;
        }

        int selectCount = outer.adapter.toggleSelection(v, pos);

        if (selectCount > 0) {
            outer.enableOk();
        } else {
            outer.disableOk();
        }
    }
}
