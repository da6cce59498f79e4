/*
 * Lists trigger types from a fixed int array. Each row shows an icon, a name and a description
 * that TriggerUtils supplies for its type. Rows are inflated only when none can be reused, and
 * their views are cached in a TriggerTypeHolder tag. A divider header appears where the list moves
 * from types that do not need polling to types that do.
 */
package com.soldara.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldara.R;
import com.soldara.objects.TriggerUtils;

public class TriggerTypeAdapter
extends BaseAdapter implements View.OnClickListener {

    private final Context      context;
    private final LayoutInflater     inflater;
    private final int[]		   types;
    private final int  		   activeColor;

      ///////////////////////////////////////////////////////////////////

    public TriggerTypeAdapter(Context context, LayoutInflater inflater, int[] types) {
        this.context     = context;
        this.inflater    = inflater;
        this.types       = types;
        this.activeColor = context.getResources().getColor(R.color.trigger_active);
    }

      ///////////////////////////////////////////////////////////////////

    public int getCount() {
        return types.length;
    }

     ////////////////////////////////////////////////////////////////////

    public Object getItem(int position) {
        return types[position];
    }

     ////////////////////////////////////////////////////////////////////

    public long getItemId(int position) {
        // The type value itself serves as the row id, so duplicate types in the array share an id.
        return types[position];
    }

     ///////////////////////////////////////////////////////////////////
    /**
     * Return a view for the given item
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        TriggerTypeHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_triggertype, parent, false);
            holder = new TriggerTypeHolder();
            holder.icon             = (ImageView) convertView.findViewById(R.id.iv_trigger_type);
            holder.nameView         = (TextView)  convertView.findViewById(R.id.tv_triggertype_name);
            holder.descriptionView  = (TextView)  convertView.findViewById(R.id.tv_triggertype_description);
            holder.groupingView     = (TextView)  convertView.findViewById(R.id.tv_trigger_type_grouping);
            convertView.setTag(holder);
            // The tint is set once at inflation and stays with the view through recycling, since
            // every row uses the same color. MULTIPLY darkens the icon's pixels by that color
            // rather than replacing them.
            holder.icon.setColorFilter(activeColor, PorterDuff.Mode.MULTIPLY);
        }
        if (holder == null){
            holder = (TriggerTypeHolder) convertView.getTag();
        }
        int type = types[position];
        // Show a drawable based on the trigger type
        holder.icon.setImageResource(TriggerUtils.getTriggerIconRes(type, context));
        // Set the type name
        holder.nameView.setText(TriggerUtils.getTriggerName(context, type));
        // Set the description
        holder.descriptionView.setText(TriggerUtils.getTriggerDescription(context, type));
        // Show a special section divider
        if (position > 0 && TriggerUtils.needsPolling(type) && !TriggerUtils.needsPolling(types[position -1])) {
        	// Shown only at a boundary into polling types: needsPolling results false, false,
        	// true, true put it at position 2. An array not grouped that way can show it more than
        	// once.
        	holder.groupingView.setVisibility(View.VISIBLE);
        	holder.groupingView.setOnClickListener(this);
        } else {
        	// Cleared for recycled rows so a reused view does not keep a divider from its old
        	// position.
        	holder.groupingView.setVisibility(View.GONE);
        	holder.groupingView.setOnClickListener(null);
        }

        return convertView;
    }

	@Override
	public void onClick(View view) {
	}

     ////////////////////////////////////////////////////////////////////
}
