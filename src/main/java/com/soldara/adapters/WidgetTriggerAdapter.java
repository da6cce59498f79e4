/*
 * Renders selectable trigger tiles. Each row shows a type icon tinted by whether the trigger's id
 * is in activeTriggerIds, the trigger name, and a badge marking whether it is the selected
 * trigger. Tapping a tile's icon frame reports that trigger's id to the WidgetTriggerListener. The
 * selection is the single selectedId field, set in the constructor and by setSelectedId, and
 * compared against each trigger on every bind.
 */
package com.soldara.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldara.R;
import com.soldara.objects.Trigger;

import java.util.ArrayList;
import java.util.HashSet;

public class WidgetTriggerAdapter extends BaseAdapter implements View.OnClickListener {

    private final LayoutInflater                inflater;
    private final Context                       context;
    private final int                           activeColor;
    private final int                           inactiveColor;
    private final int                           selectedColor;
    private final int                           normalColor;
    private final ArrayList<Trigger>            triggers;
    private final HashSet<Long>                 activeTriggerIds;
    private final WidgetTriggerListener         listener;
    /**
     * Type to drawable id cache; 0, the value returned for a missing key, means the type has not
     * been looked up yet.
     */
    private final SparseIntArray                iconCache = new SparseIntArray();
    /**
     * Compared with each trigger's id while binding; a match turns and recolors that row's badge.
     */
    private long                                selectedId;

	/////////////////////////////////////////////////////////////////

	public WidgetTriggerAdapter(Context context, ArrayList<Trigger> triggers,
								HashSet<Long> activeTriggerIds,
								WidgetTriggerListener l,
								long selectedId) {
		this.triggers         = triggers;
		this.context		  = context;
		this.inflater         = LayoutInflater.from(context);
		this.activeTriggerIds = activeTriggerIds;
		this.listener         = l;
		this.selectedId       = selectedId;
		this.activeColor      = context.getResources().getColor(R.color.trigger_active);
		this.inactiveColor    = context.getResources().getColor(R.color.trigger_inactive);
		this.selectedColor    = context.getResources().getColor(R.color.sloth_b);
		this.normalColor      = context.getResources().getColor(R.color.sloth_a);
	}

	 /////////////////////////////////////////////////////////////

	public int getCount() {
		return triggers.size();
	}

	 ///////////////////////////////////////////////////////////////////

	public Object getItem(int position) {
		return triggers.get(position);
	}

	 ///////////////////////////////////////////////////////////////////

	public long getItemId(int position) {
		// Gives -1 past the end instead of throwing, and otherwise the trigger id.
		return position >= triggers.size() ? -1 : triggers.get(position).triggerId;
	}

	 /////////////////////////////////////////////////////////////

	public View getView(int position, View convertView, ViewGroup parent) {
		ToggleTileHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_widgettrigger, parent,false);
			holder = new ToggleTileHolder();
			holder.groupingView   = (TextView)     convertView.findViewById(R.id.tv_trigger_grouping);
			holder.icon           = (ImageView)    convertView.findViewById(R.id.iv_trigger_type);
			holder.badge          = (ImageView)    convertView.findViewById(R.id.iv_secondary_action);
			holder.iconFrame      = (FrameLayout)  convertView.findViewById(R.id.fl_secondary_action);
			holder.nameView       = (TextView)     convertView.findViewById(R.id.tv_trigger_name);
			// Set once per inflated row. The id it reports comes from the tag refreshed on every
			// bind, so a recycled frame reports the trigger it currently shows.
			holder.iconFrame.setOnClickListener(this);
			convertView.setTag(holder);
		}
		if (holder == null){
			holder = (ToggleTileHolder) convertView.getTag();
		}

		Trigger trigger = triggers.get(position);
		// Show a special section divider
		if (position > 0 && !trigger.active && triggers.get(position - 1).active) {
			// Appears only where an active trigger, by its own active flag, is followed by an
			// inactive one. Unlike TriggerAdapter, no click listener is attached to it.
			holder.groupingView.setVisibility(View.VISIBLE);
		} else {
			holder.groupingView.setVisibility(View.GONE);
		}
		// Set the trigger active/inactive color
		if (activeTriggerIds.contains(trigger.triggerId)) {
			holder.icon.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
		} else {
			holder.icon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
		}
		// Show a drawable based on the trigger type
		int typeDrawableId = triggerIconResource(trigger.type);
		holder.icon.setImageResource(typeDrawableId);
		// Set the trigger name
		holder.nameView.setText(trigger.name);
		// Set the trigger ID on the tile's selector
		holder.iconFrame.setTag(trigger.triggerId);
		// The selected trigger's badge is rotated 12 degrees and colored sloth_b. Every other row
		// is reset to 0 and sloth_a, so recycled tiles lose a previous selection.
		holder.badge.setRotation(selectedId == trigger.triggerId ? 12 : 0);
		holder.badge.setColorFilter(selectedId == trigger.triggerId ? selectedColor : normalColor, PorterDuff.Mode.SRC_ATOP);

		return convertView;
	}

	 ////////////////////////////////////////////////////////////////////

	private int triggerIconResource(int type) {
		// Type 3 loads the drawable id for "trigger_3" on first use and then serves it from the
		// cache. A lookup result of 0 is repeated on each call.
		int resourceId = iconCache.get(type);
		if (resourceId == 0) {
			resourceId = com.soldara.util.LauncherUtils.getDrawableId(context, "trigger_" + type);
			iconCache.put(type, resourceId);
		}
		return resourceId;
	}

     ////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fl_secondary_action) {
			// Unboxes the Long set in getView to pass the primitive id.
			Long id = (Long) v.getTag();
			listener.onActionClick(id);
		}
	}

	 ////////////////////////////////////////////////////////////////////

	public void setSelectedId(long id) {
		// Only changes the field; rows already on screen keep their badge until they are bound
		// again.
		this.selectedId = id;
	}

	 ////////////////////////////////////////////////////////////////////

}
