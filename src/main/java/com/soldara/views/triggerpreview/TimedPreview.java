/*
 * Previews a timed trigger whose values hold one entry per weekday, at indexes 0 (Sunday) to 6
 * (Saturday), each either empty or a time range. refresh lists the names of the days that have an
 * entry, starting with Monday and ending with Sunday. It shows only the time range of the first
 * such day, reformatted by character position. It runs in the constructor and again on each
 * updateView.
 */
package com.soldara.views.triggerpreview;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.soldara.R;

import java.util.ArrayList;

public class TimedPreview extends TriggerPreview {
    private final TextView daysView;
    private final TextView timeView;

    public TimedPreview(Context context, String[] values) {
        super(context, values);

        inflate(context, R.layout.triggerpreview_timed, this);

        daysView = (TextView) findViewById(R.id.tv_configured_days);
        timeView = (TextView) findViewById(R.id.tv_configured_time);

        refresh();
    }

    private void refresh() {
        ArrayList<String> days = new ArrayList<>();
        String firstTimeRange = null;
        // entries are indexed 0 (sunday) to 6 (saturday); list starts with monday
        for (int i = 0; i < 7; i++) {
            // Maps the loop index to the stored day index so Monday comes first: i 0 to 5 gives
            // days 1 to 6, and i 6 wraps to day 0, Sunday.
            int day = i + 1;

            if (day == 7)
                day = 0;

            // If the values array is shorter than seven, the missing days are skipped instead of
            // throwing.
            if (day >= values.length) {
                continue;
            }

            String entry = values[day];
            if (entry == null || entry.length() <= 0) {
                continue;
            }

            days.add(dayName(day));

            if (firstTimeRange == null) {
                // The placeholder is set before parsing, so an entry that is too short or has no
                // "-" keeps it. A valid entry such as "0830-1700" becomes "08:30 - 17:00".
                firstTimeRange = "!Invalid Entry!";
                try {
                    String parts[] = entry.split("-");
                    firstTimeRange = parts[0].substring(0, 2) + ":" + parts[0].substring(2, 4) + " - " + parts[1].substring(0, 2) + ":" + parts[1].substring(2, 4);
                } catch (Exception ignored) {}
            }
        }

        daysView.setText(TextUtils.join(", ", days));
        // If no day has an entry, firstTimeRange is still null when it is passed here.
        timeView.setText(firstTimeRange);
    }

    private String dayName(int day) {
        // refresh only passes 0 to 6, and each of those values has a case below.
        int resourceId = -1;
        switch (day) {
            case 1:
                resourceId = R.string.trigger_timed_trigger_monday;
                break;
            case 2:
                resourceId = R.string.trigger_timed_trigger_tuesday;
                break;
            case 3:
                resourceId = R.string.trigger_timed_trigger_wednesday;
                break;
            case 4:
                resourceId = R.string.trigger_timed_trigger_thursday;
                break;
            case 5:
                resourceId = R.string.trigger_timed_trigger_friday;
                break;
            case 6:
                resourceId = R.string.trigger_timed_trigger_saturday;
                break;
            case 0:
                resourceId = R.string.trigger_timed_trigger_sunday;
                break;
            default:
                break;
        }

        return getContext().getString(resourceId);
    }

    @Override
    protected void updateView() {
        refresh();
    }
}
