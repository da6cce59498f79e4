/*
 * Lets the user pick weekdays and one shared start and end time for a timed trigger, and turns
 * them into a seven-entry config array. Incoming config entries look like "HHMM-HHMM" for active
 * days and are blank for inactive ones; a saved "times" bundle entry, or else the first non-blank
 * entry, seeds the time fields. Day buttons in two rows carry their day index as a tag, and clicks
 * flip the matching dayActivated flag. The time picker dialog calls back into onTimeSet, which
 * uses pickerTarget to pick the field. After every change updateSaveState allows saving only when
 * at least one day is chosen and the start is earlier than the end.
 */
package com.soldara.views.trigger;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldara.R;
import com.soldara.base.BaseActivity;
import com.soldara.dialog.TimePickerDialog;
import com.soldara.dialog.TimeSetListener;

public class TimedTriggerConfigView extends TriggerConfigView implements View.OnClickListener, TimeSetListener {

    // ##### CONTROLS #####
    private final LinearLayout firstDayRow;
    private final LinearLayout secondDayRow;
    /**
     * One flag per config slot, indexes 0 to 6, in the same order as the triggerConfig array; the
     * buttons' tags map onto these indexes.
     */
    private final boolean[] dayActivated = new boolean[7];
    private final TextView startTimeView;
    private final TextView endTimeView;
    /**
     * Which time the open picker edits: 0 means start and any other value means end; it stays -1
     * until a picker has been shown.
     */
    private int pickerTarget = -1;

    // ##### TIMES #####
    private int startHour = 0;
    private int startMinute = 0;
    private int endHour = 0;
    private int endMinute = 0;
    /**
     * Last width seen in onMeasure, so the button spacing is recomputed only when the width
     * changes.
     */
    private int measuredWidth;

    public TimedTriggerConfigView(Context context, String[] triggerConfig,
            TriggerConfigListener listener, Bundle instanceState) {
        super(context, triggerConfig, listener);
        inflater.inflate(R.layout.triggerconfig_timed, this);
        firstDayRow = (LinearLayout) findViewById(R.id.ll_first_day_row);
        secondDayRow = (LinearLayout) findViewById(R.id.ll_second_day_row);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);

        boolean timesIsSet = false;
        // Saved state takes priority over the config, so times edited before a restart survive;
        // for example "0830-1715" gives a start of 8:30 and an end of 17:15.
        if (instanceState != null) {
            // Each half must have at least four digits, two for the hour and two for the minute,
            // or substring throws.
            String times[] = instanceState.getString("times").split("-");
            startHour = Integer.valueOf(times[0].substring(0, 2));
            startMinute = Integer.valueOf(times[0].substring(2, 4));
            endHour = Integer.valueOf(times[1].substring(0, 2));
            endMinute = Integer.valueOf(times[1].substring(2, 4));
            timesIsSet = true;
        }

        if (triggerConfig != null) {
            for (int i = 0; i < triggerConfig.length; i++) {
                String daySettings = triggerConfig[i];
                // A non-blank entry marks that day active; all active days share one time range,
                // so only the first one read sets the times.
                if (daySettings != null && daySettings.trim().length() > 0) {
                    dayActivated[i] = true;

                    if (!timesIsSet) {
                        String times[] = daySettings.split("-");
                        startHour = Integer.valueOf(times[0].substring(0, 2));
                        startMinute = Integer.valueOf(times[0].substring(2, 4));
                        endHour = Integer.valueOf(times[1].substring(0, 2));
                        endMinute = Integer.valueOf(times[1].substring(2, 4));
                        timesIsSet = true;
                    }
                }
            }
            // Enables or disables saving for the loaded config right away, before any user input.
            updateSaveState();
        }
        // the first row starts at day index 1, the second row wraps around to index 0
        int dayCount = 1;
        // First-row children get tags 1, 2, … in order, so a row of n buttons covers indexes 1 to
        // n.
        for (int i = 0; i < firstDayRow.getChildCount(); i++) {
            View rowChild = firstDayRow.getChildAt(i);
            rowChild.setOnClickListener(this);
            rowChild.setActivated(dayActivated[dayCount]);
            rowChild.setTag(dayCount);
            dayCount++;
        }
        // Only the first two children of the second row are day buttons; the third is the filler
        // sized in setDaySpacing. With five first-row buttons, dayCount reaches 6 and then wraps
        // to 0, so the second row holds indexes 6 and 0.
        for (int i = 0; i < 2; i++) {
            View rowChild = secondDayRow.getChildAt(i);
            if (dayCount > 6) {
                dayCount = 0;
            }
            if (dayCount <= 6) {
                rowChild.setOnClickListener(this);
                rowChild.setActivated(dayActivated[dayCount]);
                rowChild.setTag(dayCount);
                dayCount++;
            }
        }

