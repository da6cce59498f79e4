/*
 * Builds and maintains an overlay made of a narrow column of trigger icons (the sloth) and a
 * scrollable drawer that lists, per trigger, a section of app, quick-toggle and shortcut rows. The
 * constructor reads dimensions, loads the icon pack and calls applyTheme, setSide and setTopOffset
 * in that order. Trigger icons in triggerContainer and sections in triggerSections are kept at
 * matching indices, each tagged with its trigger id, and removal and replacement rely on that
 * pairing. Each row is tagged with a string ("qt:<toggleId>", "sc:<shortcutId>,<triggerId>" or a
 * package name), and clicks, theme updates and icon refreshes all branch on that tag, reporting to
 * the DrawerListener.
 */
package com.soldara.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldara.R;
import com.soldara.help.TextSpacing;
import com.soldara.objects.AppInfo;
import com.soldara.objects.OverlayTheme;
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

public class DrawerView extends FrameLayout implements View.OnClickListener {
	/**
	 * Receives click events and is also asked for quick-toggle states while rows are built or
	 * re-themed.
	 */
	private final DrawerListener listener;
	
	/**
	 * The theme last passed to applyTheme; updateTheme compares an incoming theme against it to
	 * decide which views need redoing.
	 */
	private OverlayTheme theme;
	
	/**
	 * Column of trigger icons; child i is tagged with a Long trigger id and belongs with child i
	 * of triggerSections.
	 */
	private final LinearLayout triggerContainer;

	private final LinearLayout slothLayout;
	/**
	 * Touches inside this container are intercepted; its top and bottom padding add touch area
	 * beyond the visible strip.
	 */
	private final FrameLayout slothContainer;

	/**
	 * Its width covers the trigger column plus the drawer and is set in applyTheme.
	 */
	private final FrameLayout slideOutContainer;
	private final FrameLayout drawerContainer;
	private final ScrollView drawerScroll;
	private final LinearLayout drawerLayout;

	/**
	 * One inflated section per trigger, in the same order as the icons in triggerContainer.
	 */
	private final LinearLayout triggerSections;
	
	/**
	 * Rebuilt by every applyTheme call but only attached to views by setSide or updateTheme; the
	 * left variants are used whenever side is not 0.
	 */
	private LayerDrawable drawerBackground, drawerLeftBackground,
			slothBackground, slothLeftBackground;
	
	private final TextView dismissText;
	private final ImageView dismissIcon;
	
	/**
	 * side starts at -1 so that the constructor's setSide call, which does nothing when the side
	 * is unchanged, applies the layout for any other side value.
	 */
	private int side = -1, topOffset;
	
	/**
	 * Used to add a 4 dp allowance when estimating the trigger column height.
	 */
	private final float density;
	
	/**
	 * Screen height in pixels, used with topOffset to find the space left below the trigger
	 * column.
	 */
	private final int screenHeight;
	
	private final AppPreferences settings;

	/**
	 * Fixed pixel sizes read once from dimension resources, plus the quick-toggle icon padding as
	 * a percentage from an integer resource.
	 */
	private final int
		toggleWidthDiff,
		appNameMaxPadding,
		triggerContainerPadding,
		alignMargin,
		dismissTextMinWidth,
		slothMinWidth,
		sideTouchOverflow,
		verticalTouchOverflow,
		togglePaddingPercent;

	/**
	 * Theme-dependent pixel sizes, recomputed by each applyTheme call.
	 */
	private int
		drawerWidth,
		itemPaddingHorizontal,
		itemPaddingVertical,
		iconPadding,
		triggerIconSize,
		triggerIconMargin,
		iconSize,
		textSize;
	
	/**
	 * Launcher apps keyed by package name; reloaded at most once per section build when a listed
	 * id is missing.
	 */
	private HashMap<String, AppInfo> appInfos;

	private IconPackManager iconPack;
	
