/*
 * Edits one diary page laid out as a three-by-three grid: eight cells pair an entry title with
 * free text, and the centre cell shows weather and mood icons. onCreate fills the page state from
 * the launching intent, either a date for a new diary or the ID of a stored one. showGridView then
 * builds the cells, whose listeners write edits straight back into mContents, mEntryStrs,
 * mEntryIDs, mWeather and mMood. Saving passes those values to MainActivity.mDiaryDB, inserting
 * when mDiaryID is 0 and updating otherwise. Template buttons load or store the current entry IDs
 * through the same database object.
 */
package com.j.griddiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.gfan.sdk.statistics.Collector;

import java.util.ArrayList;
import java.util.List;

public class DiaryEditActivity extends Activity {
	public static final String ACTION_NEW = "GridDiary.intent.action.new";
	public static final String ACTION_EDIT = "GridDiary.intent.action.edit";
	/**
	 * Extra key whose value is a date string for ACTION_NEW and an int diary ID for ACTION_EDIT.
	 */
	public static final String IntentExtraKey = "dateOrID";
	
	/**
	 * 0 marks a diary not yet saved; setDateInfor and the save button both branch on it.
	 */
	private int mDiaryID=0;
	private int mYear;
	/**
	 * Held 1-based: the date listener adds 1 to the picker's month and onCreateDialog subtracts it
	 * again.
	 */
	private int mMonth;
	private int mDay;
	/**
	 * Index into mWeatherDraws and the weather names; mMood indexes the same arrays.
	 */
	private int mWeather=0;
	private int mMood=0;
	/**
	 * Rebuilt from the database each time the entry picker opens, so a position chosen in that
	 * list is the same position in mAllEntryIDs.
	 */
	private String[] mAllEntries;
	private int[] mAllEntryIDs;
	private String[] mAllTemplates; 
	/**
	 * IDs of the entries in the eight cells, in showGridView's row-major order; these are what
	 * templates and diaries are saved with.
	 */
	private int[] mEntryIDs=new int[8];
	private String mName;
	
	/**
	 * One text per non-centre cell; "?" is the placeholder that template selection and clearing
	 * restore.
	 */
	private String[] mContents={"?","?","?","?","?","?","?","?"};
	
