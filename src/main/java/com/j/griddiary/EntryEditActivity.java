/*
 * Manages diary entries: lists the entries returned by queryAllEntries, each with a show toggle,
 * and lets the user add new ones through a dialog. The list is rebuilt from MainActivity.mDiaryDB
 * by showEntriesList, both at creation and after each successful insert. Toggles go straight to
 * the database through the entryChecked callback. Collector calls report errors, resume, pause and
 * add clicks to the statistics SDK.
 */
package com.j.griddiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.gfan.sdk.statistics.Collector;

import java.util.ArrayList;
import java.util.List;

public class EntryEditActivity extends Activity{
	private String[] mEntries;
	private EntriesAdapter mEntriesAdapter;
	/**
	 * Stores the flag as 1 for shown and 0 for hidden, which matches how showEntriesList reads it
	 * back, where any non-zero value counts as shown.
	 */
	EntriesAdapter.CallBack entryChecked = new EntriesAdapter.CallBack(){

		@Override
		public void execute(String value, boolean show) {
			MainActivity.mDiaryDB.setEntryShowState(value, show ? 1 : 0);
		}
		
	};
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_edit);
        
        Button newEntry = (Button)findViewById(R.id.newEntry);
        newEntry.setOnClickListener(newEntryLisener);
        // mEntryList must be found before showEntriesList runs, because that method sets its
        // adapter.
        mEntryList = (ListView)findViewById(R.id.entries);
        showEntriesList();
        Collector.onError(this);
	}
	
	@Override
	protected void onResume() {
	    Collector.onResume(this);
	    super.onResume();
	}

	@Override
	protected void onPause() {
	    Collector.onPause(this);
	    super.onPause();
	}
	
	private ListView mEntryList = null;
	private View.OnClickListener newEntryLisener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			LayoutInflater inflterToast = LayoutInflater.from(EntryEditActivity.this);
			final View myView = inflterToast.inflate(R.layout.new_entry, null);
			final EditText myEditText = (EditText) myView.findViewById(R.id.entryEnter);
			myEditText.setText("");
			// Kept in a final local so the button handlers can reference it and choose, through
			// MainActivity.noDisappear or beDisappear, whether a press closes it.
			final AlertDialog newEntryDialog =new AlertDialog.Builder(EntryEditActivity.this).create();
			DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					// keep the dialog open when the entry already exists
					String entry = myEditText.getText().toString();
					// A blank entry is not added; the dialog stays for another try.
					if (entry.trim().length() == 0) {
						MainActivity.noDisappear(newEntryDialog);
						return;
					}
					// Duplicates are rejected by a content check. For example, adding an entry
					// that already exists leaves the dialog open and shows the entryExist message
					// formatted with that text.
					boolean isExist = MainActivity.mDiaryDB.checkEntryByContent(entry);
					if (!isExist){
						MainActivity.beDisappear(newEntryDialog);
						MainActivity.mDiaryDB.insertEntry(entry);
						// Rebuilding the list creates a new adapter, so the new entry appears with
						// its stored show state.
						showEntriesList();
					    Collector.setAppClickCount("Add entry");
					}else {
						MainActivity.noDisappear(newEntryDialog);
						Toast.makeText(EntryEditActivity.this,String.format(EntryEditActivity.this.getString(R.string.entryExist),entry) , Toast.LENGTH_SHORT).show();
					}
					
				}
			};
			newEntryDialog.setTitle(EntryEditActivity.this.getString(R.string.newEntry));
			newEntryDialog.setView(myView);
			newEntryDialog.setButton(EntryEditActivity.this.getString(R.string.OK), listenerOK);
			newEntryDialog.setButton2(EntryEditActivity.this.getString(R.string.Cancel), new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					MainActivity.beDisappear(newEntryDialog);
				}
			});
			newEntryDialog.show();
		}};
	
	private void showEntriesList(){
    	List<DiaryDB.EntryData> entryArray = new ArrayList<DiaryDB.EntryData>();
		int num = MainActivity.mDiaryDB.queryAllEntries(entryArray);
		// With no entries, no adapter is created or set, so the list keeps whatever it showed
		// before, or stays empty on first load.
		if (num > 0){
			mEntries = new String[entryArray.size()];
			boolean[] shows = new boolean[entryArray.size()];
			for (int i = 0; i < entryArray.size(); i++){
				
				mEntries[i] = entryArray.get(i).entryValue;
				shows[i] = entryArray.get(i).show != 0;
			}
			mEntriesAdapter = new EntriesAdapter(this,mEntries, shows, entryChecked);
			mEntryList.setAdapter(mEntriesAdapter);
		}
    }
}
