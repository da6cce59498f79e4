/*
 * Posted after the theme editor's first layout: shows the premium box when premium is off, and
 * while expanded is true calls toggleEditor to slide the editor into view.
 */
package com.soldara.base;

import android.view.View;

class ShowPremiumRunnable implements Runnable {
    final ThemeEditorActivity editor;

    ShowPremiumRunnable(ThemeEditorActivity editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        if (!editor.prefs.isEnabled()) {
            editor.premiumBox.setVisibility(View.VISIBLE);
        }
        if (editor.expanded) {
            editor.toggleEditor();
        }
    }
}
