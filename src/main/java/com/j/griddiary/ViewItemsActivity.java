/*
 * Shows diary entry values with their counts for a time range passed in as two string extras,
 * topped by a row for all diaries in that range. Data comes from MainActivity.mDiaryDB, which must
 * be set before this activity is created. Tapping a row whose count is nonzero opens
 * ViewDetailActivity with that row's entry id and name and the range extras as received.
 */
package com.j.griddiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gfan.sdk.statistics.Collector;

import java.util.ArrayList;
import java.util.List;

public class ViewItemsActivity extends Activity  {
	
	/**
	 * Extra keys for the range bounds; an empty string means that side of the range is open.
	 */
	static final String IntentExtraKeyStart = "startTime";
	static final String IntentExtraKeyEnd   = "endTime";
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        Intent  intent = getIntent();
        
        String  startTime = intent.getExtras().getString(IntentExtraKeyStart);
        // An empty bound becomes null, which the database queries receive and the title shows as
        // "*".
        if (startTime.length() == 0) startTime = null;
        String  endTime = intent.getExtras().getString(IntentExtraKeyEnd);
        if (endTime.length() == 0) endTime = null;
        
        setContentView(R.layout.view_items);
        
        TextView	title = (TextView) findViewById(R.id.head);
        ListView    lv = (ListView) findViewById(R.id.items);
                
        List<DiaryDB.EntryData> entryList = new ArrayList<DiaryDB.EntryData>();
        MainActivity.mDiaryDB.getAllEntriesSummery(entryList, startTime, endTime);
       
        // Both arrays are one longer than entryList because slot 0 holds the all-diaries row, so
        // slot i maps to entry i-1; three entries give four rows.
        String entries[] = new String[entryList.size() + 1];
        int counts[] = new int[entryList.size() + 1];
        
        entries[0] = getResources().getString(R.string.allDiary);
        // The all-diaries row counts every diary in the range, not the sum of the entry counts.
        counts[0] = MainActivity.mDiaryDB.getDiarysCountByTime(startTime, endTime);

       
        for (int i = 1; i < entryList.size() + 1; i++) {
            entries[i] = entryList.get(i - 1).entryValue;
            counts[i] = entryList.get(i - 1).count;
        }

        
        ViewItemsAdapter adt = new ViewItemsAdapter(this, entries, counts);
        lv.setAdapter(adt);
        
        
        // The raw extras are read again, so ViewDetailActivity gets an empty string rather than
        // null for an open bound.
        final String startArg = intent.getExtras().getString(IntentExtraKeyStart);
        final String endArg =  intent.getExtras().getString(IntentExtraKeyEnd);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// do not click when no items
                if (counts[position] == 0) return;
            	
            	// Row 0 passes id 0 and an empty name instead of any entry from the list.
            	if (position == 0) {
            		Intent intent = new Intent(ViewItemsActivity.this, ViewDetailActivity.class);
                	intent.putExtra(ViewDetailActivity.IntentExtraKeyEntryID, 0);
                	intent.putExtra(ViewDetailActivity.IntentExtraKeyEntryName, "");
            		intent.putExtra(ViewDetailActivity.IntentExtraKeyStart, startArg);
                    intent.putExtra(ViewDetailActivity.IntentExtraKeyEnd, endArg);
                    startActivity(intent);
            	} else {
                	Intent intent = new Intent(ViewItemsActivity.this, ViewDetailActivity.class);
                	// position - 1 undoes the offset of the leading all-diaries row.
                	intent.putExtra(ViewDetailActivity.IntentExtraKeyEntryID, entryList.get(position - 1).id);
                	intent.putExtra(ViewDetailActivity.IntentExtraKeyEntryName, entryList.get(position - 1).entryValue);
                	intent.putExtra(ViewDetailActivity.IntentExtraKeyStart, startArg);
                	intent.putExtra(ViewDetailActivity.IntentExtraKeyEnd, endArg);
                    startActivity(intent);
            	}
            }
        });
        
        
   
        StringBuilder textTitle = new StringBuilder(getString(R.string.view)).append("   ");
        textTitle.append( String.format("%s/%s", (startTime==null? "*" : startTime), (endTime==null? "*" : endTime)));
        
        title.setText(textTitle.toString());
               
        // Collector.onError is called once per creation, after the list and title are set up.
        Collector.onError(this);
	}
	
	@Override
	protected void onResume() {
		// Both lifecycle callbacks call Collector before calling the superclass method.
		Collector.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		Collector.onPause(this);
		super.onPause();
	}
		
}
