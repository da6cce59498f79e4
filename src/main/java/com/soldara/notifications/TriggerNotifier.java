/*
 * Keeps one ongoing custom notification per trigger, each showing the trigger's apps, shortcuts
 * and quick toggles as tappable action slots, split into pages when they do not fit in one row.
 * The active trigger is posted under notification id 1 and every other trigger under its triggerId
 * + 1. Every change (add, update, theme, icon pack, toggle state, page tap) rebuilds the
 * RemoteViews through buildNotification, which also records each trigger's page and first post
 * time. Slot taps go to ClickIntentReceiver. Next-page taps come back as "sl_page_apps" broadcasts
 * to a TriggerPageReceiver, which is registered in the constructor and unregistered in dismiss.
 */
package com.soldara.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.soldara.R;
import com.soldara.broadcastreceiver.ClickIntentReceiver;
import com.soldara.objects.NotificationTheme;
import com.soldara.objects.QuickToggleUtils;
import com.soldara.objects.Shortcut;
import com.soldara.objects.Trigger;
import com.soldara.storage.AppPreferences;
import com.soldara.util.IconPackManager;
import com.soldara.util.LauncherUtils;
import com.soldara.util.ShortcutIcons;
import com.soldara.util.ToastHelper;
import com.soldara.util.ViewUtils;

import java.util.HashMap;

public class TriggerNotifier implements OverlayCallbacks {

    /**
     * Triggers keyed by triggerId; package-private so TriggerPageReceiver can find the trigger
     * named in a page broadcast.
     */
    HashMap<Long,Trigger> triggers = new HashMap<Long,Trigger>();
    /**
     * Id of the trigger whose notification sits under notification id 1.
     */
    long activeTriggerId;

    /**
     * Time each trigger was first built, reused as the notification's time so rebuilds for a page
     * or toggle change keep the shown time; cleared in removeTrigger.
     */
    private HashMap<Long, Long> postTimes = new HashMap<Long, Long>();
    /**
     * The page each trigger was last built with, used when it is reposted by removeTrigger or
     * updateQuickToggle.
     */
    private HashMap<Long, Integer> pageIndexes = new HashMap<Long, Integer>();

    private final AppPreferences preferences;
    private final Context context;
    /**
     * One builder is reused for every build; each build sets its content, small icon and time
     * again.
     */
    private final NotificationCompat.Builder notificationBuilder;
    final NotificationManager notificationManager;
    private final IconPackManager iconPacks;
    /**
     * Queried for each quick toggle's current state while a notification is built.
     */
    private final OverlayHost quickToggles;
    private final TriggerPageReceiver pageReceiver;

    private NotificationTheme theme;

    public TriggerNotifier(Context context, NotificationTheme theme, OverlayHost quickToggles) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        this.context = context;
        preferences = new AppPreferences(context);
        iconPacks = new IconPackManager(context.getPackageManager());
        this.quickToggles = quickToggles;

        // applyIconPack reads context, preferences and iconPacks, so it must run after they are
        // assigned.
        applyIconPack(preferences.getIconPack());
        notificationBuilder = new NotificationCompat.Builder(context);

        // The receiver stays registered until dismiss unregisters it.
        pageReceiver = new TriggerPageReceiver(this);
        context.registerReceiver(pageReceiver, new IntentFilter("sl_page_apps"));

