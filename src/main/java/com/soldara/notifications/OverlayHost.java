/*
 * Calls the overlay makes back to its host for toggles and slide end.
 */
package com.soldara.notifications;

public interface OverlayHost {

    int queryState(int toggleId, boolean force);

    void setState(int toggleId);

    void onSlideEnd();
}
