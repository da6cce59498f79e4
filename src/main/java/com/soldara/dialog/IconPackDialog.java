/*
 * Lists the installed icon packs for the user to choose from, headed by an entry for the built-in
 * icons. onCreate queries the packs, turns each into an AppIconInfo, sorts them by label and then
 * inserts the default entry. onCreateView shows that list, or an empty view with a store link when
 * no pack is installed. A tap on a row reports its package name and label to the host activity,
 * which must implement IconPackListener, and closes the dialog.
 */
package com.soldara.dialog;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldara.R;
import com.soldara.util.LauncherUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IconPackDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private IconPackListener listener;
	private List<com.soldara.objects.AppIconInfo> icons;
	private ListView listView;
	private com.soldara.adapters.IconPackAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
		
		List<ResolveInfo> resolveInfos = LauncherUtils.queryThemes(getActivity().getPackageManager());
		
		icons  = new ArrayList<com.soldara.objects.AppIconInfo>();
		
		for (ResolveInfo resolveInfo : resolveInfos)
		{
			com.soldara.objects.AppIconInfo appIconInfo = new com.soldara.objects.AppIconInfo();
			appIconInfo.label = resolveInfo.loadLabel(getActivity().getPackageManager()).toString();
			appIconInfo.icon = resolveInfo.loadIcon(getActivity().getPackageManager());
			appIconInfo.packageName = resolveInfo.activityInfo.applicationInfo.packageName;
			icons.add(appIconInfo);
		}
		Collections.sort(icons, new IconPackComparator(this));
		
		// Entry for the built-in icons, always first
		com.soldara.objects.AppIconInfo appIconInfo = new com.soldara.objects.AppIconInfo();
		appIconInfo.label = getString(R.string.icontheme_default_name);
		appIconInfo.icon = getResources().getDrawable(R.drawable.ico_iconpack_default);
		appIconInfo.packageName = null;
		// Added after sorting, so it stays at index 0 whatever its label. Its null package name is
		// what the listener receives for the built-in icons.
		icons.add(0, appIconInfo);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// If the host activity does not implement IconPackListener, attaching fails with a
			// ClassCastException.
			listener = (IconPackListener) activity;
		} 
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnShortcutSelectedListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.dialog_select_icon_pack, container);
		
		listView = (ListView) contentView.findViewById(R.id.lv_list);
		
		// A size of 1 means only the default entry exists, so no pack is installed. The list is
		// hidden, and the empty view asks the listener for the store link instead.
		if (icons.size() == 1)
		{
			View emptyView = contentView.findViewById(R.id.ll_empty);
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			emptyView.setOnClickListener(this);
		}
		else 
		{	
			adapter = new com.soldara.adapters.IconPackAdapter(inflater.getContext(), inflater, icons);
			
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}

		return contentView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The adapter wraps this same list, so list positions are indexes into icons and position
		// 0 is the default entry.
		com.soldara.objects.AppIconInfo icon = icons.get(position);
		listener.onIconPackSelected(icon.packageName, icon.label);
		dismiss();
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.ll_empty:
				listener.onStoreLinkRequested(R.string.config_play_store_icon_url);
				return;
		}
	}
}
