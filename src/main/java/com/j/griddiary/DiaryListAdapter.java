package com.j.griddiary;

import android.content.Context;

/**
 * Rows of the diary list: the weather or mood icon (a value 0..12 of DiaryEditActivity's icons)
 * and the diary's name.
 */
public class DiaryListAdapter extends WeatherMoodGridAdapter {
	public DiaryListAdapter(Context context, String[] names, int[] icons){
		super(context, names, drawablesOf(icons), R.layout.diary_list_item);
	}

	private static int[] drawablesOf(int[] icons) {
		int[] drawables = new int[icons.length];
		for (int i = 0; i < icons.length; i++)
			drawables[i] = DiaryEditActivity.mWeatherDraws[icons[i]];
		return drawables;
	}
}
