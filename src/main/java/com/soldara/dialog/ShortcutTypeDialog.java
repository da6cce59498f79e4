/*
 * Lists every activity that answers the create-shortcut intent, sorted by label, and passes the
 * user's choice to the host activity, which must implement ShortcutListener. onCreate queries the
 * package manager, builds one ShortcutIconInfo per match and clears showAd when the package named
 * by config_aycon_packagename is among them. onCreateView shows the list and, while showAd is
 * still true, a clickable ad row that opens config_aycon_url.
 */
package com.soldara.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soldara.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShortcutTypeDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private ShortcutListener listener;
	private List<com.soldara.objects.ShortcutIconInfo> shortcuts;
	/**
	 * Starts true and is cleared in onCreate when the advertised package is found; onCreateView
	 * reads it to decide whether to show the ad row.
	 */
	private boolean showAd = true;
	private ListView listView;
	private com.soldara.adapters.ShortcutTypeAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
		
		final Intent mainIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		// With flags 0 every matching activity is returned, so one package can add several
		// entries.
		final List<ResolveInfo> resolveInfos = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);
		
		shortcuts  = new ArrayList<com.soldara.objects.ShortcutIconInfo>();
		final String aycon = getResources().getString(R.string.config_aycon_packagename);

		for (ResolveInfo resolveInfo : resolveInfos)
		{
			com.soldara.objects.ShortcutIconInfo shortcutIcon = new com.soldara.objects.ShortcutIconInfo();
			shortcutIcon.label = resolveInfo.loadLabel(getActivity().getPackageManager()).toString();
			shortcutIcon.icon = resolveInfo.loadIcon(getActivity().getPackageManager());
			shortcutIcon.packageName = resolveInfo.activityInfo.applicationInfo.packageName;
			// The activity name is passed on with the package, so the listener can tell apart
			// several creators in one package.
			shortcutIcon.activityName = resolveInfo.activityInfo.name;
			shortcuts.add(shortcutIcon);
			// No ad if the advertised app is already installed
			if (shortcutIcon.packageName.equals(aycon))
			{
				showAd = false;
			}
		}
		// Sorting comes after the loop; showAd does not depend on the order.
		Collections.sort(shortcuts, new ShortcutComparator(this));
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			listener = (ShortcutListener) activity;
		} 
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnShortcutSelectedListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View contentView = inflater.inflate(R.layout.dialog_select_shortcut_type, container);
		
		listView = (ListView) contentView.findViewById(R.id.lv_list);
		LinearLayout ayconAd = (LinearLayout) contentView.findViewById(R.id.ll_aycon_ad);
		
		adapter = new com.soldara.adapters.ShortcutTypeAdapter(inflater.getContext(), inflater, shortcuts);
		
		listView.setAdapter(adapter);
		
		// When showAd is false, the row is left as the layout defines it and gets no click
		// listener.
		if (showAd)
		{
			ayconAd.setVisibility(View.VISIBLE);
			ayconAd.setOnClickListener(this);
		}
		listView.setOnItemClickListener(this);

		return contentView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The adapter wraps this same sorted list, so the position is an index into shortcuts.
		com.soldara.objects.ShortcutIconInfo shortcutIcon = shortcuts.get(position);
		listener.onShortcutSelected(shortcutIcon.packageName, shortcutIcon.activityName);
		dismiss();
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.ll_aycon_ad:
				openAdUrl();
				break;
		}
	}

	private void openAdUrl()
	{
		Intent webIntent = new Intent(Intent.ACTION_VIEW);
		webIntent.setData(Uri.parse(getString(R.string.config_aycon_url)));
		startActivity(webIntent);
	}
}
