/*
 * Operations the overlay offers to its owner: adding, updating and removing triggers, pushing
 * quick toggle states, visibility, dismissal, icon pack changes and its type code.
 */
package com.soldara.notifications;

import android.app.Notification;

import com.soldara.objects.Trigger;

public interface OverlayCallbacks {

    void addTrigger(Trigger trigger);

    void removeTrigger(long triggerId);

    void updateTrigger(Trigger trigger);

    void updateQuickToggle(long triggerId, int toggleId, int state);

    boolean canDismiss();

    void dismiss();

    void setVisible(boolean visible);

    int getOverlayType();

    void setIconPack(String packageName);

    Notification addTriggerForNotification(Trigger trigger);
}
