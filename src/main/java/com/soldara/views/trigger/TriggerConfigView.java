/*
 * Shared base of the trigger config panels. It holds the inflater subclasses inflate into, the
 * config they start from and the host's listener. Subclasses call setSaveEnabled with each
 * validity result, and the override records it for isValid and forwards it to the listener on
 * every call, not only when it changes. The host reads the outcome through getTriggerConfig,
 * getTriggerName and getHelpText, and passes getInstanceState back to a new panel's constructor.
 */
package com.soldara.views.trigger;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * Base for the trigger config panels. Subclasses inflate their own layout into this view, read the
 * current config from `triggerConfig` and report validity through setSaveEnabled.
 */
public abstract class TriggerConfigView extends LinearLayout {

    protected final LayoutInflater inflater;
    protected String[] triggerConfig;
    private final TriggerConfigListener listener;
    private boolean valid = false;

    public TriggerConfigView(Context context, String[] triggerConfig, TriggerConfigListener listener) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.triggerConfig = triggerConfig;
        this.listener = listener;
    }

    /**
     * Overrides View.setSaveEnabled, so the panels' calls reach it: keeps the flag and tells the
     * listener whether the config can be saved.
     */
    @Override
    public void setSaveEnabled(boolean enabled) {
        // This also sets View's own saved-state flag, so while the config is invalid the framework
        // skips saving this view's state.
        super.setSaveEnabled(enabled);
        valid = enabled;
        // The listener must be non-null, and it is called even from subclass constructors, so the
        // host has to be ready to receive the call before the panel is built.
        listener.onConfigValidChanged(enabled);
    }

    /**
     * The last value passed to setSaveEnabled; false until the panel reports a valid config.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * The config to store with the trigger, or null while nothing valid is chosen.
     */
    public abstract String[] getTriggerConfig();

    /**
     * A name for the trigger derived from the config.
     */
    public abstract String getTriggerName();

    /**
     * A string id explaining what is still missing, or -1 for none.
     */
    public abstract int getHelpText();

    /**
     * State the hosting dialog keeps across recreation and hands back to the constructor. None by
     * default.
     */
    public Bundle getInstanceState() {
        return null;
    }

    /**
     * Called from the dialogs' onResume. Does nothing by default.
     */
    public void refresh() {
        // not needed per default
    }

    /**
     * Called when the hosting view is destroyed. Does nothing by default.
     */
    public void release() {
        // not needed per default
    }
}
