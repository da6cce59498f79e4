/*
 * Checks two rules the service depends on: when a Trigger matches a TriggerEvent, and when
 * LauncherUtils counts a weekly schedule as active. Schedules are tested across midnight by
 * shifting the clock with setClock. The last test saves two time triggers through ServiceTestBase
 * and starts the service. It then fires the scheduled alarms one at a time and checks the active
 * set, the stored alarm ids and the next alarm time.
 */
package com.soldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.soldara.objects.Trigger;
import com.soldara.objects.TriggerEvent;
import com.soldara.objects.TriggerMatch;
import com.soldara.util.LauncherUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest extends ServiceTestBase {

    @Test
    public void matchEventComparesOnlyTheMaskedArgumentsOfADeactivation() {
        // For this single-argument trigger an event must match both type and argument to either
        // activate or deactivate; a different argument or a type of 4 gives no match.
        Trigger bluetooth = new Trigger("bt", true, 3, new String[] {"AA"}, new String[] {"com.soldara"}, false);
        assertEquals(TriggerMatch.MATCH_ACTIVATE, bluetooth.matchEvent(new TriggerEvent(3, new String[] {"AA"}, true)));
        assertEquals(TriggerMatch.NO_MATCH, bluetooth.matchEvent(new TriggerEvent(3, new String[] {"BB"}, true)));
        assertEquals(TriggerMatch.NO_MATCH, bluetooth.matchEvent(new TriggerEvent(3, new String[] {"BB"}, false)));
        assertEquals(TriggerMatch.MATCH_DEACTIVATE, bluetooth.matchEvent(new TriggerEvent(3, new String[] {"AA"}, false)));
        assertEquals(TriggerMatch.NO_MATCH, bluetooth.matchEvent(new TriggerEvent(4, new String[] {"AA"}, true)));

        // An activation with "8" does not match, yet a deactivation whose only argument is null
        // still deactivates, so that argument is not compared on deactivation.
        Trigger wifi = new Trigger("w", true, 4, new String[] {"7", "\"home\""}, new String[] {"com.soldara"}, false);
        assertEquals(TriggerMatch.NO_MATCH, wifi.matchEvent(new TriggerEvent(4, new String[] {"8"}, true)));
        assertEquals(TriggerMatch.MATCH_DEACTIVATE, wifi.matchEvent(new TriggerEvent(4, new String[1], false)));

        // For a notification trigger a deactivation with a different package does not match.
        Trigger notification = new Trigger("n", true, 10, new String[] {"com.a"}, new String[] {"com.soldara"}, false);
        assertEquals(TriggerMatch.NO_MATCH, notification.matchEvent(new TriggerEvent(10, new String[] {"com.b"}, false)));
        // The eight-argument constructor with an empty config string; an activating event with
        // argument "0" still matches.
        Trigger headset = new Trigger(1, "h", true, 1, "", "com.soldara", false, null);
        assertEquals(TriggerMatch.MATCH_ACTIVATE, headset.matchEvent(new TriggerEvent(1, new String[] {"0"}, true)));
    }

    @Test
    public void scheduleIsReadForTheDayOfTheWeekAcrossMidnight() {
        // The clock is set before nightWindow runs, so the window's "today" is the day the shifted
        // clock reads.
        setClock(0, 23, 30);
        String[] week = nightWindow();
        assertTrue(LauncherUtils.isWithinSchedule(week));
        setClock(1, 0, 30);
        assertTrue(LauncherUtils.isWithinSchedule(week));
        setClock(1, 6, 0);
        // The clock reads 06:00:30 here, past the end of the second day's window.
        assertFalse(LauncherUtils.isWithinSchedule(week));
        setClock(0, 21, 59);
        // 21:59:30 is before the 22:00 start.
        assertFalse(LauncherUtils.isWithinSchedule(week));
    }

    /** Today 22:00 to tomorrow 06:00, the way the time editor stores a window across midnight. */
    private static String[] nightWindow() {
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 gives indexes 0 to 6. On a
        // Saturday today is 6 and (6 + 1) % 7 wraps tomorrow to index 0.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        String[] week = {"", "", "", "", "", "", ""};
        week[today] = "2200-2400";
        week[(today + 1) % 7] = "0000-0600";
        return week;
    }

    @Test
    public void timeWindowAlarmsRunOnAcrossMidnightAndTheirIdsAreKept() {
        // The clock reads 23:00:30, inside the night window's 22:00 to 24:00 half, so both
        // triggers are active when the service starts.
        setClock(0, 23, 0);
        long night = save(7, nightWindow(), "com.soldara");
        String[] allDay = new String[7];
        Arrays.fill(allDay, "0000-2400");
        long always = save(7, allDay, "com.soldara");
        start(1);
        assertEquals(new HashSet<>(Arrays.asList(night, always)), status);
        assertEquals(Collections.singleton(1), prefs.getActivateAlarmIds());
        assertEquals(Collections.singleton(-1), prefs.getDeactivateAlarmIds());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // These are computed while the clock still reads day 0. The first alarm falls at the
        // midnight boundary between the window's two halves, and the second at the 06:00 end.
        assertEquals(Arrays.asList(at(1, 0, 0), at(1, 6, 0)), Arrays.asList(
                alarms.getScheduledAlarms().get(0).getTriggerAtMs(), alarms.getScheduledAlarms().get(1).getTriggerAtMs()));

        setClock(1, 0, 0);
        // Firing the midnight alarm must not end the night trigger, because the window goes on to
        // 06:00 the next day; only the stored activate ids are emptied.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        assertTrue(prefs.getActivateAlarmIds().isEmpty());
        setClock(1, 6, 0);
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        // After the 06:00 alarm only the all-day trigger remains active.
        assertEquals(Collections.singleton(always), status);
        assertEquals(Collections.singleton(1), prefs.getActivateAlarmIds());
        assertEquals(Collections.singleton(-1), prefs.getDeactivateAlarmIds());
        // at now counts from day 1, so day 6 at 22:00 is the original weekday one week later, when
        // the night window starts again.
        assertEquals(at(6, 22, 0), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }
}
