package com.soldara.notifications;

/**
 * Quick-toggle state reads and writes, plus the dismiss action the overlay hands back.
 */
public interface OverlayHost {

    int queryState(int prefId, boolean isGlobal);

    void setState(int prefId);

    void onSlideEnd();
}
