/*
 * Edits a geofence trigger's place through four text fields and keeps the hosting dialog told
 * whether the entry can be saved. The constructor fills the fields from saved view state, else
 * from the stored config, else from the host activity's last known location. It then registers
 * itself as the watcher of all four fields, so every edit reruns the range check and reports the
 * result through setSaveEnabled. getTriggerConfig and getTriggerName read the fields afresh each
 * time they are called, so nothing is cached between edits.
 */
package com.soldara.views.trigger;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.soldara.R;
import com.soldara.base.BaseActivity;
import com.soldara.objects.TriggerUtils;

/**
 * Sets the place of a geofence trigger (trigger type 5): latitude, longitude, radius in metres and
 * a label. The trigger config is {lat, lng, radius, label}.
 */
public class ShortcutPanel extends TriggerConfigView implements TextWatcher {

    // ##### CONTROLS #####
    private final EditText latitudeInput;
    private final EditText longitudeInput;
    private final EditText radiusInput;
    private final EditText labelInput;

    public ShortcutPanel(Context context, String[] triggerConfig,
            TriggerConfigListener listener, Bundle instanceState) {
        super(context, triggerConfig, listener);
        // The layout must be inflated into this view before the findViewById calls below, or they
        // would return null.
        inflater.inflate(R.layout.triggerconfig_geofence, this);

        latitudeInput = (EditText) findViewById(R.id.et_latitude);
        longitudeInput = (EditText) findViewById(R.id.et_longitude);
        radiusInput = (EditText) findViewById(R.id.et_radius);
        labelInput = (EditText) findViewById(R.id.et_label);

        // Saved input takes precedence over the saved config; with neither, the last known
        // location (if there is one) fills in latitude and longitude.
        if (instanceState != null) {
            latitudeInput.setText(instanceState.getString("lat"));
            longitudeInput.setText(instanceState.getString("lng"));
            radiusInput.setText(instanceState.getString("radius"));
            labelInput.setText(instanceState.getString("label"));
        } else if (triggerConfig != null && triggerConfig.length >= 4) {
            latitudeInput.setText(triggerConfig[0]);
            longitudeInput.setText(triggerConfig[1]);
            radiusInput.setText(triggerConfig[2]);
            labelInput.setText(triggerConfig[3]);
        } else {
            // The cast requires the context to be a BaseActivity; it is only reached when there is
            // neither saved state nor a usable config.
            Location location = ((BaseActivity) context).getLastLocation();
            if (location != null) {
                latitudeInput.setText(String.valueOf(location.getLatitude()));
                longitudeInput.setText(String.valueOf(location.getLongitude()));
            }
        }

        // The watchers are attached only after the fields are filled, so the setText calls above
        // cause no updates of their own.
        latitudeInput.addTextChangedListener(this);
        longitudeInput.addTextChangedListener(this);
        radiusInput.addTextChangedListener(this);
        labelInput.addTextChangedListener(this);
        // Reports the starting validity once. For example, with only a located latitude and
        // longitude filled in, the radius reads as NaN and saving stays disabled.
        updateSaveState();
    }

    @Override
    public Bundle getInstanceState() {
        // The text is kept untrimmed, so the constructor restores exactly what the user typed.
        Bundle instanceState = new Bundle();
        instanceState.putString("lat", latitudeInput.getText().toString());
        instanceState.putString("lng", longitudeInput.getText().toString());
        instanceState.putString("radius", radiusInput.getText().toString());
        instanceState.putString("label", labelInput.getText().toString());
        return instanceState;
    }

    /**
     * The number in the field, or NaN when it is empty or not a number.
     */
    private double readNumber(EditText input) {
        try {
            // For example, " 48.2 " gives 48.2, while "" or "abc" throws and falls through to NaN.
            return Double.valueOf(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * The label is not checked, so a blank label still allows saving. For example, 48.2 / 16.37 /
     * 150 is valid, but a latitude of 91, a radius of 0 or an empty radius is not.
     */
    private boolean isConfigValid() {
        double latitude = readNumber(latitudeInput);
        double longitude = readNumber(longitudeInput);
        double radius = readNumber(radiusInput);
        // NaN fails every comparison, so an empty or malformed field is invalid.
        return latitude >= -90 && latitude <= 90
                && longitude >= -180 && longitude <= 180
                && radius > 0;
    }

    private void updateSaveState() {
        setSaveEnabled(isConfigValid());
    }

    @Override
    public String[] getTriggerConfig() {
        // null means the place is not complete.
        if (!isConfigValid()) {
            return null;
        }
        // The stored values are the trimmed text as typed, not reformatted numbers, so "48.20" is
        // kept as "48.20".
        return new String[] {
                latitudeInput.getText().toString().trim(),
                longitudeInput.getText().toString().trim(),
                radiusInput.getText().toString().trim(),
                labelInput.getText().toString().trim()
        };
    }

    @Override
    public String getTriggerName() {
        // Without a label the type's default name is used.
        String label = labelInput.getText().toString().trim();
        if (label.length() == 0) {
            // The type id 5 selects the default name used for a geofence trigger.
            return TriggerUtils.getTriggerDefaultName(getContext(), 5);
        }
        return label;
    }

    @Override
    public int getHelpText() {
        return R.string.help_enter_geofence;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in any of the four fields reports validity again, even when it has not changed.
        updateSaveState();
    }
}
