package com.soldara.views.triggerpreview;

import android.view.View;

//forwards clicks on the touch catcher to the owning preview,
//which calls performClick on itself
class ClickForwarder implements View.OnClickListener {
    /**
     * Kept as a separate listener so the touch catcher holds a reference only to its preview.
     */
    final GeofencePreview owner;

    ClickForwarder(final GeofencePreview owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.performClick();
    }
}
