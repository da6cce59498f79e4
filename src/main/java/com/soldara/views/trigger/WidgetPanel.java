/*
 * Edits an intent trigger's single tag and keeps the host told whether it can be saved. The
 * constructor shows the two action strings that another app sends and fills the tag from saved
 * view state, or else from the stored config. It then watches the field so every edit rechecks
 * that the trimmed tag is not blank. Both the stored config and the trigger name are that trimmed
 * tag.
 */
package com.soldara.views.trigger;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.soldara.R;

/**
 * Sets the tag another app sends to activate or deactivate the trigger (trigger type 8). Shows the
 * two intent actions; the tag goes in the extra "t". The trigger config is {tag}.
 */
public class WidgetPanel extends TriggerConfigView implements TextWatcher {

    // ##### CONTROLS #####
    private final EditText tagInput;

    public WidgetPanel(Context context, String[] triggerConfig,
            TriggerConfigListener listener, Bundle instanceState) {
        super(context, triggerConfig, listener);
        inflater.inflate(R.layout.triggerconfig_intent, this);

        tagInput = (EditText) findViewById(R.id.et_intent_tag);
        ((TextView) findViewById(R.id.tv_activate_action)).setText(
                R.string.config_intent_trigger_action_activate);
        ((TextView) findViewById(R.id.tv_deactivate_action)).setText(
                R.string.config_intent_trigger_action_deactivate);

        // Saved input takes precedence over the saved config.
        if (instanceState != null) {
            // Restores the raw text kept by getInstanceState, spaces included.
            tagInput.setText(instanceState.getString("tag"));
        } else if (triggerConfig != null && triggerConfig.length > 0) {
            tagInput.setText(triggerConfig[0]);
        }
        // The watcher is attached after the field is filled, so the setText above does not report
        // anything; the next call reports the starting validity once.
        tagInput.addTextChangedListener(this);
        updateSaveState();
    }

    @Override
    public Bundle getInstanceState() {
        Bundle instanceState = new Bundle();
        // The text is kept untrimmed, so the exact input returns after recreation.
        instanceState.putString("tag", tagInput.getText().toString());
        return instanceState;
    }

    private String getEnteredTag() {
        // For example, " kitchen " becomes "kitchen", and all-space input becomes empty.
        return tagInput.getText().toString().trim();
    }

    private void updateSaveState() {
        // Any non-blank tag can be saved.
        setSaveEnabled(getEnteredTag().length() > 0);
    }

    @Override
    public String[] getTriggerConfig() {
        // null means no tag has been entered.
        if (getEnteredTag().length() == 0) {
            return null;
        }
        // The field is read a second time here, but the text is the same as the one just checked.
        return new String[] {
                getEnteredTag()
        };
    }

    @Override
    public String getTriggerName() {
        // Returns an empty string when no tag is entered; unlike the geofence panel, there is no
        // fallback to a default name.
        return getEnteredTag();
    }

    @Override
    public int getHelpText() {
        return R.string.help_enter_intent_tag;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSaveState();
    }
}
