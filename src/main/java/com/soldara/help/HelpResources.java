/*
 * Holds the resource ids for the help pages. Titles and subtitles are parallel arrays indexed by
 * page number, so they must keep the same length and order, and getCount returns their length.
 * Each page's detail content is a mixed list of string and drawable ids.
 */
package com.soldara.help;

import com.soldara.R;

public class HelpResources
{
	private static Integer[] titles    = {R.string.help_introduction_title, R.string.help_notification_title, R.string.help_move_overlay_title, R.string.help_reorder_title, R.string.help_performance_title, R.string.help_widget_quick_toggle_title};
	private static Integer[] subtitles = {R.string.help_introduction_subtitle, R.string.help_notification_subtitle, R.string.help_move_overlay_subtitle, R.string.help_reorder_subtitle, R.string.help_performance_subtitle, R.string.help_widget_quick_toggle_subtitle};

	public static int getCount()
	{
		return titles.length;
	}
	
	public static int getTitleRes(int index)
	{
		return titles[index];
	}
	
	public static int getSubtitleRes(int index)
	{
		return subtitles[index];
	}
	
	/**
	 * Returns string and drawable ids in display order, mixed in one array, so the caller must
	 * tell them apart. Index 0 and any index above 5 return null.
	 */
	public static int[] getDetailResources(int index)
	{
		switch (index)
		{
			case 1: 
				return new int[]
				{
					R.string.help_notification_text1,
					R.drawable.help_notification_1,
					R.string.help_notification_text2,
					R.drawable.help_notification_2
				};
			case 2: 
				return new int[]
				{
					R.drawable.help_move_overlay,
					R.string.help_move_overlay_text
				};
			case 3: 
				return new int[]
				{
					R.drawable.help_sort_apps,
					R.string.help_reorder_text
				};
			case 4: 
				return new int[]
				{
					R.string.help_performance_text
				};
			case 5: 
				return new int[]
				{
					R.string.help_widget_quick_toggle_text
				};
		}
		return null;
	}
}
