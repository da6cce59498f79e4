/*
 * Shows a live preview of the slide-out overlay. It builds a sample drawer from two fixed
 * triggers: "Headset" holds two apps and quick toggle 2, and "Work" holds four apps. It styles the
 * drawer from an OverlayTheme and then restyles the existing child views in place through
 * single-value setters. applyTheme must run first, because it stores the icon loader and toggle
 * colours and builds the trigger icon column and the drawer sections that every setter later walks
 * by layout id. Drawer width is always twice the horizontal padding plus the icon size, recomputed
 * by applyTheme, applyThemeLayout and applyThemeWidths. Tapping the frame slides the whole view
 * sideways, and tapping the toggle entry flips its shown state.
 */
package com.soldara.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldara.R;
import com.soldara.help.TextSpacing;
import com.soldara.objects.AppInfo;
import com.soldara.objects.OverlayTheme;
import com.soldara.objects.QuickToggleUtils;
import com.soldara.objects.Trigger;
import com.soldara.util.IconPackManager;
import com.soldara.util.LauncherUtils;
import com.soldara.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SlothSlideOutDummyView extends FrameLayout implements View.OnClickListener {
    /**
     * Shown state of the sample quick toggle. flipToggleState flips it between 1 and 0.
     */
    int toggleState = 1;
    /**
     * True while the view sits at translationX 0, with the drawer in view. The layout setters move
     * the view only while the drawer is slid out.
     */
    private boolean drawerShown = true;
    /**
     * Tints for the quick-toggle icon when QuickToggleUtils.matchesToggleState is true or false.
     * They are set by applyTheme and setActiveInactiveColors and read again by flipToggleState.
     */
    private int activeColor;
    private int inactiveColor;

    /**
     * Children of the inflated layout, looked up once in the constructor. setDrawerColor paints
     * slothContainer and drawer, while the setters iterate drawerContent sections and
     * triggerContainer icons.
     */
    private final LinearLayout slothContainer;
    private final LinearLayout drawer;
    private final LinearLayout drawerContent;
    private final FrameLayout slothFrame;
    private final ImageView dismissIcon;
    private final TextView dismissText;
    private final LinearLayout triggerContainer;

    /**
     * Installed launcher apps, loaded once at construction and looked up by the package strings of
     * the sample triggers.
     */
    private final HashMap<String, AppInfo> installedApps;
    /**
     * Subtracted from the drawer width both for the frame's right margin and for the distance
     * toggleDrawer slides.
     */
    private final int toggleWidthDiff;
    /**
     * Upper bound for the left and right padding of each app row.
     */
    private final int appNamePaddingMax;
    /**
     * The drawer must be wider than this for the dismiss text to replace the dismiss icon.
     */
    private final int dismissTextMinWidth;
    /**
     * Percentage of the icon size used as inner padding on quick-toggle icons.
     */
    private final int iconPaddingPercent;
    /**
     * Stays null until applyTheme stores it. buildTriggerSections uses it to fetch every
     * non-toggle app icon.
     */
    private IconPackManager iconLoader;

    public SlothSlideOutDummyView(Context context) {
        // Delegates down to the three-argument constructor, passing -1 as defStyleAttr.
        this(context, null);
    }

    public SlothSlideOutDummyView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SlothSlideOutDummyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before any findViewById below can find the
        // children.
        inflate(context, R.layout.view_slothslideout_dummy, this);

        slothContainer = (LinearLayout) findViewById(R.id.ll_sloth);
        drawerContent = (LinearLayout) findViewById(R.id.ll_drawer);
        triggerContainer = (LinearLayout) findViewById(R.id.ll_triggercontainer);
        drawer = (LinearLayout) findViewById(R.id.drawer);
        slothFrame = (FrameLayout) findViewById(R.id.fl_sloth_container);
        dismissIcon = (ImageView) findViewById(R.id.iv_dismiss);
        dismissText = (TextView) findViewById(R.id.tv_dismiss);
        toggleWidthDiff = (int) getResources().getDimension(R.dimen.overlay_toggle_width_diff);
        appNamePaddingMax = (int) getResources().getDimension(R.dimen.overlay_app_name_max_padding);
        dismissTextMinWidth = (int) getResources().getDimension(R.dimen.overlay_dismiss_text_minwidth);
        installedApps = LauncherUtils.getLauncherApps(getContext().getPackageManager());
        iconPaddingPercent = getResources().getInteger(R.integer.config_quick_toggle_icon_padding_percent);
        // Only the frame is wired here. App rows receive the same listener as buildTriggerSections
        // creates them.
        slothFrame.setOnClickListener(this);
    }

    /**
     * The steps run in a fixed order: the colours and icon loader are stored before
     * buildTriggerSections, which reads activeColor, inactiveColor and iconLoader. Both builders
     * clear their containers first, so calling applyTheme again rebuilds the preview instead of
     * adding duplicates.
     */
    public void applyTheme(OverlayTheme theme, IconPackManager iconPackManager) {
        this.iconLoader = iconPackManager;
        setDrawerColor(theme.backgroundColor);
        activeColor = theme.toggleActiveColor;
        inactiveColor = theme.toggleInactiveColor;

        // App drawer dimensions
        int iconSizePx = TextSpacing.interpolatePixels(2, theme.iconSize, getResources().getDisplayMetrics());
        int drawerPaddingPx = TextSpacing.interpolatePixels(3, theme.itemPaddingHorizontal, getResources().getDisplayMetrics());
        // Worked example: an icon of 48 px with horizontal padding of 12 px gives 12 × 2 + 48 = 72
        // px.
        int drawerWidth =  drawerPaddingPx * 2 + iconSizePx;

        // Drawer width
        drawer.getLayoutParams().width = drawerWidth;
        drawer.requestLayout();
        // The following statement keeps the frame's top margin and sets its right margin to
        // drawerWidth - toggleWidthDiff. With a 72 px drawer and a diff of 16 px, that margin is
        // 56 px.
        updateDismissVisibility(drawerWidth);
        ((FrameLayout.LayoutParams) slothFrame.getLayoutParams()).setMargins(0, ((FrameLayout.LayoutParams) slothFrame.getLayoutParams()).topMargin, drawerWidth - toggleWidthDiff, 0);

        // Sample triggers for the preview
        ArrayList<Trigger> triggers = new ArrayList<>();
        Trigger trigger0 = new Trigger();
        // The type selects the drawable named "trigger_" plus the number, here "trigger_1".
        trigger0.type = 1;
        trigger0.name = "Headset";
        // The "qt:2" entry becomes quick toggle 2 rather than an app; the other strings are looked
        // up as packages.
        trigger0.apps = new String[]{
                "com.google.android.music",
                "qt:2",
                "com.google.android.youtube"
        };
        triggers.add(trigger0);

        Trigger trigger1 = new Trigger();
        // Type 4 resolves to the drawable "trigger_4".
        trigger1.type = 4;
        trigger1.name = "Work";
        trigger1.apps = new String[]{
                "com.google.android.gm",
                "com.google.android.apps.maps",
                "com.android.vending",
                "net.tsapps.appsales"
        };
        triggers.add(trigger1);

        buildTriggerIcons(triggers, theme);
        buildTriggerSections(triggers, theme);
        dismissText.setTextColor(theme.textColor);
        dismissIcon.setColorFilter(theme.textColor, PorterDuff.Mode.MULTIPLY);
    }

    private void updateDismissVisibility(int drawerWidth) {
        // The comparison is strict, so a width equal to the minimum still shows the icon. Exactly
        // one of the two views is visible afterwards.
        if(drawerWidth > dismissTextMinWidth) {
            dismissText.setVisibility(View.VISIBLE);
            dismissIcon.setVisibility(View.GONE);
        }
        else {
            dismissText.setVisibility(View.GONE);
            dismissIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one square ImageView per trigger, with equal top and bottom margins. setTriggerIconSize
     * and setTriggerIconMargin later edit these LinearLayout.LayoutParams in place.
     */
    private void buildTriggerIcons(ArrayList<Trigger> triggers, OverlayTheme theme) {
        int iconSizePx = TextSpacing.interpolatePixels(0, theme.triggerIconSize, getResources().getDisplayMetrics());
        int iconMarginPx = TextSpacing.interpolatePixels(1, theme.triggerIconMargin, getResources().getDisplayMetrics());

        triggerContainer.removeAllViews();
        for(Trigger trigger : triggers) {
            ImageView view = new ImageView(getContext());
            // The drawable is resolved by name at runtime, for example type 4 becomes "trigger_4".
            view.setImageResource(LauncherUtils.getDrawableId(getContext(), "trigger_" + trigger.type));
            view.setColorFilter(theme.triggerIconColor, PorterDuff.Mode.MULTIPLY);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSizePx, iconSizePx);
            layoutParams.setMargins(0, iconMarginPx, 0, iconMarginPx);
            view.setLayoutParams(layoutParams);
            triggerContainer.addView(view);
        }
    }

    /**
     * Inflates one section per trigger and one row per entry in trigger.apps. Rows whose string
     * starts with "qt:" become tinted quick-toggle entries. All other rows show an app icon and
     * label. Each section is filled before it is added to drawerContent.
     */
    private void buildTriggerSections(ArrayList<Trigger> triggers, OverlayTheme theme) {
        int iconSizePx = TextSpacing.interpolatePixels(2, theme.iconSize, getResources().getDisplayMetrics());
        int drawerPaddingPx = TextSpacing.interpolatePixels(3, theme.itemPaddingHorizontal, getResources().getDisplayMetrics());
        int appTextSizePx = TextSpacing.interpolatePixels(4, theme.textSize, getResources().getDisplayMetrics());
        int appPaddingVerticalPx = TextSpacing.interpolatePixels(5, theme.itemPaddingVertical, getResources().getDisplayMetrics());

        drawerContent.removeAllViews();

        // This reduces to drawerPaddingPx. With an icon of 48 and padding of 12, (48 + 24 - 48) /
        // 2 = 12, which is then capped at appNamePaddingMax.
        int hPadding = (iconSizePx + (drawerPaddingPx * 2) - iconSizePx) / 2;
        hPadding = hPadding > appNamePaddingMax ? appNamePaddingMax : hPadding;

        for(Trigger trigger : triggers) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with attachToRoot false so that layout params come from drawerContent; the
            // section is added only after its rows are filled.
            View triggerSection = inflater.inflate(R.layout.v_slothslideout_triggersection, drawerContent, false);
            LinearLayout triggerApps = (LinearLayout) triggerSection.findViewById(R.id.ll_apps);
            ImageView triggerIcon = (ImageView) triggerSection.findViewById(R.id.iv_trigger_icon);
            TextView triggerTitle = (TextView) triggerSection.findViewById(R.id.tv_trigger_name);
            triggerIcon.setColorFilter(theme.textColor, PorterDuff.Mode.MULTIPLY);
            triggerTitle.setTextColor(theme.textColor);
            triggerTitle.setText(trigger.name);
            triggerIcon.setImageResource(LauncherUtils.getDrawableId(getContext(), "trigger_" + trigger.type));

            for(int i = 0; i < trigger.apps.length; i++) {
                View appView = inflater.inflate(R.layout.v_slothslideout_app, triggerApps, false);
                ImageView appIcon = (ImageView) appView.findViewById(R.id.iv_app_icon);
                TextView appName = (TextView) appView.findViewById(R.id.tv_app_name);

                String packageName = trigger.apps[i];
                // Quick toggle entry for the preview
                if(packageName.startsWith("qt:")) {
                    // "qt:2" minus its three-character prefix leaves "2", giving toggle id 2.
                    int toggleId = Integer.valueOf(packageName.substring(3));
                    // Padding is a share of the icon size. For example, 48 px at 25 percent gives
                    // 12 px on each side.
                    int iconPad = (int) (iconSizePx / 100f * iconPaddingPercent);
                    appIcon.setLayoutParams(new LinearLayout.LayoutParams(iconSizePx, iconSizePx));
                    appIcon.setImageResource(QuickToggleUtils.getToggleIconRes(toggleId, toggleState));
                    // The tint depends on whether toggleState counts as active for this toggle id.
                    appIcon.setColorFilter(QuickToggleUtils.matchesToggleState(toggleId, toggleState) ? activeColor : inactiveColor);
                    appIcon.setBackgroundResource(R.drawable.bg_toggle);
                    appIcon.setPadding(iconPad, iconPad, iconPad, iconPad);
                    appName.setTextColor(theme.textColor);
                    appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, appTextSizePx);
                    appName.setText(QuickToggleUtils.getQuickToggleName(getContext(), toggleId));
                    // Only toggle entries get this id, so onClick routes them to
                    // flipToggleState. App entries share the listener but match no case.
                    appView.setId(R.id.v_preview_drawer_app);
                }
                // Default
                else {
                    // installedApps is looked up by the trigger's package string.
                    AppInfo info = installedApps.get(trigger.apps[i]);

                    // When that package is not installed, the label is taken from the installed
                    // app at the same index i in the map's key order. The icon is still requested
                    // by the original package name.
                    if (info == null)
                        info = installedApps.get(installedApps.keySet().toArray()[i]);

                    appIcon.setLayoutParams(new LinearLayout.LayoutParams(iconSizePx, iconSizePx));
                    appIcon.setImageDrawable(iconLoader.getIcon(packageName));
                    appName.setTextColor(theme.textColor);
                    appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, appTextSizePx);
                    appName.setText(info.label);
                }

                // The tag stores the raw entry string. applyThemeLayout and
                // setActiveInactiveColors later test it for a leading "qt" to find toggle rows.
                appIcon.setTag(packageName);
                // Horizontal padding uses the shared capped hPadding, and vertical padding comes
                // from the theme.
                appView.setPadding(hPadding, appPaddingVerticalPx, hPadding, appPaddingVerticalPx);
                // Every row gets the listener, but onClick only acts on the id that toggle rows
                // carry.
                appView.setOnClickListener(this);
                triggerApps.addView(appView);
            }

            drawerContent.addView(triggerSection);
        }
    }

    public void setDrawerColor(int drawerColor) {
        // The background colour's alpha is copied to both shadow layers, so a translucent
        // background gets equally translucent shadows.
        int alpha = Color.alpha(drawerColor);

        // The sloth handle and the drawer use separate layered drawables; each has its background
        // layer recoloured and its shadow layers faded.
        LayerDrawable stateDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.sloth);
        ((GradientDrawable) stateDrawable.findDrawableByLayerId(R.id.shape_background)).setColor(drawerColor);
        ((GradientDrawable) stateDrawable.findDrawableByLayerId(R.id.shape_background_shadow_1)).setAlpha(alpha);
        ((GradientDrawable) stateDrawable.findDrawableByLayerId(R.id.shape_background_shadow_2)).setAlpha(alpha);
        ViewUtils.setBackground(slothContainer, stateDrawable);

        LayerDrawable drawerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.drawer);
        ((GradientDrawable) drawerDrawable.findDrawableByLayerId(R.id.shape_background)).setColor(drawerColor);
        ((GradientDrawable) drawerDrawable.findDrawableByLayerId(R.id.shape_background_shadow_1)).setAlpha(alpha);
        ((GradientDrawable) drawerDrawable.findDrawableByLayerId(R.id.shape_background_shadow_2)).setAlpha(alpha);
        ViewUtils.setBackground(drawer, drawerDrawable);
    }

    /**
     * Converts with the same first argument, 0, as buildTriggerIcons, so the result matches a full
     * rebuild. It resizes the existing icons and requests one layout pass on the container.
     */
    public void setTriggerIconSize(int sizeDp) {
        int sizePx = TextSpacing.interpolatePixels(0, sizeDp, getResources().getDisplayMetrics());
        for(int i = 0; i < triggerContainer.getChildCount(); i++) {
            View trigger = triggerContainer.getChildAt(i);
            trigger.getLayoutParams().height = sizePx;
            trigger.getLayoutParams().width = sizePx;
        }

        triggerContainer.requestLayout();
    }

    public void setTriggerIconMargin(int marginDp) {
        // Uses the same first argument, 1, as buildTriggerIcons and replaces both vertical margins
        // of every icon.
        int marginPx = TextSpacing.interpolatePixels(1, marginDp, getResources().getDisplayMetrics());
        for(int i = 0; i < triggerContainer.getChildCount(); i++) {
            View trigger = triggerContainer.getChildAt(i);
            LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) trigger.getLayoutParams();
            iconLayoutParams.setMargins(0, marginPx, 0, marginPx);
        }

        triggerContainer.requestLayout();
    }

    /**
     * Resizes existing rows instead of rebuilding them. Each app icon gets the new square size,
     * toggle icons have their percentage padding recomputed, and then the drawer width, frame
     * margin, slide offset and dismiss choice follow the new width.
     */
    public void applyThemeLayout(OverlayTheme theme) {
        // App drawer dimensions
        int iconSizePx = TextSpacing.interpolatePixels(2, theme.iconSize, getResources().getDisplayMetrics());
        int drawerPaddingPx = TextSpacing.interpolatePixels(3, theme.itemPaddingHorizontal, getResources().getDisplayMetrics());

        // App icon sizes
        for(int i = 0; i < drawerContent.getChildCount(); i++) {
            View triggerSection = drawerContent.getChildAt(i);
            LinearLayout drawerApps = (LinearLayout) triggerSection.findViewById(R.id.ll_apps);

            for (int j = 0; j < drawerApps.getChildCount(); j++) {
                View app = drawerApps.getChildAt(j);
                View icon = app.findViewById(R.id.iv_app_icon);
                String tag = (String) icon.getTag();

                icon.getLayoutParams().width = iconSizePx;
                icon.getLayoutParams().height = iconSizePx;
                icon.requestLayout();

                // Special handling for quick toggle entries
                if(tag.indexOf("qt") == 0) {
                    int iconPad = (int) (iconSizePx / 100f * iconPaddingPercent);
                    icon.setPadding(iconPad, iconPad, iconPad, iconPad);
                }
            }
        }

        // Drawer width
        int drawerWidth = drawerPaddingPx * 2 + iconSizePx;
        drawer.getLayoutParams().width = drawerWidth;
        drawer.requestLayout();
        ((FrameLayout.LayoutParams) slothFrame.getLayoutParams()).setMargins(0, ((FrameLayout.LayoutParams) slothFrame.getLayoutParams()).topMargin, drawerWidth - toggleWidthDiff, 0);

        // While slid out, the offset follows the new width, matching the distance toggleDrawer
        // slides to.
        if(!drawerShown)
            setTranslationX(drawerWidth - toggleWidthDiff);

        updateDismissVisibility(drawerWidth);
    }

    /**
     * Recomputes the drawer width with the same formula as applyTheme and changes only horizontal
     * spacing. Each row's left and right padding are reset while its top and bottom padding stay
     * as they were.
     */
    public void applyThemeWidths(OverlayTheme theme) {
        int iconSizePx = TextSpacing.interpolatePixels(2, theme.iconSize, getResources().getDisplayMetrics());
        int drawerWidth = iconSizePx + TextSpacing.interpolatePixels(3, theme.itemPaddingHorizontal, getResources().getDisplayMetrics()) * 2;
        updateDismissVisibility(drawerWidth);

        drawer.getLayoutParams().width = drawerWidth;
        drawer.requestLayout();
        ((FrameLayout.LayoutParams) slothFrame.getLayoutParams()).setMargins(0, ((FrameLayout.LayoutParams) slothFrame.getLayoutParams()).topMargin, drawerWidth - toggleWidthDiff, 0);
        // The result equals the horizontal padding: for example, a width of 72 minus an icon of
        // 48, divided by 2, gives 12 before the cap.
        int hPadding = (drawerWidth-iconSizePx)/2;
        hPadding = hPadding > appNamePaddingMax ? appNamePaddingMax : hPadding;

        for(int i = 0; i < drawerContent.getChildCount(); i++) {
            View triggerSection = drawerContent.getChildAt(i);
            LinearLayout drawerApps = (LinearLayout) triggerSection.findViewById(R.id.ll_apps);

            for(int j = 0; j < drawerApps.getChildCount(); j++) {
                View appView = drawerApps.getChildAt(j);
                appView.setPadding(hPadding, appView.getPaddingTop(), hPadding, appView.getPaddingBottom());
            }
        }

        if(!drawerShown)
            setTranslationX(drawerWidth - toggleWidthDiff);
    }

    public void setAppPaddingVertical(int paddingDp) {
        // Uses first argument 5, as buildTriggerSections does for vertical padding, and leaves
        // each row's left and right padding unchanged.
        int paddingPx = TextSpacing.interpolatePixels(5, paddingDp, getResources().getDisplayMetrics());
        for(int i = 0; i < drawerContent.getChildCount(); i++) {
            View triggerSection = drawerContent.getChildAt(i);
            LinearLayout drawerApps = (LinearLayout) triggerSection.findViewById(R.id.ll_apps);

            for (int j = 0; j < drawerApps.getChildCount(); j++) {
                View appView = drawerApps.getChildAt(j);
                appView.setPadding(appView.getPaddingLeft(), paddingPx, appView.getPaddingRight(), paddingPx);
            }
        }
    }

    public void setAppTextSize(int sizeSp) {
        // Converts with first argument 4 and applies the size in raw pixels, matching how rows
        // were built.
        int sizePx = TextSpacing.interpolatePixels(4, sizeSp, getResources().getDisplayMetrics());
        for(int i = 0; i < drawerContent.getChildCount(); i++) {
            View triggerSection = drawerContent.getChildAt(i);
            LinearLayout drawerApps = (LinearLayout) triggerSection.findViewById(R.id.ll_apps);

            for (int j = 0; j < drawerApps.getChildCount(); j++) {
                View appView = drawerApps.getChildAt(j);
                TextView textView = (TextView) appView.findViewById(R.id.tv_app_name);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
            }

            drawerApps.requestLayout();
        }
    }

    /**
     * Uses MULTIPLY, as buildTriggerIcons does, so the colour mixes with the icon drawable.
     */
    public void setTriggerIconColor(int color) {
        for(int i = 0; i < triggerContainer.getChildCount(); i++) {
            ImageView trigger = (ImageView) triggerContainer.getChildAt(i);
            trigger.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Recolours each section's trigger icon, each section title, each app name, and the dismiss
     * text and icon. Quick-toggle icons keep their active or inactive tint because only their text
     * is changed here.
     */
    public void setTextColor(int color) {
        for(int i = 0; i < drawerContent.getChildCount(); i++) {
            View triggerSection = drawerContent.getChildAt(i);
            ImageView triggerIcon  = (ImageView) triggerSection.findViewById(R.id.iv_trigger_icon);
            triggerIcon.setColorFilter(color);
        }

        for(int i = 0; i < drawerContent.getChildCount(); i++) {
            View triggerSection = drawerContent.getChildAt(i);
            TextView triggerName = (TextView) triggerSection.findViewById(R.id.tv_trigger_name);
            triggerName.setTextColor(color);
            LinearLayout drawerApps = (LinearLayout) triggerSection.findViewById(R.id.ll_apps);
            for (int j = 0; j < drawerApps.getChildCount(); j++) {
                View appView = drawerApps.getChildAt(j);
                TextView appName = (TextView) appView.findViewById(R.id.tv_app_name);
                appName.setTextColor(color);
            }

            drawerApps.requestLayout();
        }

        dismissText.setTextColor(color);
        dismissIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Stores the new colours for later flips and retints every row whose icon tag starts with
     * "qt". The active state is checked for toggle id 2 with the current toggleState.
     */
    public void setActiveInactiveColors(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;

        for(int i = 0; i < drawerContent.getChildCount(); i++) {
            View triggerSection = drawerContent.getChildAt(i);
            LinearLayout drawerApps = (LinearLayout) triggerSection.findViewById(R.id.ll_apps);

            for (int j = 0; j < drawerApps.getChildCount(); j++) {
                View appView = drawerApps.getChildAt(j);
                ImageView appIcon = (ImageView) appView.findViewById(R.id.iv_app_icon);
                String tag = (String) appIcon.getTag();
                if(tag.indexOf("qt") == 0)
                    appIcon.setColorFilter(QuickToggleUtils.matchesToggleState(2, toggleState) ? this.activeColor : this.inactiveColor);
            }

            drawerApps.requestLayout();
        }
    }

    @Override
    public void onClick(View view) {
        // The frame's id routes to the slide animation. The id assigned only to toggle rows routes
        // to the state flip, and any other row falls through.
        switch(view.getId()) {
            case R.id.fl_sloth_container:
                toggleDrawer();
                break;
            case R.id.v_preview_drawer_app:
                flipToggleState(view);
                break;
        }
    }

    /**
     * Flips toggleState between 1 and 0. It then swaps the tapped row's icon and tint, both
     * evaluated for toggle id 2.
     */
    private void flipToggleState(View view) {
        ImageView appIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
        toggleState = toggleState == 1 ? 0 : 1;
        appIcon.setImageResource(QuickToggleUtils.getToggleIconRes(2, toggleState));
        appIcon.setColorFilter(QuickToggleUtils.matchesToggleState(2, toggleState) ? activeColor : inactiveColor);
    }

    private void toggleDrawer() {
        // Slides by the measured drawer width minus toggleWidthDiff. drawerShown flips right away,
        // so a second click during the 300 ms animation reverses it.
        if(drawerShown)
            animate().translationX(drawer.getWidth()-toggleWidthDiff).setDuration(300).start();
        else
            animate().translationX(0).setDuration(300).start();

        // The flag changes immediately after the animation starts, so the layout setters already
        // see the new position.
        drawerShown = !drawerShown;
    }
}
