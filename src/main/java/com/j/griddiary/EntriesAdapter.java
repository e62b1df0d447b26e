/*
 * Lists entries as radio buttons in a ListView, driven by two parallel arrays: each entry's text
 * and a show flag for each position. Each row's checked state and text colour mirror its flag:
 * light grey when hidden, black when shown. Tapping a row flips the flag in the caller's array,
 * repaints the button and passes the entry text and new flag to the callback.
 */
package com.j.griddiary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

public class EntriesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] mItems;
	/**
	 * Indexed in step with mItems, so it must be at least as long; getView reads it and the click
	 * handler writes it by position.
	 */
	private boolean[] mShow;
	CallBack mCallBack = null;
	
	public EntriesAdapter(Context context, String[] items, boolean[] show, CallBack callback){
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mShow = show;
		mCallBack = callback;
	}
	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public interface CallBack{
		void execute(String value, boolean show);
	}
	
	private class ViewHolder{
		RadioButton show;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.entry_item, null);
			holder = new ViewHolder();
			holder.show = (RadioButton)convertView.findViewById(R.id.showState);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.show.setText(mItems[position]);
		holder.show.setChecked(mShow[position]);
		if (!mShow[position])
			holder.show.setTextColor(0xFFDDDDDD);
		else
			holder.show.setTextColor(Color.BLACK);
		final RadioButton rb = holder.show;
		// A fresh listener is set on every bind, since a recycled button would otherwise still
		// toggle the position it was first bound to.
		holder.show.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// toggle the entry's visibility and report it
				mShow[position] = !mShow[position];
				rb.setChecked(mShow[position]);
				if ( !mShow[position])
					rb.setTextColor(0xFFDDDDDD);
				else
					rb.setTextColor(Color.BLACK);
				mCallBack.execute(mItems[position], mShow[position]);
			}
		});
		return convertView;
	}

}