	public DrawerView(Context context, OverlayTheme theme,
			int side, int topOffset,
			int screenHeight,
			DrawerListener listener, float density,
			AppPreferences settings) {
		super(context);
		
		// init
		this.screenHeight = screenHeight;
		this.listener = listener;
		this.density = density;
		this.topOffset = topOffset;
		this.settings = settings;
		
		appInfos = LauncherUtils.getLauncherApps(context.getPackageManager());
		
		// inflate layout
		inflate(context, R.layout.v_sloth_drawer, this);
		
		// get references
		triggerContainer = (LinearLayout) findViewById(R.id.ll_triggercontainer);

		slothLayout = (LinearLayout) findViewById(R.id.ll_sloth);
		
		slothContainer = (FrameLayout) findViewById(R.id.fl_sloth_container);

		slideOutContainer = (FrameLayout) findViewById(R.id.fl_slideout_container);
		drawerContainer = (FrameLayout) findViewById(R.id.fl_drawer_container);
		drawerScroll = (ScrollView) findViewById(R.id.sv_drawer);
		drawerLayout = (LinearLayout) findViewById(R.id.drawer);

		triggerSections = (LinearLayout) findViewById(R.id.ll_drawer);
		
		this.dismissText = (TextView) findViewById(R.id.tv_dismiss);
		this.dismissIcon = (ImageView) findViewById(R.id.iv_dismiss);
		
		// dimensions
		toggleWidthDiff = (int)getResources().getDimension(R.dimen.overlay_toggle_width_diff);
		appNameMaxPadding = (int)getResources().getDimension(R.dimen.overlay_app_name_max_padding);
		triggerContainerPadding = (int)getResources().getDimension(R.dimen.overlay_triggercontainer_padding);
		alignMargin = (int)getResources().getDimension(R.dimen.overlay_align_triggercontainer_margin);
		dismissTextMinWidth = (int)getResources().getDimension(R.dimen.overlay_dismiss_text_minwidth);
		slothMinWidth = (int)getResources().getDimension(R.dimen.overlay_sloth_minwidth);
		sideTouchOverflow = (int)getResources().getDimension(R.dimen.overlay_side_touch_overflow);
		verticalTouchOverflow = (int)getResources().getDimension(R.dimen.overlay_top_bottom_touch_overflow);

		// get config values
		togglePaddingPercent = getResources().getInteger(R.integer.config_quick_toggle_icon_padding_percent);
		
		// apply
		iconPack = new IconPackManager(getContext().getPackageManager());
		// The dimension fields must be read before this point because applyTheme uses them, and
		// applyTheme must run before setSide because setSide attaches the backgrounds that
		// applyTheme builds.
		applyIconPack(settings.getIconPack());
		applyTheme(theme);
		setSide(side);
		setTopOffset(topOffset);

		// dismiss text click event
		dismissText.setOnClickListener(this);
	}
	
	/**
	 * A null package name resets to default icons; if loading fails a toast is shown and the
	 * stored icon pack setting is cleared, so later reads of that setting return null.
	 */
	private void applyIconPack(String packageName) {
		if (packageName == null)
			iconPack.reset();
		else {
			if (!iconPack.loadIconPack(packageName)) {
				ToastHelper.showToastResource(getContext(), R.string.error_loading_icon_pack);
				settings.setIconPack(null);
			}
		}
	}
	
