/*
 * Backs a list in which each row pairs an entry text with its count, both read from parallel
 * arrays at the same position. getCount uses mEntries, so mCounts must be at least as long. Rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package com.j.griddiary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the items screen: an entry (or "all diaries") and how often it is filled in the range.
 */
public class ViewItemsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] mEntries;
	private int[] mCounts;

	public ViewItemsAdapter(Context context, String[] entries, int[] counts){
		mInflater = LayoutInflater.from(context);
		mEntries = entries;
		mCounts = counts;
	}
	@Override
	public int getCount() {
		return mEntries.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the entry text; the count is only shown.
		return mEntries[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder{
		TextView entry;
		TextView count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.view_item, null);
			holder = new ViewHolder();
			holder.entry = (TextView)convertView.findViewById(R.id.entry);
			holder.count = (TextView)convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.entry.setText(mEntries[position]);
		// Concatenating with "" turns the count into text; setText with a bare int would treat the
		// number as a resource id.
		holder.count.setText("" + mCounts[position]);
		return convertView;
	}
}
