/*
 * Renders one row per Trigger: a type icon tinted by whether the trigger's id is in
 * activeTriggerIds, its name, a summary of its apps, and a status badge. The trigger list and both
 * id sets are held by reference, so each bind reads their current contents. The app summary
 * resolves each entry through quick toggle names, the trigger's own shortcuts or the appInfos map.
 * A badge click carries the trigger id, stored as the badge's tag, back to the
 * TriggerActionListener.
 */
package com.soldara.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldara.R;
import com.soldara.objects.AppInfo;
import com.soldara.objects.Shortcut;
import com.soldara.objects.Trigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class TriggerAdapter
extends BaseAdapter implements View.OnClickListener {

    private final LayoutInflater                inflater;
    private final Context                       context;
    private final int                           activeColor;
    private final int                           inactiveColor;
    private final HashMap<String, AppInfo>      appInfos;
    private final ArrayList<Trigger>            triggers;
    private final HashSet<Long>                 activeTriggerIds;
    private final HashSet<Long>                 hiddenTriggerIds;
    private final TriggerActionListener         listener;
    /**
     * Maps a trigger type to its drawable id. A missing key reads as 0, which means the type has
     * not been looked up yet.
     */
    private final SparseIntArray                iconCache = new SparseIntArray();

      ///////////////////////////////////////////////////////////////////

    public TriggerAdapter(ArrayList<Trigger> triggers, LayoutInflater inflater, Context context,
    		              HashSet<Long> activeTriggerIds, HashSet<Long> hiddenTriggerIds,
    		              TriggerActionListener l, HashMap<String, AppInfo> appInfos) {
        this.triggers         = triggers;
        this.inflater         = inflater;
        this.context          = context;
        this.appInfos         = appInfos;
        this.activeTriggerIds = activeTriggerIds;
        this.hiddenTriggerIds = hiddenTriggerIds;
        this.listener         = l;
        this.activeColor      = context.getResources().getColor(R.color.trigger_active);
        this.inactiveColor    = context.getResources().getColor(R.color.trigger_inactive);
    }

      ///////////////////////////////////////////////////////////////////

    public int getCount() {
        return triggers.size();
    }

     ////////////////////////////////////////////////////////////////////

    public Object getItem(int position) {
        return triggers.get(position);
    }

     ////////////////////////////////////////////////////////////////////

    public long getItemId(int position) {
        // Returns -1 for an out-of-range position instead of throwing, and otherwise the trigger's
        // own id.
        return position >= triggers.size() ? -1 : triggers.get(position).triggerId;
    }

     ///////////////////////////////////////////////////////////////////

    /**
     * Return a view for the given item
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        TriggerHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_trigger, parent,false);
            holder = new TriggerHolder();
            holder.groupingView   = (TextView)  convertView.findViewById(R.id.tv_trigger_grouping);
            holder.typeIcon       = (ImageView)  convertView.findViewById(R.id.iv_trigger_type);
            holder.secondaryIcon  = (ImageView)  convertView.findViewById(R.id.iv_secondary_action);
            holder.nameView       = (TextView)  convertView.findViewById(R.id.tv_trigger_name);
            holder.appsView       = (TextView)  convertView.findViewById(R.id.tv_apps);
            convertView.setTag(holder);
        }
        if (holder == null){
            // A recycled row brings back the holder stored in its tag at inflation.
            holder = (TriggerHolder) convertView.getTag();
        }

        Trigger trigger = triggers.get(position);
        // Show a special section divider
        if (position > 0 && !trigger.active && triggers.get(position - 1).active) {
        	// Uses the trigger's own active flag, not activeTriggerIds, and shows only where an
        	// active trigger is followed by an inactive one. Flags true, true, false, false put
        	// the divider at position 2 only.
        	holder.groupingView.setVisibility(View.VISIBLE);
        	holder.groupingView.setOnClickListener(this);
        } else {
        	// Recycled rows must have the divider and its listener cleared, or a row reused at
        	// another position would keep them.
        	holder.groupingView.setVisibility(View.GONE);
        	holder.groupingView.setOnClickListener(null);
        }
        // Set the trigger active/inactive color
        if (activeTriggerIds.contains(trigger.triggerId)) {
            // SRC_ATOP paints the color over the icon's opaque pixels, so the icon keeps its
            // shape.
            holder.typeIcon.setColorFilter(activeColor,  PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.typeIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
        }
        // Show a drawable based on the trigger type
        int typeDrawableId = triggerIconResource(trigger.type);
        // Resolved through the per-type cache in triggerIconResource.
        holder.typeIcon.setImageResource(typeDrawableId);
        // Set the trigger name
        holder.nameView.setText(trigger.name);
        // Set the app names
        String appNames = "(" + trigger.apps.length + ") ";
        // The count prefix counts every entry, including ones that resolve to no name. For apps
        // {"qt:2", "com.x"}, with a named toggle and com.x missing from appInfos, the text becomes
        // "(2) " plus the toggle name and ", ", and the trim below removes that trailing
        // separator.
        for (int i = 0; i < trigger.apps.length; i++) {
        	String packageString = trigger.apps[i];
        	String appName = null;
        	// An entry is "qt:<id>" for a quick toggle, "sc:<id>" for one of this trigger's
        	// shortcuts, or otherwise a package name looked up in appInfos. The text after a
        	// prefix must be a number, or valueOf throws NumberFormatException.
        	if (packageString.indexOf("qt:") == 0) {
            	int toggleId = Integer.valueOf(packageString.substring(3));
                appName = com.soldara.objects.QuickToggleUtils.getQuickToggleName(inflater.getContext(), toggleId);
        	} else if (packageString.indexOf("sc:") == 0) {
            	long shortcutId = Long.valueOf(packageString.substring(3));
            	// Only shortcuts that findShortcut locates on this trigger are named; an unknown
            	// id adds nothing.
            	Shortcut shortcut = trigger.findShortcut(shortcutId);
            	if (shortcut != null) {
                	appName = shortcut.name;
            	}
        	} else {
        		AppInfo info = appInfos.get(packageString);
				if (info != null) {
					appName = info.label;
				}
        	}
            if (appName != null) {
                appNames += appName;
                if (i < trigger.apps.length - 1) {
                    appNames += ", ";
                }
            }
        }
        // A left-out last entry leaves the separator after the name before it.
        if (appNames.endsWith(", ")) appNames = appNames.substring(0, appNames.length() - 2);
        holder.appsView.setText(appNames);
        // Set the trigger status icon
        boolean hidden = hiddenTriggerIds.contains(trigger.triggerId);
        boolean receiving = activeTriggerIds.contains(trigger.triggerId);
        // Being hidden (dismissed) takes precedence over receiving. With neither, no badge is
        // shown.
        int statusDrawableId = statusIconResource(hidden, receiving);
        // A result of -1 from statusIconResource means no badge.
        if (statusDrawableId != -1) {
        	holder.secondaryIcon.setVisibility(View.VISIBLE);
            holder.secondaryIcon.setImageResource(statusDrawableId);
            // Add the ID
            holder.secondaryIcon.setTag(trigger.triggerId);
            holder.secondaryIcon.setOnClickListener(this);
        } else {
        	// INVISIBLE rather than GONE keeps the badge's space in the row. Clearing the listener
        	// stops a recycled badge from reporting the id left in its tag.
        	holder.secondaryIcon.setVisibility(View.INVISIBLE);
        	holder.secondaryIcon.setOnClickListener(null);
        }

        return convertView;
    }

     ////////////////////////////////////////////////////////////////////

    private int triggerIconResource(int type) {
    	// SparseIntArray.get gives 0 for an absent key. Type 4 first calls getDrawableId with
    	// "trigger_4" and caches the result, and later binds read it from the cache. A result of 0
    	// cannot be told apart from an absent key, so it is looked up again on each call.
    	int resourceId = iconCache.get(type);
    	if (resourceId == 0) {
    		resourceId = com.soldara.util.LauncherUtils.getDrawableId(context, "trigger_" + type);
    		iconCache.put(type, resourceId);
    	}
        return resourceId;
    }

     ////////////////////////////////////////////////////////////////////

    private int statusIconResource(boolean hidden, boolean receiving) {
        // Hidden wins: with hidden and receiving both true, the result is still the hidden
        // drawable.
        return hidden ? R.drawable.ico_trigger_status_hidden
                                : (receiving ? R.drawable.ico_trigger_status_visible : -1);
    }

     ///////////////////////////////////////////////////////////////////////

    @Override
	public void onClick(View v) {
    	// The grouping divider also sends its clicks here, but only the status badge passes its
    	// tagged id to the listener.
    	if (v.getId() == R.id.iv_secondary_action) {
        	Long id = (Long) v.getTag();
        	listener.onActionClick(id);
    	}
	}
}