	/**
	 * Stores the theme, rebuilds the four background drawables and recomputes every size field,
	 * then resizes the drawer and slide-out container and recolours the dismiss controls;
	 * backgrounds are not attached here.
	 */
	public void applyTheme(OverlayTheme theme) {
		this.theme = theme;
		
		// sloth background
		LayerDrawable layers = (LayerDrawable) getResources().getDrawable(R.drawable.sloth);
		
		// In each of the four drawables the background layer takes the theme colour and both
		// shadow layers take its alpha, so a translucent background gets equally translucent
		// shadows.
		GradientDrawable shape = (GradientDrawable)layers.findDrawableByLayerId(R.id.shape_background);
		shape.setColor(theme.backgroundColor);

		shape = (GradientDrawable)layers.findDrawableByLayerId(R.id.shape_background_shadow_1);
		shape.setAlpha(Color.alpha(theme.backgroundColor));

		shape = (GradientDrawable)layers.findDrawableByLayerId(R.id.shape_background_shadow_2);
		shape.setAlpha(Color.alpha(theme.backgroundColor));

		slothBackground = layers;
		
		// left sloth background
		layers = (LayerDrawable) getResources().getDrawable(R.drawable.sloth_l);
		
		shape = (GradientDrawable)layers.findDrawableByLayerId(R.id.shape_background);
		shape.setColor(theme.backgroundColor);

		shape = (GradientDrawable)layers.findDrawableByLayerId(R.id.shape_background_shadow_1);
		shape.setAlpha(Color.alpha(theme.backgroundColor));

		shape = (GradientDrawable)layers.findDrawableByLayerId(R.id.shape_background_shadow_2);
		shape.setAlpha(Color.alpha(theme.backgroundColor));

		slothLeftBackground = layers;
		
		// drawer background
		layers = (LayerDrawable) getResources().getDrawable(R.drawable.drawer);
		
		shape = (GradientDrawable)layers.findDrawableByLayerId(R.id.shape_background);
		shape.setColor(theme.backgroundColor);

		shape = (GradientDrawable)layers.findDrawableByLayerId(R.id.shape_background_shadow_1);
		shape.setAlpha(Color.alpha(theme.backgroundColor));

		shape = (GradientDrawable)layers.findDrawableByLayerId(R.id.shape_background_shadow_2);
		shape.setAlpha(Color.alpha(theme.backgroundColor));

		drawerBackground = layers;
		
		// left drawer background
		layers = (LayerDrawable) getResources().getDrawable(R.drawable.drawer_l);
		
		shape = (GradientDrawable)layers.findDrawableByLayerId(R.id.shape_background);
		shape.setColor(theme.backgroundColor);

		shape = (GradientDrawable)layers.findDrawableByLayerId(R.id.shape_background_shadow_1);
		shape.setAlpha(Color.alpha(theme.backgroundColor));

		shape = (GradientDrawable)layers.findDrawableByLayerId(R.id.shape_background_shadow_2);
		shape.setAlpha(Color.alpha(theme.backgroundColor));

		drawerLeftBackground = layers;

		// sizes
		triggerIconSize = TextSpacing.interpolatePixels(0, theme.triggerIconSize, getResources().getDisplayMetrics());
		triggerIconMargin = TextSpacing.interpolatePixels(1, theme.triggerIconMargin, getResources().getDisplayMetrics());
		iconSize = TextSpacing.interpolatePixels(2, theme.iconSize, getResources().getDisplayMetrics());
		textSize = TextSpacing.interpolatePixels(4, theme.textSize, getResources().getDisplayMetrics());
		itemPaddingVertical = TextSpacing.interpolatePixels(5, theme.itemPaddingVertical, getResources().getDisplayMetrics());
		
		int horizontalPadding = TextSpacing.interpolatePixels(3, theme.itemPaddingHorizontal, getResources().getDisplayMetrics());

		// Dividing by 100f keeps the fraction: iconSize 48 and a percent of 20 give 9.6, truncated
		// to 9, where integer division 48/100 would give 0.
		iconPadding = (int)(iconSize / 100f * togglePaddingPercent);
		
		// The drawer is one icon wide plus horizontal padding on both sides, e.g. padding 16 and
		// icon 48 give 80.
		drawerWidth = horizontalPadding*2 + iconSize;

		// This recovers the padding from the width, e.g. (80 - 48) / 2 = 16, then caps it at
		// appNameMaxPadding, so rows may have less padding than the drawer width allows.
		itemPaddingHorizontal = (drawerWidth - iconSize)/2;
		if (itemPaddingHorizontal > appNameMaxPadding)
			itemPaddingHorizontal = appNameMaxPadding;
		
		drawerLayout.getLayoutParams().width = drawerWidth;
		drawerLayout.requestLayout();
		
		updateDismissVisibility(drawerWidth);

		// Width of the trigger column: icon plus padding on both sides plus the alignment margin,
		// raised to at least slothMinWidth - toggleWidthDiff, e.g. 32 + 2*4 + 2 = 42 becomes 48
		// when that minimum is 48.
		int slideoutWidth = triggerIconSize + triggerContainerPadding*2;

		slideoutWidth += alignMargin;

		if (slideoutWidth < slothMinWidth - toggleWidthDiff)
			slideoutWidth = slothMinWidth - toggleWidthDiff;
		
		// Adding the drawer and the side touch overflow gives the full slide-out width, e.g. 48 +
		// 80 plus the overflow.
		slideoutWidth += drawerWidth;
		
		slideOutContainer.getLayoutParams().width = slideoutWidth + sideTouchOverflow; // sloth touch overflow
		
		slideOutContainer.requestLayout();
		
		dismissText.setTextColor(theme.textColor);
		dismissIcon.setColorFilter(theme.textColor,
				PorterDuff.Mode.MULTIPLY);
	}
	
