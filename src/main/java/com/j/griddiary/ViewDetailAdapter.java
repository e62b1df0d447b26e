/*
 * Backs a list in which each row shows an icon, a name and a content text, all taken from three
 * parallel arrays at the same position. getCount uses the length of mNames, so the other two
 * arrays must be at least that long. A recycled row keeps its ViewHolder in its tag, so
 * findViewById runs only once for each inflated row.
 */
package com.j.griddiary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the detail screen: an icon (a drawable id), the diary's name and a text.
 */
public class ViewDetailAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] mNames;
	private int[] mIcons;
	private String[] mContents;

	public ViewDetailAdapter(Context context, String[] names, int[] icons, String[] contents){
		mInflater = LayoutInflater.from(context);
		mNames = names;
		mIcons = icons;
		mContents = contents;
	}
	@Override
	public int getCount() {
		return mNames.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the content text, not the name.
		return mContents[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder{
		ImageView icon;
		TextView date;
		TextView content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.diary_detail_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			holder.date = (TextView)convertView.findViewById(R.id.date);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			// The tag carries the holder so that a recycled row skips the view lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Every field is set on every call, because a recycled row still shows the values of its
		// previous position.
		holder.icon.setImageResource(mIcons[position]);
		holder.date.setText(mNames[position]);
		holder.content.setText(mContents[position]);
		return convertView;
	}
}
