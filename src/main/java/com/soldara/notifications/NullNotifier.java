/*
 * A do-nothing OverlayCallbacks: every trigger, toggle, icon-pack and visibility call is ignored,
 * so nothing is ever shown. It reports overlay type 2 and refuses dismissal.
 */
package com.soldara.notifications;

import android.app.Notification;

import com.soldara.objects.Trigger;

public class NullNotifier implements OverlayCallbacks {

    @Override
    public int getOverlayType() {
        // Type 2 tells it apart from TriggerNotifier (0) and SlothOverlay (1).
        return 2;
    }

    @Override
    public void addTrigger(Trigger trigger) {}

    @Override
    public Notification addTriggerForNotification(Trigger trigger) {
        // Callers asking for a trigger notification get null here, not a Notification to post.
        return null;
    }

    @Override
    public void removeTrigger(long triggerId) {}

    @Override
    public void dismiss() {}

    @Override
    public void setVisible(boolean visible) {}

    @Override
    public void setIconPack(String packageName) {}

    @Override
    public void updateTrigger(Trigger trigger) {}

    @Override
    public boolean canDismiss() {
        return false;
    }

    @Override
    public void updateQuickToggle(long triggerId, int toggleId, int state) {}
}