	/**
	 * Does nothing if the side is unchanged; side 0 puts the sloth container at left gravity, the
	 * drawer at right, the scrollbar on the right and the alignment margin on the trigger
	 * container's left, and any other value mirrors all of these and uses the left backgrounds.
	 */
	public void setSide(int side) {
		if (this.side != side) {
			this.side = side;
			
			int slothContainerGravity, drawerContainerGravity;
			int triggerSectionsGravity;
			
			int marginLeft, marginRight;
			
			int scrollPosition;
			
			if (this.side == 0) {
				// backgrounds
				ViewUtils.setBackground(slothLayout, slothBackground);
				ViewUtils.setBackground(drawerLayout, drawerBackground);
				
				// sloth container
				slothContainerGravity = Gravity.LEFT;
				
				// drawer container
				drawerContainerGravity = Gravity.RIGHT;
				
				// triggersections
				triggerSectionsGravity = Gravity.RIGHT;
				
				// scroll
				scrollPosition = View.SCROLLBAR_POSITION_RIGHT;
				
				// margins
				marginLeft = alignMargin;
				marginRight = 0;
			}
			else {
				// backgrounds
				ViewUtils.setBackground(slothLayout, slothLeftBackground);
				ViewUtils.setBackground(drawerLayout, drawerLeftBackground);

				// sloth container
				slothContainerGravity = Gravity.RIGHT;
				
				// drawer container
				drawerContainerGravity = Gravity.LEFT;
				
				// triggersections
				triggerSectionsGravity = Gravity.LEFT;
				
				// scroll
				scrollPosition = View.SCROLLBAR_POSITION_LEFT;
				
				// margins
				marginLeft = 0;
				marginRight = alignMargin;
			}
			
			// drawer container gravity
			((FrameLayout.LayoutParams)drawerContainer.getLayoutParams()).gravity =
					drawerContainerGravity;
	
			// drawer gravity
			((FrameLayout.LayoutParams)drawerLayout.getLayoutParams()).gravity = 
					triggerSectionsGravity;
			
			// slothcontainer gravity
			((FrameLayout.LayoutParams)slothContainer.getLayoutParams()).gravity =
					slothContainerGravity;
			
			// trigger container margins
			((LinearLayout.LayoutParams)triggerContainer.getLayoutParams()).setMargins(marginLeft, 0, marginRight, 0);
			
			// scroll position
			drawerScroll.setVerticalScrollbarPosition(scrollPosition);
		}
	}

	/**
	 * A touch whose raw screen position falls inside the sloth container is claimed by this view
	 * before its children see it; other touches follow the normal dispatch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (LauncherUtils.isPointInView(ev.getRawX(), ev.getRawY(), slothContainer))
			return true;
		else
			return super.onInterceptTouchEvent(ev);
	}

	/**
	 * The container's top edge ends up at offset in total: up to verticalTouchOverflow of it
	 * becomes top padding (extra touch area) and the rest is top margin, e.g. offset 100 with
	 * overflow 24 gives padding 24 and margin 76, while offset 10 gives padding 10 and margin 0.
	 */
	public void setTopOffset(int offset) {
		this.topOffset = offset;
		
		// invisible roof
		int paddingTop = offset >= verticalTouchOverflow ? verticalTouchOverflow : offset;
		
		// Bottom padding is reset to 0 here; updateBottomPadding sets it again.
		slothContainer.setPadding(slothContainer.getPaddingLeft(),
				paddingTop,
				slothContainer.getPaddingRight(),
				0);
			
		FrameLayout.LayoutParams params = (LayoutParams) slothContainer.getLayoutParams();
		
		params.setMargins(0, offset-paddingTop, params.rightMargin, 0);
		
		slothContainer.setLayoutParams(params);
	}
	
