package com.j.griddiary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cells of the weather and mood pickers: an icon with its name. Names and drawables are read by
 * the same position.
 */
public class WeatherMoodGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] mNames;
	private int[] mDrawables;
	private int mLayout;

	public WeatherMoodGridAdapter(Context context, String[] names, int[] drawables){
		this(context, names, drawables, R.layout.weamood_item);
	}

	/** For rows of another layout that holds the same icon and name views. */
	WeatherMoodGridAdapter(Context context, String[] names, int[] drawables, int layout){
		mInflater = LayoutInflater.from(context);
		mNames = names;
		mDrawables = drawables;
		mLayout = layout;
	}
	@Override
	public int getCount() {
		return mNames.length;
	}

	@Override
	public Object getItem(int position) {
		return mNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getResourceId(int position) {
		return mDrawables[position];
	}

	private class ViewHolder{
		ImageView icon;
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(mLayout, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.icon.setImageResource(mDrawables[position]);
		holder.name.setText(mNames[position]);
		return convertView;
	}
}