	private static final String DEBUGTAG="GridDiary";
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Static, so shared by every instance of this activity; onCreate reloads mWeathers and sets
	 * mEntryStrs on each launch.
	 */
	private static String[] mWeathers;
	private static String[] mEntryStrs;
	/**
	 * Thirteen icons indexed by both the weather and the mood value.
	 */
	static int[] mWeatherDraws = new int[]{
			R.drawable.weather0,
			R.drawable.weather1,
			R.drawable.weather2,
			R.drawable.weather3,
			R.drawable.weather4,
			R.drawable.weather5,
			R.drawable.weather6,
			R.drawable.weather7,
			R.drawable.weather8,
			R.drawable.weather9,
			R.drawable.weather10,
			R.drawable.weather11,
			R.drawable.weather12,
		};
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_edit);
        mWeathers= getResources().getStringArray(R.array.weathers);
        
        Intent intent=getIntent();
        // getAction is compared without a null check, so the launching intent must carry an
        // action.
        if(intent.getAction().equals(ACTION_NEW))
        {
        	String dateStr=intent.getExtras().getString(IntentExtraKey);
        	// The date is read as fixed-width digits: characters 0-3 are the year, 4-5 the month
        	// and 6-7 the day, so the string needs at least eight characters.
        	mYear=Integer.parseInt(dateStr.substring(0, 4));
        	mMonth=Integer.parseInt(dateStr.substring(4, 6));
        	mDay=Integer.parseInt(dateStr.substring(6, 8));
        	mWeather=0;
        	mMood=0;
        	mEntryStrs=new String[8];
        	// A fresh title array is filled together with mEntryIDs from the default template;
        	// cell texts keep their "?" placeholders.
        	MainActivity.mDiaryDB.getDefaultTemplateInfor(mEntryStrs, mEntryIDs);
        }
        else if(intent.getAction().equals(ACTION_EDIT))
        {
        	mDiaryID=intent.getExtras().getInt(IntentExtraKey);
        	DiaryDB.DiaryData info=new DiaryDB.DiaryData();
        	// An ID with no stored diary closes the activity before any view is built.
        	if(!MainActivity.mDiaryDB.getDiaryInforByID(mDiaryID, info))
        	{
        		finish();
        		return;
        	}
        	mName=info.name;
        	mYear=info.year;
        	mMonth=info.month;
        	mDay=info.day;
        	mWeather=info.weather;
        	mMood=info.mood;
        	// The loaded arrays replace the fields' own arrays, so later cell edits write into the
        	// arrays held by info.
        	mEntryStrs=info.titles;
        	mEntryIDs=info.titleIds;
        	mContents=info.values;
        }
        
        setDateInfor();
        showGridView(mEntryStrs, mContents, mWeather, mMood);
        
        Button timeBT=(Button)findViewById(R.id.selectTime);
        timeBT.setOnClickListener(listener_time);
        
        Button tmpltSelBT=(Button)findViewById(R.id.selectTemplate);
        tmpltSelBT.setOnClickListener(listener_selTemplate);
        
        Button tmpltSaveBT=(Button)findViewById(R.id.saveTemplate);
        tmpltSaveBT.setOnClickListener(listener_saveTemplate);
        
        Button diarySaveBT=(Button)findViewById(R.id.saveDiary);
        diarySaveBT.setOnClickListener(listener_saveDiary);
        
        Button diaryClearBT=(Button)findViewById(R.id.clearContent);
        diaryClearBT.setOnClickListener(listener_clearContent);
        
        Button diaryEntryBT=(Button)findViewById(R.id.editEntries);
        diaryEntryBT.setOnClickListener(listener_editEntries);

        // Cancelled is the default result; only the save paths switch it to RESULT_OK before
        // finishing.
        setResult(RESULT_CANCELED);
        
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
	
	private void setDateInfor()
	{
		// New diaries show the date as year/month/day; saved diaries show their stored name, so
		// changing a saved diary's date leaves this label as it was.
		TextView topInfor=(TextView)findViewById(R.id.dateInfor);
		if(mDiaryID==0)
			topInfor.setText(mYear + "/" + mMonth + "/" + mDay);
		else
			topInfor.setText(mName);
	}
	
	/**
	 * Rebuilds all nine cells, removing the old views first, so it can run again after a template
	 * switch or clear. Cells fill row by row and the centre skips the counter: entries 0-2 go to
	 * the top row, 3 to middle left, 4 to middle right and 5-7 to the bottom row.
	 */
	private void showGridView(String[] entries, String[] contents, int weather, int mood)
	{
		// Stored first because GetCenterCridItem picks its icons from these fields rather than
		// from its parameters.
		mWeather=weather;
		mMood=mood;
        WindowManager manage=getWindowManager();
        Display display=manage.getDefaultDisplay();
        int width=display.getWidth()/3;
        // Each cell gets a third of the width and a third of the height left after 140 pixels; a
        // 480x800 display gives cells 160 wide and 220 high.
        int height=(display.getHeight()-140)/3;
        TableRow[] trs={
        		(TableRow)findViewById(R.id.gridRow1),
        		(TableRow)findViewById(R.id.gridRow2),
        		(TableRow)findViewById(R.id.gridRow3)
        }; 
        int cnt=0;
        for(int i=0;i<3;i++)
        {
        	trs[i].removeAllViews();
        	for(int j=0;j<3;j++)
        	{
        		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT,1f);
        		params.width=width;
        		params.height=height;
        		params.span=1;
        		params.column=j+1;	
        		if(i==1&&j==1)
            		trs[i].addView(GetCenterCridItem(weather,mood),params);
            	else
            	{
            		trs[i].addView(GetGridItem(entries[cnt], contents[cnt],cnt),params);
            		cnt++;
            	}
        	}
        }
	}
	
	/**
	 * Inflates one cell bound to slot idx: the title opens an entry picker, and the text flips
	 * between a TextView and an EditText whose changes go into mContents[idx].
	 */
	private View GetGridItem(String title, String content, final int idx)
	{
		View v=LayoutInflater.from(this).inflate(R.layout.grid_item,null);
		
		final TextView titleView=(TextView)v.findViewById(R.id.title);
		titleView.setText(title);
		final TextView contentView=(TextView)v.findViewById(R.id.content);
		contentView.setText(content);
		final EditText contentEdit=(EditText)v.findViewById(R.id.contentEdit);
		titleView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener listener_entriedSel=new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	// which is a position in mAllEntries, refreshed just before the dialog
			        	// opened, so the matching ID sits at the same position in mAllEntryIDs.
			        	mEntryIDs[idx]=mAllEntryIDs[which];
			        	mEntryStrs[idx]=mAllEntries[which];
			        	titleView.setText(mAllEntries[which]);
			        	Collector.setAppClickCount("Select entry");
			        }
			    };
			    List<DiaryDB.EntryData> entries=new ArrayList<DiaryDB.EntryData>();
				// Queried on every tap, so entries changed through EntryEditActivity show up the
				// next time a title is tapped.
				MainActivity.mDiaryDB.queryVisibleEntries(entries);
				updateEntriesArray(entries);
				new AlertDialog.Builder(DiaryEditActivity.this)
	            .setTitle(getString(R.string.Entries))
	            .setItems(mAllEntries, listener_entriedSel)
	            .setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	            	@Override
	            	public void onClick(DialogInterface dialog, int which) {
	            	}
				})
	            .show();
			}
		});
		contentView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping the text hides it and shows the editor pre-filled with the current text.
				contentEdit.setVisibility(View.VISIBLE);
				contentEdit.setText(contentView.getText());
				contentView.setVisibility(View.GONE);
			}
		});
		contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					// Losing focus ends editing: the text is stored and the read-only view shown
					// again with it.
					mContents[idx]=contentEdit.getText().toString();
					contentView.setVisibility(View.VISIBLE);
					contentView.setText(mContents[idx]);
					contentEdit.setVisibility(View.GONE);
				}
			}
		});
		contentEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Storing on every change as well keeps mContents current even if save is pressed
				// while the editor still has focus.
				mContents[idx]=contentEdit.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		return v;
	}
	
	/**
	 * Builds the centre cell; each icon opens the same icon grid, and the picked position becomes
	 * mWeather or mMood.
	 */
	private View GetCenterCridItem(int weather,int mood)
	{
		final LayoutInflater factory=LayoutInflater.from(this);
		View v=factory.inflate(R.layout.center_grid,null);
		final ImageView weatherView=(ImageView)v.findViewById(R.id.weatherIcon);
		weatherView.setImageResource(mWeatherDraws[mWeather]);
		final ImageView moodView=(ImageView)v.findViewById(R.id.moodIcon);
		// Mood draws from the weather icon array, so both values range over its thirteen indexes.
		moodView.setImageResource(mWeatherDraws[mMood]);
		
		weatherView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final AlertDialog dlg = new AlertDialog.Builder(DiaryEditActivity.this).create();  
		        View view=factory.inflate(R.layout.weamood_select, null);
		        GridView wlv = (GridView)view.findViewById(R.id.grid);  
		        final WeatherMoodGridAdapter adt = new WeatherMoodGridAdapter(DiaryEditActivity.this,mWeathers,mWeatherDraws);  
		        wlv.setAdapter(adt);
		        wlv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The grid position itself is stored as the value, so the adapter's order
						// has to follow mWeatherDraws.
						weatherView.setImageResource(adt.getResourceId(position));
						mWeather=position;
						dlg.dismiss();
					}
		        });
		        
		        dlg.setTitle(getString(R.string.weather));
		        dlg.setView(view);
		        dlg.setButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        });
		        
		        dlg.show();
			}
		});
		
		moodView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final AlertDialog dlg = new AlertDialog.Builder(DiaryEditActivity.this).create();  
		        View view=factory.inflate(R.layout.weamood_select, null);
		        GridView wlv = (GridView)view.findViewById(R.id.grid);  
		        final WeatherMoodGridAdapter adt = new WeatherMoodGridAdapter(DiaryEditActivity.this,mWeathers,mWeatherDraws);  
		        wlv.setAdapter(adt);
		        wlv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						moodView.setImageResource(adt.getResourceId(position));
						mMood=position;
						dlg.dismiss();
					}
		        });
		        
		        dlg.setTitle(getString(R.string.mood));
		        dlg.setView(view);
		        dlg.setButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        });
		        
		        dlg.show();
			}
		});
        
		return v;
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	                mYear = year;
	                // The picker counts months from 0, so adding 1 keeps mMonth 1-based like the
	                // value parsed in onCreate.
	                mMonth = monthOfYear+1;
	                mDay = dayOfMonth;
	                setDateInfor();
	            }
	        };
	
	private View.OnClickListener listener_selTemplate=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogInterface.OnClickListener listener_TemplateSel=new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	// A fresh title array is allocated while mEntryIDs is passed as is; both go to
		        	// the lookup for the chosen template name.
		        	mEntryStrs=new String[8];
		        	MainActivity.mDiaryDB.getNamedTemplateInfor(mAllTemplates[which], mEntryStrs, mEntryIDs);
		        	for(int i=0;i<8;i++)
		        	{
		        		// Switching template wipes all cell text and resets weather and mood to
		        		// index 0.
		        		mContents[i]="?";
		        	}
		        	showGridView(mEntryStrs, mContents,0,0);
		        	Collector.setAppClickCount("Select template");
		        }
		    };
			
			List<String> templates=new ArrayList<String>();
			MainActivity.mDiaryDB.queryAllTemplate(templates);
			updateTemplateArray(templates);
			new AlertDialog.Builder(DiaryEditActivity.this)
            .setTitle(getString(R.string.Templates))
            .setItems(mAllTemplates, listener_TemplateSel)
            .setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            	}
			})
            .show();
		}
	};
	
	private View.OnClickListener listener_saveTemplate=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LayoutInflater factory=LayoutInflater.from(DiaryEditActivity.this);//提示框
			final View myView= factory.inflate(R.layout.save_template, null);
        	final EditText myEditText= (EditText) myView.findViewById(R.id.templateNameEnter);//获得输入框对象
        	myEditText.setText("");
        	final AlertDialog nameDialog=new AlertDialog.Builder(DiaryEditActivity.this).create();
	        DialogInterface.OnClickListener listenerOK=new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	String templatName=myEditText.getText().toString();
		        	// Only the name and the eight entry IDs are passed on insert; cell text,
		        	// weather and mood are not part of a template.
		        	boolean isExist=MainActivity.mDiaryDB.checkNamedTemplate(templatName);
		        	
		        	if(!isExist)
		        	{
		        		MainActivity.beDisappear(nameDialog);
		        		MainActivity.mDiaryDB.insertTemplate(templatName, 0, mEntryIDs);
		        		Collector.setAppClickCount("Save template");
		        	}
		        	else
		        	{
		        		// A duplicate name calls MainActivity.noDisappear on the dialog and shows
		        		// a toast instead of inserting; beDisappear is called on success and on
		        		// cancel.
		        		MainActivity.noDisappear(nameDialog);
		        		Toast.makeText(DiaryEditActivity.this,String.format(getString(R.string.templateExist),templatName) , Toast.LENGTH_SHORT).show();
		        		return;
		        	}
		        }
		    };
        	nameDialog.setTitle(getString(R.string.templateSave));
        	nameDialog.setView(myView);
        	nameDialog.setButton(getString(R.string.OK), listenerOK);
        	nameDialog.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	MainActivity.beDisappear(nameDialog);
	            }
	        });
        	nameDialog.show();
		}
	};
	
	private View.OnClickListener listener_saveDiary=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unsaved diaries first ask for a name suffix, reusing the template-name layout with
			// its prompt replaced; saved diaries are updated at once under their ID.
			if(mDiaryID==0)
        	{
				LayoutInflater factory=LayoutInflater.from(DiaryEditActivity.this);//提示框
				final View myView= factory.inflate(R.layout.save_template, null);
				((TextView)myView.findViewById(R.id.prompt)).setText(R.string.inputDiarySuffix);
	        	final EditText myEditText= (EditText) myView.findViewById(R.id.templateNameEnter);//获得输入框对象
	        	myEditText.setText("");
	        	final AlertDialog nameDialog=new AlertDialog.Builder(DiaryEditActivity.this).create();
		        DialogInterface.OnClickListener listenerOK=new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	String suffixName=myEditText.getText().toString();
			        	// Inserting, setting the result and finishing happen only on OK;
			        	// cancelling the name dialog leaves the activity open.
			        	MainActivity.mDiaryDB.insertDiary(suffixName,mYear, mMonth, 
			        			mDay, mWeather, mMood, mEntryIDs, mContents);
			        	setResult(RESULT_OK);
			        	finish();
			        	Collector.setAppClickCount("save diary");
			        }
			    };
	        	nameDialog.setTitle(getString(R.string.saveDiary));
	        	nameDialog.setView(myView);
	        	nameDialog.setButton(getString(R.string.OK), listenerOK);
	        	nameDialog.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        });
	        	nameDialog.show();
        	}
        	else{
        		MainActivity.mDiaryDB.updateDiary(mDiaryID,mYear, mMonth, 
			        			mDay, mWeather, mMood, mEntryIDs, mContents);
        		setResult(RESULT_OK);
        		finish();
        		Collector.setAppClickCount("Edit diary");
        	}
		}
	};
	
	private View.OnClickListener listener_clearContent=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for(int i=0;i<8;i++)
        	{
        		// Clearing keeps the chosen entries but resets every cell text to the placeholder
        		// and weather and mood to index 0.
        		mContents[i]="?";
        	}
        	showGridView(mEntryStrs, mContents,0,0);
		}
	};
	
	private View.OnClickListener listener_editEntries=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Started without waiting for a result; cells keep their titles until one is tapped
			// and picked again.
			Intent intent=new Intent(DiaryEditActivity.this,EntryEditActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener listener_time=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(DATE_DIALOG_ID);
		}
	};
	
	/**
	 * Splits the entry list into two parallel arrays so one dialog position indexes both the label
	 * and its ID.
	 */
	private void updateEntriesArray(List<DiaryDB.EntryData> entries)
	{
		mAllEntries=new String[entries.size()];
		mAllEntryIDs=new int[entries.size()];
		for(int i=0;i<entries.size();i++)
		{
			mAllEntries[i]=entries.get(i).entryValue;
			mAllEntryIDs[i]=entries.get(i).id;
		}
	}
	
	private void updateTemplateArray(List<String> templates)
	{
		mAllTemplates=new String[templates.size()];
		for(int i=0;i<templates.size();i++)
		{
			mAllTemplates[i]=templates.get(i);
		}
	}
		
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    // mMonth-1 converts back to the picker's 0-based month; as a managed dialog it is created
	    // on first use and then reused, so its starting date is the one held at that moment.
	    case DATE_DIALOG_ID:
	        dialog = new DatePickerDialog(this,
	                    mDateSetListener,
	                    mYear, mMonth-1, mDay);
	        break;
	    default:
	        dialog = null;
	        break;
	    }
	    return dialog;
	}
}
