/*
 * Callback through which a config panel reports each validity result to its host.
 */
package com.soldara.views.trigger;

/**
 * The dialogs hosting a TriggerConfigView implement this. It is told whenever the panel's config
 * becomes valid or invalid.
 */
public interface TriggerConfigListener {

    public void onConfigValidChanged(boolean isValid);
}
