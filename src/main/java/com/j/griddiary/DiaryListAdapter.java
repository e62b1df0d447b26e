package com.j.griddiary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the diary list: the weather or mood icon (a value 0..12 of DiaryEditActivity's icons)
 * and the diary's name.
 */
public class DiaryListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] mNames;
	private int[] mIcons;

	public DiaryListAdapter(Context context, String[] names, int[] icons){
		mInflater = LayoutInflater.from(context);
		mNames = names;
		mIcons = icons;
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

	private class ViewHolder{
		ImageView icon;
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.diary_list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.icon.setImageResource(DiaryEditActivity.mWeatherDraws[mIcons[position]]);
		holder.name.setText(mNames[position]);
		return convertView;
	}
}