        this.theme = theme;
    }

    @Override
    public int getOverlayType() {
        return 0;
    }

    @Override
    public void addTrigger(Trigger trigger) {
        // Only unknown ids are added; a repeated add for the same id is ignored, so changes must
        // go through updateTrigger. A new trigger is posted inactive, under triggerId + 1, on page
        // 0.
        if (triggers.get(trigger.triggerId) == null) {
            triggers.put(trigger.triggerId, trigger);
            postNotification(trigger, false /* active */, 0);
        }
    }

    @Override
    public Notification addTriggerForNotification(Trigger trigger) {
        // Built as active and returned rather than posted; the trigger becomes active so later
        // rebuilds of it target notification id 1.
        Notification notification = buildNotification(trigger, true /* active */, 0);
        triggers.put(trigger.triggerId, trigger);
        activeTriggerId = trigger.triggerId;
        return notification;
    }

    @Override
    public void removeTrigger(long triggerId) {
        /** Remove the notification */
        notificationManager.cancel((int) triggerId + 1);
        // The slot notification and post time are dropped even when the id is not tracked.
        postTimes.remove(triggerId);

        Trigger trigger =
                triggers.get(Long.valueOf(triggerId));
        if (trigger == null) {
            return;
        }

        triggers.remove(triggerId);

        /** Repost the current top notification */
        if (triggerId == activeTriggerId && triggers.size() > 0) {

            // When the active trigger leaves, another is promoted; HashMap iteration order decides
            // which one, not the order triggers were added.
            trigger = triggers.values().iterator().next();

            // Its own slot notification is cancelled so it does not show twice once it takes id 1;
            // its stored page is kept for the rebuild.
            notificationManager.cancel((int) trigger.triggerId + 1);

            Notification notification = buildNotification(trigger, true /* is active */, getPageIndex(trigger.triggerId));
            activeTriggerId = trigger.triggerId;
            notificationManager.notify(1, notification);
        }
    }

    @Override
    public void dismiss() {
        // With the map empty, later updateQuickToggle calls and page broadcasts find nothing to
        // rebuild.
        triggers.clear();
        notificationManager.cancelAll();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so a second dismiss on the same instance fails.
        context.unregisterReceiver(pageReceiver);
    }

    @Override
    public void setVisible(boolean visible) {}

    @Override
    public void setIconPack(String packageName) {
        // A null package name resets to default icons. Every
        // trigger is then reposted at page 0.
        applyIconPack(packageName);
        for (Trigger t : triggers.values()) {
            postNotification(t, t.triggerId == activeTriggerId, 0);
        }
    }

    @Override
    public void updateTrigger(Trigger trigger) {
        // put replaces any stored trigger with the same id and, unlike addTrigger, also posts
        // unknown ids; the active trigger stays under id 1 and the page resets to 0.
        triggers.put(trigger.triggerId, trigger);
        postNotification(trigger, trigger.triggerId == activeTriggerId, 0);
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    public void setTheme(NotificationTheme theme) {
        this.theme = theme;
        // Each trigger is rebuilt with the new colors, back on page 0.
        for (Trigger trigger : triggers.values()) {
            postNotification(trigger, trigger.triggerId == activeTriggerId, 0);
        }
    }

    @Override
    public void updateQuickToggle(long triggerId, int toggleId, int state) {
        // Toggle states are read from quickToggles during the build, so a rebuild on the trigger's
        // current page is enough to show the new state.
        Trigger trigger = triggers.get(triggerId);
        if (trigger != null) {
            postNotification(trigger, triggerId == activeTriggerId, getPageIndex(triggerId));
        }
    }

    private int getPageIndex(long triggerId) {
        // A trigger that was never built reads as page 0.
        return pageIndexes.containsKey(triggerId) ? pageIndexes.get(triggerId) : 0;
    }

    private void applyIconPack(String packageName) {
        if (packageName == null) {
            iconPacks.reset();
        } else if (!iconPacks.loadIconPack(packageName)) {
            // On a failed load the user is told and the saved choice is cleared, so later reads of
            // the preference no longer name that pack.
            ToastHelper.showToastResource(context, R.string.error_loading_icon_pack);
            preferences.setIconPack(null);
        }
    }

    /**
     * Post the trigger notification.
     *
     * @param active Post in front of other triggers.
     */
    private void postNotification(Trigger trigger, boolean active, int page) {
        Notification n = buildNotification(trigger, active, page);
        // Posting as active also makes this trigger the active one, replacing whatever was shown
        // under id 1.
        if (active) {
            activeTriggerId = trigger.triggerId;
            notificationManager.notify(1, n);
        } else {
            notificationManager.notify((int) trigger.triggerId + 1, n);
        }
    }

    final Notification buildNotification(Trigger trigger, boolean active, int page) {
        // Out-of-range pages fall back to 0, and the long cast keeps page * actionCount from
        // overflowing. Example: 10 apps at 4 per page: page 2 starts at 8 and is kept; page 3
        // would start at 12 >= 10 and becomes 0.
        if (page < 0 || (page > 0 && (long) page * theme.actionCount >= trigger.apps.length)) {
            page = 0;
        }
        // Recorded on every build, whatever the caller, so later reposts reuse this page.
        pageIndexes.put(trigger.triggerId, page);
        // theme.actionCount is the number of actions per page; the paging layout is used only when
        // the actions don't fit on one page.
        boolean paging = trigger.apps.length > theme.actionCount;

        // The layout is looked up by name, "trigger_notification" or
        // "trigger_notification_paging"; getIdentifier returns 0 when no such resource exists.
        int layoutId = context.getResources().getIdentifier(
                "trigger_notification" + (paging ? "_paging" : ""),
                "layout", context.getPackageName());
        Long postTime = postTimes.get(trigger.triggerId);

        // Only the first build of a trigger sets its time.
        if (postTime == null) {
            postTime = System.currentTimeMillis();
            postTimes.put(trigger.triggerId, postTime);
        }

        /** Notification layout */
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), layoutId);
        remoteView.setInt(R.id.layout_root, "setBackgroundColor", theme.backgroundColor);

        /** Icons */
        remoteView.setImageViewResource(R.id.iv_trigger_type, LauncherUtils.getDrawableId(context, "trigger_" + trigger.type));
        // Color and opacity are applied separately: the filter gets the color with alpha stripped
        // and the alpha goes to the image alpha.
        remoteView.setInt(R.id.iv_trigger_type, "setColorFilter", LauncherUtils.stripAlpha(theme.iconColor));
        ViewUtils.setImageAlpha(remoteView, R.id.iv_trigger_type, Color.alpha(theme.iconColor));

        remoteView.setInt(R.id.iv_corner_ribbon, "setColorFilter", LauncherUtils.stripAlpha(theme.accentColor));
        ViewUtils.setImageAlpha(remoteView, R.id.iv_corner_ribbon, Color.alpha(theme.accentColor));

        // Index in trigger.apps of this page's first slot.
        int startIndex = page * theme.actionCount;

        /** Action buttons */
        for (int i = 0; i < 8; i++) {
            // The layout has eight slots, and each slot's views are found by name with the slot
            // number appended.
            int index = startIndex + i;
            int iconId = context.getResources().getIdentifier("iv_action_" + i, "id", context.getPackageName());
            int actionId = context.getResources().getIdentifier("action_" + i, "id", context.getPackageName());
            int qtIconId = context.getResources().getIdentifier("iv_action_qt_" + i, "id", context.getPackageName());
            int qtBgId = context.getResources().getIdentifier("iv_action_qt_bg_" + i, "id", context.getPackageName());
            // A slot is filled only when an app exists at index and the slot lies within
            // actionCount.
            if (index <= trigger.apps.length - 1 && i < theme.actionCount) {
                /** Set the icons */
                remoteView.setViewVisibility(actionId, View.VISIBLE);
                // All three image views are cleared first, so a slot shows only what its branch
                // below sets, e.g. no toggle background for an app.
                remoteView.setImageViewBitmap(iconId, null);
                remoteView.setImageViewResource(qtBgId, 0);
                remoteView.setImageViewResource(qtIconId, 0);

                // Each entry is "sc:" plus a shortcut id, "qt:" plus a quick-toggle type, or
                // otherwise a package name.
                String filter = trigger.apps[index];
                Intent intent = new Intent(context, ClickIntentReceiver.class);

                if (filter.startsWith("sc:")) {
                    // The text after "sc:" must be a number, or Long.valueOf throws
                    // NumberFormatException.
                    Shortcut shortcut = trigger.findShortcut(Long.valueOf(filter.substring(3)));
                    Resources resources = context.getResources();
                    int iconSize = (int) resources.getDimension(android.R.dimen.app_icon_size);
                    remoteView.setImageViewBitmap(iconId, ShortcutIcons.loadShortcutIcon(shortcut, context, iconSize));
                    intent.setAction("launch_intent");
                    intent.putExtra("sc_intent", shortcut.intent);
                } else if (filter.startsWith("qt:")) {
                    // Likewise Integer.valueOf throws NumberFormatException when the text after
                    // "qt:" is not a number.
                    int type = Integer.valueOf(filter.substring(3));
                    int state = quickToggles.queryState(type, false);
                    remoteView.setImageViewResource(qtIconId, QuickToggleUtils.getToggleIconRes(type, state));
                    remoteView.setImageViewResource(qtBgId, R.drawable.bg_notification_toggle);
                    remoteView.setInt(qtBgId, "setColorFilter", LauncherUtils.stripAlpha(theme.quickToggleColor));
                    ViewUtils.setImageAlpha(remoteView, qtBgId, Color.alpha(theme.quickToggleColor));
                    // The toggle icon takes the active or inactive color by
                    // QuickToggleUtils.matchesToggleState, while the background always uses
                    // quickToggleColor.
                    if (QuickToggleUtils.matchesToggleState(type, state)) {
                        remoteView.setInt(qtIconId, "setColorFilter", LauncherUtils.stripAlpha(theme.quickToggleActiveColor));
                        ViewUtils.setImageAlpha(remoteView, qtIconId, Color.alpha(theme.quickToggleActiveColor));
                    } else {
                        remoteView.setInt(qtIconId, "setColorFilter", LauncherUtils.stripAlpha(theme.quickToggleInactiveColor));
                        ViewUtils.setImageAlpha(remoteView, qtIconId, Color.alpha(theme.quickToggleInactiveColor));
                    }
                    intent.setAction("qt_click");
                    // The toggle type travels as an int under the same "packagename" key that app
                    // slots use for a package name.
                    intent.putExtra("packagename", type);
                } else {
                    // Without an icon from the pack the view stays empty, as cleared above.
                    Drawable icon = iconPacks.getIcon(filter);
                    if (icon != null) {
                        int iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
                        remoteView.setImageViewBitmap(iconId, LauncherUtils.toBitmap(icon, iconSize));
                    }
                    intent.setAction("launch_intent");
                    intent.putExtra("packagename", filter);
                }

                /** Setup intent; a request code that a quick redraw meets again gets this slot's extras */
                int uniqueid = (int) (System.currentTimeMillis() + (trigger.triggerId * 1000) + (startIndex + i));
                // Example: triggerId 3, page 1 at 4 per page, slot 2: the request code is the
                // current millis + 3000 + 6, cut to an int.
                PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, uniqueid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteView.setOnClickPendingIntent(actionId, clickPendingIntent);
            } else if (i >= theme.actionCount) {
                remoteView.setViewVisibility(actionId, View.GONE);
            } else {
                // An empty slot within actionCount is INVISIBLE while paging, so it keeps its
                // space and the last page keeps the row's shape; without paging it is GONE.
                remoteView.setViewVisibility(actionId, paging ? View.INVISIBLE : View.GONE);
            }
        }

        if (paging) {
            remoteView.setInt(R.id.next_bg, "setBackgroundColor", theme.pageBackgroundColor);

            remoteView.setInt(R.id.next, "setColorFilter", LauncherUtils.stripAlpha(theme.accentColor));
            ViewUtils.setImageAlpha(remoteView, R.id.next, Color.alpha(theme.accentColor));

            // Example: 10 apps at 4 per page gives ceil(2.5) = 3 pages, so indicators 0 to 2 are
            // shown.
            int pages = (int) Math.ceil((float) trigger.apps.length / theme.actionCount);
            for (int i = 0; i < 8; i++) {
                int id = context.getResources().getIdentifier("indicator_" + i, "id", context.getPackageName());
                remoteView.setViewVisibility(id, i <= pages - 1 ? View.VISIBLE : View.GONE);
                remoteView.setInt(id, "setColorFilter", LauncherUtils.stripAlpha(theme.accentColor));
                if (i != page) {
                    // Indicators for other pages get accentLightAlpha percent of the accent's
                    // alpha, e.g. alpha 255 at 40 gives 102.
                    ViewUtils.setImageAlpha(remoteView, id, (int) (Color.alpha(theme.accentColor) / 100f * theme.accentLightAlpha));
                } else {
                    ViewUtils.setImageAlpha(remoteView, id, Color.alpha(theme.accentColor));
                }
            }

            // Example with 10 apps at 4 per page: page 2 gives 8 + 4 >= 10, so the button wraps to
            // page 0; page 1 gives 4 + 4 = 8 < 10, so it points to page 2.
            boolean lastPage = (startIndex + theme.actionCount >= trigger.apps.length);
            Intent intent = new Intent("sl_page_apps");
            intent.putExtra("triggerid", trigger.triggerId);
            intent.putExtra("page", lastPage ? 0 : page + 1);
            // The trigger's own request code keeps its button apart from other triggers' buttons,
            // and FLAG_UPDATE_CURRENT gives it this build's page.
            PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, (int) trigger.triggerId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.next, clickPendingIntent);
        }

        // postTime keeps the time of the trigger's first build across rebuilds.
        Notification notification = notificationBuilder.setContent(remoteView)
                .setSmallIcon(LauncherUtils.getDrawableId(context, "trigger_" + trigger.type)).setOngoing(true).setOnlyAlertOnce(true)
                .setWhen(postTime)
                .build();

        notification.priority = Notification.PRIORITY_MAX;
        // Assigning flags replaces any flags the builder set, leaving only ongoing and no-clear,
        // so the notification cannot be swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        return notification;
    }
}