	public int getDrawerWidth() {
		return drawerWidth;
	}
	
	/**
	 * The text label is shown only when the drawer is strictly wider than dismissTextMinWidth;
	 * otherwise the icon takes its place.
	 */
	private void updateDismissVisibility(int drawerWidth) {
		if (drawerWidth > dismissTextMinWidth) {
			dismissText.setVisibility(VISIBLE);
			dismissIcon.setVisibility(GONE);
		}
		else {
			dismissText.setVisibility(GONE);
			dismissIcon.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * The icon and its section are both appended at the end, which keeps their indices paired.
	 */
	public void addTrigger(Trigger trigger) {
		addTriggerIcon(trigger);
		addTriggerSection(trigger, -1);
	}
	
	private void addTriggerIcon(Trigger trigger) {
		// create
		ImageView iconView = new ImageView(getContext());
		// The icon drawable is looked up by name from the trigger type.
		iconView.setImageResource(LauncherUtils.getDrawableId(getContext(), "trigger_" + trigger.type));
		iconView.setColorFilter(theme.triggerIconColor,
				PorterDuff.Mode.MULTIPLY);
		
		// layoutparams
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(triggerIconSize, triggerIconSize);
		params.setMargins(0, triggerIconMargin, 0, triggerIconMargin);
		iconView.setLayoutParams(params);
		
		// The trigger id is stored as a boxed Long, which removeTrigger and replaceTriggerSection
		// unbox for comparison.
		iconView.setTag(trigger.triggerId);
		
		// add
		triggerContainer.addView(iconView);
	}
	
	/**
	 * Builds one row per id in trigger.apps and inserts the section at index, or appends it when
	 * index is -1; ids for apps that cannot be found are skipped without a row.
	 */
	private void addTriggerSection(Trigger trigger, int index) {
		// inflate view
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		View section = inflater.inflate(R.layout.v_slothslideout_triggersection, triggerSections, false);
		
		section.setTag(trigger.triggerId);
		
		// get subviews
		LinearLayout appLayout = (LinearLayout) section.findViewById(R.id.ll_apps);
		ImageView triggerIcon = (ImageView) section.findViewById(R.id.iv_trigger_icon);
		TextView triggerName = (TextView) section.findViewById(R.id.tv_trigger_name);
		
		// apply theme
		triggerIcon.setColorFilter(theme.textColor,
				PorterDuff.Mode.MULTIPLY);
		triggerName.setTextColor(theme.textColor);
				
		// set trigger name & icon
		triggerName.setText(trigger.name);
		triggerIcon.setImageResource(LauncherUtils.getDrawableId(getContext(),
				"trigger_" + trigger.type));
		
		// create & add app views
		boolean appInfosUpdated = false;
		
		for (String id : trigger.apps) {
			// inflate view
			View app = inflater.inflate(R.layout.v_slothslideout_app, appLayout, false);
			
			// get subviews
			ImageView appIcon = (ImageView) app.findViewById(R.id.iv_app_icon);
			TextView appName = (TextView) app.findViewById(R.id.tv_app_name);

			// set icon & label
			if (id.startsWith("qt:")) {
				// quick toggle
				int toggleId = Integer.valueOf(id.substring(3));
				int toggleState = listener.getQuickToggleState(toggleId, false);
				
				// set icon & label
				appIcon.setImageResource(QuickToggleUtils.getToggleIconRes(toggleId, toggleState));
								
				appIcon.setColorFilter(QuickToggleUtils.matchesToggleState(toggleId, toggleState) ? theme.toggleActiveColor : theme.toggleInactiveColor);
				appIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
				appIcon.setBackgroundResource(R.drawable.bg_toggle);
				
				appName.setTextColor(theme.textColor);
				appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				appName.setText(QuickToggleUtils.getQuickToggleName(getContext(), toggleId));
				
				// tag
				app.setTag(id);
			}
			else if (id.startsWith("sc:")) {
				// shortcut
				Shortcut shortcut = trigger.findShortcut(Long.valueOf(id.substring(3)));
				
				// get icon
				Bitmap iconBitmap = ShortcutIcons.loadShortcutIcon(shortcut, getContext(), iconSize);
				
				// A shortcut whose icon cannot be loaded shows the error drawable tinted with the
				// shortcut error colour.
				if (iconBitmap == null) {
					// icon error
					iconBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.ico_add_shortcut_error);
					
					appIcon.setColorFilter(getResources().getColor(R.color.shortcut_error));
				}
				
				// set icon & label
				appIcon.setImageBitmap(iconBitmap);
				
				appName.setTextColor(theme.textColor);
				appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				appName.setText(shortcut.name);
				
				// tag
				app.setTag(id + "," + trigger.triggerId);
			}
			else {
				// app
				AppInfo appInfo = appInfos.get(id);
				
				// On the first missing id the app list is reloaded and looked up again; if the app
				// is still absent, or the list was already reloaded in this section, the row is
				// dropped.
				if (appInfo == null) {
					// if app cannot be found, refresh app list
					if (appInfosUpdated) {
						// already updated and app was still not found
						continue;
					}
					else {
						appInfos = LauncherUtils.getLauncherApps(getContext().getPackageManager());
						appInfo = appInfos.get(id);
						appInfosUpdated = true;
						
						if (appInfo == null)
							continue;
					}
				}
				
				// set icon & label
				appIcon.setImageDrawable(iconPack.getIcon(id));
				
				appName.setTextColor(theme.textColor);
				appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				appName.setText(appInfo.label);
				
				// tag
				app.setTag(appInfo.packageName);
			}
			
			// layout params
			appIcon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
			app.setPadding(itemPaddingHorizontal, itemPaddingVertical, itemPaddingHorizontal, itemPaddingVertical);

			// onclick listener
			app.setOnClickListener(this);
			
			// add
			appLayout.addView(app);
		}
		
		// add section to view
		if (index == -1)
			triggerSections.addView(section);
		else
			triggerSections.addView(section, index);
	}
	
	public void updateTheme(OverlayTheme theme) {		
		// All three flags are computed before applyTheme replaces this.theme, since after that the
		// comparison would be against the new theme itself.
		boolean updateBackground = (theme.backgroundColor != this.theme.backgroundColor),
				updateTriggerContainer = !(theme.triggerIconColor == this.theme.triggerIconColor &&
				theme.triggerIconSize == this.theme.triggerIconSize &&
				theme.triggerIconMargin == this.theme.triggerIconMargin),
				updateTriggerSectionViews = !(theme.textColor == this.theme.textColor &&
				theme.iconSize == this.theme.iconSize &&
				theme.itemPaddingHorizontal == this.theme.itemPaddingHorizontal &&
				theme.itemPaddingVertical == this.theme.itemPaddingVertical &&
				theme.textSize == this.theme.textSize &&
				theme.toggleActiveColor == this.theme.toggleActiveColor &&
				theme.toggleInactiveColor == this.theme.toggleInactiveColor);
		
		// applyTheme recomputes every size and drawable when any group differs, but only the
		// changed groups are pushed onto the existing views below.
		if (updateBackground || updateTriggerContainer || updateTriggerSectionViews) {
			// set theme
			applyTheme(theme);
			
			// applyTheme created new drawables, so they are attached again for the current side.
			if (updateBackground) {
				// background
				if (side == 0) {
					ViewUtils.setBackground(slothLayout, slothBackground);
					ViewUtils.setBackground(drawerLayout, drawerBackground);
				} else {
					ViewUtils.setBackground(slothLayout, slothLeftBackground);
					ViewUtils.setBackground(drawerLayout, drawerLeftBackground);
				}
			}
			
			// Recolours and resizes every existing trigger icon with the new size and margins.
			if (updateTriggerContainer) {
				// triggers bg & height
				for (int i = 0; i < triggerContainer.getChildCount(); i++) {				
					ImageView icons = (ImageView) triggerContainer.getChildAt(i);
					icons.setColorFilter(theme.triggerIconColor, PorterDuff.Mode.MULTIPLY);
					icons.getLayoutParams().height = triggerIconSize;
					icons.getLayoutParams().width = triggerIconSize;
					((LinearLayout.LayoutParams)icons.getLayoutParams()).setMargins(0, triggerIconMargin, 0, triggerIconMargin);
				}
				
				triggerContainer.requestLayout();
			}
			
			// Re-themes every existing row; quick-toggle rows also get a fresh state query for
			// their tint, while row images are left as they are.
			if (updateTriggerSectionViews) {
				for (int sectionIndex = 0; sectionIndex < triggerSections.getChildCount(); sectionIndex++) {
					View section = triggerSections.getChildAt(sectionIndex);
					
					ImageView icon = (ImageView) section.findViewById(R.id.iv_trigger_icon);
					TextView name = (TextView) section.findViewById(R.id.tv_trigger_name);
					
					icon.setColorFilter(theme.textColor);
					name.setTextColor(theme.textColor);
					
					LinearLayout appsLayout = (LinearLayout) section.findViewById(R.id.ll_apps);
					
					for (int appIndex = 0; appIndex <  appsLayout.getChildCount(); appIndex++) {
						// get subviews
						View app = appsLayout.getChildAt(appIndex);
						
						ImageView appIcon = (ImageView) app.findViewById(R.id.iv_app_icon);
						TextView appName = (TextView) app.findViewById(R.id.tv_app_name);
						
						String id = (String) app.getTag();
						
						if (id.startsWith("qt:")) {
							// quick toggle
							int toggleId = Integer.valueOf(id.substring(3));
							int toggleState = listener.getQuickToggleState(toggleId, false);

							appIcon.setColorFilter(QuickToggleUtils.matchesToggleState(toggleId, toggleState) ? theme.toggleActiveColor : theme.toggleInactiveColor);
							appIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
						}
						
						appName.setTextColor(theme.textColor);
						appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						
						appIcon.getLayoutParams().width = iconSize;
						appIcon.getLayoutParams().height = iconSize;
						
						app.setPadding(itemPaddingHorizontal, itemPaddingVertical, itemPaddingHorizontal, itemPaddingVertical);
						
						app.requestLayout();
					}
				}
			}
		}
	}
	
	/**
	 * Finds the trigger by its icon tag and removes the icon and the section at the same index;
	 * the Long tag is unboxed, so ids are compared by value, only the first match is removed and
	 * an unknown id changes nothing.
	 */
	public void removeTrigger(long triggerId) {
		for (int i = 0; i < triggerContainer.getChildCount(); i++) {
			if ((Long)triggerContainer.getChildAt(i).getTag() == triggerId) {
				// remove
				triggerContainer.removeViewAt(i);
				triggerSections.removeViewAt(i);
				
				break;
			}
		}
	}
	
	public void updateBottomPadding() {
		// Estimated column height: (icon + 2 margins) per trigger plus padding on both ends plus 4
		// dp, e.g. three triggers of 32 + 2*4 with padding 4 at density 3 give 120 + 8 + 12 = 140.
		int triggerContainerHeight = (int) ((triggerIconSize + triggerIconMargin*2)*triggerContainer.getChildCount() + triggerContainerPadding*2 + (4*density));
		// The space left below the column is clamped to between 0 and verticalTouchOverflow, e.g.
		// 1920 - 400 - 140 = 1380 becomes the overflow value.
		int bottomPadding = screenHeight - topOffset - triggerContainerHeight;
		
		// 0 - verticalTouchOverflow
		if (bottomPadding > verticalTouchOverflow)
			bottomPadding = verticalTouchOverflow;
		else if (bottomPadding < 0)
			bottomPadding = 0;
		
		// Padding is only reset when the value actually changes.
		if (bottomPadding != slothContainer.getPaddingBottom())
			slothContainer.setPadding(slothContainer.getPaddingLeft(), slothContainer.getPaddingTop(), slothContainer.getPaddingRight(), bottomPadding);
	}
	
	/**
	 * Rebuilds the section at the same index as the trigger's icon, so the pairing holds; the icon
	 * itself is left unchanged and an unknown id does nothing.
	 */
	public void replaceTriggerSection(Trigger trigger) {
		for (int i = 0; i < triggerContainer.getChildCount(); i++) {
			if ((Long)triggerContainer.getChildAt(i).getTag() == trigger.triggerId) {
				// remove section
				triggerSections.removeViewAt(i);
				
				// recreate
				addTriggerSection(trigger, i);
				
				break;
			}
		}
	}

	/**
	 * Loads the given icon pack (or resets for null) and reassigns icons only on app rows; rows
	 * whose tag contains "qt:" or "sc:" keep their icons.
	 */
	public void refreshAppIcons(String packageName) {
		applyIconPack(packageName);
		
		for (int t = 0; t < triggerSections.getChildCount(); t++) {
			LinearLayout appContainer = (LinearLayout) triggerSections.getChildAt(t).findViewById(R.id.ll_apps);
			for (int a = 0; a < appContainer.getChildCount(); a++) {			
				View v = appContainer.getChildAt(a);
				
				ImageView icon = (ImageView) v.findViewById(R.id.iv_app_icon);
				String id = (String) v.getTag();
				
				if (!id.contains("qt:") &&
						!id.contains("sc:"))
					icon.setImageDrawable(iconPack.getIcon(id));
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The dismiss text is the only view handled here that is not a row; every other click is
		// dispatched on the row's string tag.
		if (view == dismissText) {
			// dismiss
			listener.onDismissClicked();
		}
		else {		
			String id = (String) view.getTag();
	
			// Toggling reports only onQuickToggle and never onItemLaunched.
			if (id.startsWith("qt:")) {
				// toggle it
				int toggleId = Integer.valueOf(id.substring(3));
				listener.onQuickToggle(toggleId);
			}
			else if (id.startsWith("sc:")) {
				// launch shortcut
				String[] parts = id.substring(3).split(",");
				
				long triggerId = Long.valueOf(parts[1]);
				long shortcutId = Long.valueOf(parts[0]);
				
				listener.onShortcutClick(triggerId, shortcutId);
			
				// dismiss
				listener.onItemLaunched();
			}
			else {
				// launch app
				Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(id);
				// An app removed since the drawer was built has no launch intent and is not started.
				if (launchIntent != null) {
					// The context is the application context, so the app needs a task of its own.
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(launchIntent);
				}

				// dismiss
				listener.onItemLaunched();
			}
		}
	}

	public void scrollToTop() {
		drawerScroll.setScrollY(0);
	}

	/**
	 * Updates the icon image and tint of every row tagged "qt:<toggleId>" in the first section
	 * whose tag equals triggerId; labels and other sections are not touched.
	 */
	public void updateQuickToggle(long triggerId, int toggleId, int toggleState) {
		// get quick toggle
		for (int t = 0; t < triggerSections.getChildCount(); t++) {
			View section = triggerSections.getChildAt(t);
			
			if ((Long) section.getTag() == triggerId) {
				LinearLayout appContainer = (LinearLayout) section.findViewById(R.id.ll_apps);
	
				for (int a = 0; a < appContainer.getChildCount(); a++) {
					View v = appContainer.getChildAt(a);
					
					ImageView icon = (ImageView) v.findViewById(R.id.iv_app_icon);
					String id = (String) v.getTag();
					
					if (id.equals("qt:" + toggleId)) {
						// set icon
						icon.setImageResource(QuickToggleUtils.getToggleIconRes(toggleId, toggleState));
						
						// set color
						icon.setColorFilter(QuickToggleUtils.matchesToggleState(toggleId, toggleState) ? theme.toggleActiveColor : theme.toggleInactiveColor);
					}
				}

				break;
			}
		}
	}
}