        // The display uses ":" as the delimiter, e.g. "08:30".
        startTimeView.setText(formatTime(startHour, startMinute, ":"));
        endTimeView.setText(formatTime(endHour, endMinute, ":"));

        findViewById(R.id.ll_start_time).setOnClickListener(this);
        findViewById(R.id.ll_end_time).setOnClickListener(this);
        findViewById(R.id.tv_all_day_all_night).setOnClickListener(this);
    }

    @Override
    public Bundle getInstanceState() {
        Bundle instanceState = new Bundle();
        // Stored without a delimiter as "HHMM-HHMM", the form the constructor parses back.
        instanceState.putString("times",
                formatTime(startHour, startMinute, "") + "-" + formatTime(endHour, endMinute, ""));
        return instanceState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        // onMeasure can run many times; margins and the filler width are rewritten only when the
        // width actually changes.
        if (newWidth != measuredWidth) {
            measuredWidth = newWidth;
            setDaySpacing(measuredWidth);
        }
        // The spacing is set before the superclass measures, so this pass already uses the new
        // margins.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setDaySpacing(float newWidth) {
        float xPadding = getContext().getResources().getDimension(
                R.dimen.timed_triggerconfig_outer_padding);
        float dayButtonWidth = getContext().getResources().getDimension(
                R.dimen.timed_triggerconfig_day_button_width);
        float maxDaySpacing = getContext().getResources().getDimension(
                R.dimen.timed_triggerconfig_max_day_button_spacing);

        // Five buttons share the width left after both outer paddings, leaving four gaps; e.g.
        // width 1000, padding 20 and button 100 give (1000-40-500)/4 = 115, which is then capped
        // at the maximum spacing dimension.
        int newSpacing = (int) ((newWidth - (xPadding * 2) - (dayButtonWidth * 5)) / 4);
        if (newSpacing > maxDaySpacing) {
            newSpacing = (int) maxDaySpacing;
        }

        // Every first-row button except the last gets a right margin, so gaps sit only between
        // buttons.
        for (int i = 0; i < firstDayRow.getChildCount() - 1; i++) {
            View child = firstDayRow.getChildAt(i);
            android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) child
                    .getLayoutParams();
            lp.setMargins(0, 0, newSpacing, 0);
        }
        // The first second-row button gets the same gap, so the row's two buttons are spaced like
        // the first row's.
        android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) secondDayRow
                .getChildAt(0).getLayoutParams();
        lp.setMargins(0, 0, newSpacing, 0);

        // The filler takes five buttons and four gaps minus two buttons and one gap, that is three
        // buttons and three gaps. The second row then spans the same total width as the first.
        View fillerChild = secondDayRow.getChildAt(2);
        fillerChild.getLayoutParams().width = (int) (dayButtonWidth * 5 + (newSpacing * 4)
                - dayButtonWidth * 2 - newSpacing);
        fillerChild.requestLayout();
    }

    @Override
    public String[] getTriggerConfig() {
        String timeRange = formatTime(startHour, startMinute, "") + "-"
                + formatTime(endHour, endMinute, "");
        // Always seven entries: inactive days get an empty string and all active days get the same
        // "HHMM-HHMM" range.
        String result[] = new String[7];
        String daySettings;
        for (int i = 0; i < dayActivated.length; i++) {
            daySettings = "";
            if (dayActivated[i]) {
                daySettings = timeRange;
            }
            result[i] = daySettings;
        }
        return result;
    }

    @Override
    public String getTriggerName() {
        return "Timed";
    }

    @Override
    public int getHelpText() {
        boolean dayIsSelected = false;
        for (boolean b : dayActivated) {
            if (b) {
                dayIsSelected = true;
                break;
            }
        }
        if (!dayIsSelected) {
            return R.string.help_select_day;
        }
        // Times compare as HHMM numbers: 8:30 is 830 and 17:15 is 1715, so 830 < 1715 is valid.
        // Equal times, or an end before the start such as 22:00 to 06:00, fall through to the
        // start-before-end help text.
        boolean timeIsValid = ((startHour * 100 + startMinute) < (endHour * 100 + endMinute));
        if (timeIsValid) {
            // -1 is returned when both checks pass, in place of a string resource id.
            return -1;
        }
        return R.string.help_start_time_before_end_time;
    }

    @Override
    public void onClick(View clicked) {
        switch (clicked.getId()) {
            case R.id.ll_start_time:
                showTimePicker(0);
                break;
            case R.id.ll_end_time:
                showTimePicker(1);
                break;
            case R.id.tv_all_day_all_night:
                selectAllDays();
                break;
            default:
                // Any other click is a day button; its tag holds the day index set in the
                // constructor, and the view and the array are toggled together so they stay in
                // step.
                boolean wasSelected = clicked.isActivated();
                boolean isSelected = !wasSelected;
                clicked.setActivated(isSelected);
                dayActivated[((Integer) clicked.getTag()).intValue()] = isSelected;
                updateSaveState();
        }
    }

    private void selectAllDays() {
        // Works as a toggle: if every day button is already active, all are cleared; otherwise all
        // are set.
        boolean activatePossible = !allDaysSelected();
        // dayCounter runs upward from 0 across both rows, and every visited flag gets the same
        // value.
        int dayCounter = 0;
        for (int i = 0; i < firstDayRow.getChildCount(); i++, dayCounter++) {
            View child = firstDayRow.getChildAt(i);
            child.setActivated(activatePossible);
            dayActivated[dayCounter] = activatePossible;
        }
        // The last child of the second row is the filler, not a day, so it is skipped.
        for (int i = 0; i < secondDayRow.getChildCount() - 1; i++, dayCounter++) {
            View child = secondDayRow.getChildAt(i);
            child.setActivated(activatePossible);
            dayActivated[dayCounter] = activatePossible;
        }
        updateSaveState();
    }

    private void updateSaveState() {
        boolean dayIsSelected = false;
        for (boolean b : dayActivated) {
            if (b) {
                dayIsSelected = true;
                break;
            }
        }
        // Start and end are compared in the same HHMM form as getHelpText, so the save state and
        // the help text agree.
        boolean timeIsValid = dayIsSelected
                && ((startHour * 100 + startMinute) < (endHour * 100 + endMinute));

        boolean canSave = dayIsSelected && timeIsValid;
        setSaveEnabled(canSave);
    }

    private boolean allDaysSelected() {
        for (int i = 0; i < firstDayRow.getChildCount(); i++) {
            View child = firstDayRow.getChildAt(i);
            if (!child.isActivated()) {
                return false;
            }
        }
        for (int i = 0; i < secondDayRow.getChildCount() - 1; i++) {
            View child = secondDayRow.getChildAt(i);
            if (!child.isActivated()) {
                return false;
            }
        }
        return true;
    }

    private void showTimePicker(int target) {
        // Remembered because onTimeSet receives only the hour and minute and must know which field
        // to update.
        pickerTarget = target;
        int hour;
        int minute;
        if (pickerTarget == 0) {
            hour = startHour;
            minute = startMinute;
        } else {
            hour = endHour;
            minute = endMinute;
        }
        // The picker opens on the field's current value; the context must be a BaseActivity to
        // supply its fragment manager.
        TimePickerDialog pd = TimePickerDialog.newInstance(target, hour, minute);
        pd.setListener(this);
        pd.show(((BaseActivity) getContext()).getSupportFragmentManager(), "timepicker");
    }

    private String formatTime(int hour, int minute, String delimiter) {
        String timeString = "";
        // Zero-pads both parts to two digits: (8, 5, ":") gives "08:05" and (8, 5, "") gives
        // "0805".
        if (hour < 10) {
            timeString += "0";
        }
        timeString += hour + delimiter;
        if (minute < 10) {
            timeString += "0";
        }
        timeString += minute;
        return timeString;
    }

    @Override
    public void onTimeSet(int hour, int minute) {
        if (pickerTarget == 0) {
            startHour = hour;
            startMinute = minute;
            startTimeView.setText(formatTime(startHour, startMinute, ":"));
        } else {
            endHour = hour;
            endMinute = minute;
            endTimeView.setText(formatTime(endHour, endMinute, ":"));
        }
        // Re-checks the start-before-end rule, since either time may have moved.
        updateSaveState();
    }
}
