/*
 * Click handler for a quick-toggle preview image in the theme editor. Each click flips the
 * activity's shared qtMode between 0 and 1 and redraws the icon for the new mode in the theme's
 * active or inactive color.
 */
package com.soldara;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.soldara.objects.QuickToggleUtils;
import com.soldara.util.LauncherUtils;
import com.soldara.util.ViewUtils;

class ThemeToggleClickListener implements View.OnClickListener {

    final NotificationThemeEditorActivity activity;
    final ImageView imageView;
    final int toggleId;

    ThemeToggleClickListener(NotificationThemeEditorActivity activity, ImageView image, int toggleId) {
        this.activity = activity;
        this.imageView = image;
        this.toggleId = toggleId;
    }

    @Override
    public void onClick(View v) {
        // Any value other than 1, including 0, becomes 1, and 1 becomes 0.
        activity.qtMode = activity.qtMode == 1 ? 0 : 1;
        imageView.setImageResource(QuickToggleUtils.getToggleIconRes(toggleId, activity.qtMode));

        // The chosen theme color is split in two: its RGB part becomes the color filter and its
        // alpha channel is applied as the view alpha.
        if (QuickToggleUtils.matchesToggleState(toggleId, activity.qtMode)) {
            imageView.setColorFilter(LauncherUtils.stripAlpha(activity.theme.quickToggleActiveColor));
            ViewUtils.setAlpha(imageView, Color.alpha(activity.theme.quickToggleActiveColor));
        } else {
            imageView.setColorFilter(LauncherUtils.stripAlpha(activity.theme.quickToggleInactiveColor));
            ViewUtils.setAlpha(imageView, Color.alpha(activity.theme.quickToggleInactiveColor));
        }
    }
}
