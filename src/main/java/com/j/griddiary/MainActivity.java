/*
 * Runs the diary's main screen, where a month calendar grid and a diary list share one layout and
 * flags choose which one is visible and whether weather or mood values are shown. onCreate opens
 * both databases. If a password is configured and has not yet been entered in this process, it
 * shows a password dialog before the main layout is set; otherwise it builds the screen at once.
 * The grid is redrawn from the databases when the shown month, the mode or a child screen's result
 * changes, and cells, list rows and buttons open edit, view, settings or range screens. Horizontal
 * flings on the calendar go through one gesture detector and page between months.
 */
package com.j.griddiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.gfan.sdk.statistics.Collector;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Acts as both the touch listener for calendar views and the detector's gesture listener, so
 * touches handed to onTouch come back here as fling callbacks.
 */
public class MainActivity extends Activity implements OnGestureListener,OnTouchListener{
	static String DEBUGTAG = "GridDiary";
    
	// Static request code for intent
	private static int DIARYEDIT_REQUEST_CODE = 11;
	/**
	 * All three request codes are handled alike in onActivityResult, where a RESULT_OK reply
	 * redraws the current view.
	 */
	private static int DIARYVIEW_REQUEST_CODE = 22;
	private static int SETTINGS_REQUEST_CODE = 33;
	
	// Static Variable for current view state
	private static int mShownYear;
	/**
	 * The shown month is 1 to 12, unlike Calendar.MONTH. Being static, year and month outlive an
	 * activity instance, though showMainArea resets them to today.
	 */
	private static int mShownMonth;

	// Static Two databases
	static DiaryDB mDiaryDB = null;
	/**
	 * Both databases are replaced on every onCreate and closed in onDestroy.
	 */
	static ConfigureDB mConfDB = null;

	// Indicate whether the password has been entered
	private static boolean mHasEnter = false;
	
	// UI View elements
	private boolean mIsWeather = true;
	/**
	 * mIsWeather picks weather or mood values for calendar icons and list adapters. mIsCalendar is
	 * true while the grid is shown and false while the list is, and it decides what gets redrawn.
	 */
	private boolean mIsCalendar = true;
	private GestureDetector mGestureDetector;
	private ListView mDiaryList;
	/**
	 * A new holder is made for each list query. The row click listener reads this field at click
	 * time, so positions always index the latest result.
	 */
	private DiaryDB.DiarysMainInfo mDiaryListInfor;
	/**
	 * The range of the last list query, where null means open, is kept for updateDiaryList to
	 * repeat.
	 */
	private String mStartTime;
	private String mEndTime;
	
	// Following elements is for the View Item function
	private EditText mStartTimeEdit;
	private EditText mEndTimeEdit;
	/**
	 * Tells mDateSetListener which of the two range boxes to fill.
	 */
	private boolean mViewIsSetStart = true;
	/**
	 * Range bounds are yyyymmdd integers, year*10000+month*100+day; 0 means no bound.
	 */
	private int mViewStartTime;
	private int mViewEndTime;
	
	static final int DATE_DIALOG_ID = 0;
	
	/**
	 * Called where input is rejected. It sets the dialog's mShowing field to false, then
	 * dismisses; the field is looked up by reflection only on the direct superclass of the
	 * dialog's runtime class. Any exception is swallowed, and if the lookup fails, dismiss is
	 * never reached.
	 */
	static void noDisappear(AlertDialog dlg) {		// Help function for keeping a
													// dialog from disappearing
		Field field;
		try {
			field = dlg.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dlg, false);
			dlg.dismiss();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Counterpart used on accepted input and on cancel. It sets the same field back to true before
	 * dismiss, so a dialog earlier held open by noDisappear is closed by this call.
	 */
	static void beDisappear(AlertDialog dlg) {		// Help function for causing a
													// dialog to disappear
		Field field;
		try {
			field = dlg.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dlg, true);
			dlg.dismiss();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The detector sends its callbacks to this activity; onTouch feeds it the calendar's touch
		// events.
		mGestureDetector = new GestureDetector(this);
		
		String[] entries = getResources().getStringArray(R.array.defaultEntries);
		mDiaryDB = new DiaryDB(this, entries, getString(R.string.defaultTemplateName));
		mConfDB = new ConfigureDB(this);
		
		// A non-empty password gates the screen unless mHasEnter is already set. Because mHasEnter
		// is static, recreating the activity in the same process skips the prompt until a
		// confirmed back press clears it.
		String pwd = mConfDB.getConfigure().password;
		if (pwd.length() != 0 && !mHasEnter) {
			showPasswordDoor(pwd);
		} else {
			setContentView(R.layout.main);		// No password or has entered pw
			
			showMainArea();
			mHasEnter = true;
		}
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
	
	@Override
	protected void onDestroy() {
		mDiaryDB.close();
		mConfDB.close();
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		AlertDialog pwDialog = new AlertDialog.Builder(this).create();
		
		pwDialog.setMessage(getString(R.string.quitPrompt));
		
		pwDialog.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {     
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing the flag makes the next onCreate ask for the password again.
				mHasEnter = false;
				// Calls the inherited back handling rather than this override, so the confirm
				// dialog does not appear again.
				MainActivity.super.onBackPressed();
			} 
		});
		pwDialog.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {     
			@Override
			public void onClick(DialogInterface dialog, int which) {
			} 
		});
		pwDialog.setTitle(R.string.quit);
		
		pwDialog.show();		
	}
	
	private void showPasswordDoor(String pwd) {	// Show a password dialog
		View myView = LayoutInflater.from(this).inflate(R.layout.enter_password, null);
		
		final EditText myEditText = (EditText) myView.findViewById(R.id.passwordEnter);
		
		myEditText.setText("");
		
		final AlertDialog pwDialog = new AlertDialog.Builder(this).create();
		DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {     
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A plain string comparison against the password stored in ConfigureDB.
				boolean pwIsTrue = pwd.equals(myEditText.getText().toString());
				if (pwIsTrue) { 
					// The main layout is set only after a match, so no diary view exists while the
					// dialog is up.
					beDisappear(pwDialog);		// Hack here
					setContentView(R.layout.main);
					showMainArea();
					mHasEnter = true;
				} else {
					noDisappear(pwDialog);		// Hack here
					Toast.makeText(MainActivity.this, getString(R.string.pwWrong), Toast.LENGTH_SHORT).show();
				}
			} 
		};
		pwDialog.setView(myView);
		pwDialog.setButton(getString(R.string.OK), listenerOK);
		pwDialog.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {     
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel leaves the activity without ever setting the main layout.
				beDisappear(pwDialog);
				finish();
			} 
		});
		// Not cancelable, so the back key cannot close the dialog and leave an empty activity
		// behind.
		pwDialog.setCancelable(false);
		
		pwDialog.show();
	}
	
	private void showMainArea() {	// Function for UI initiation

		String[] weekdays = getResources().getStringArray(R.array.weekDay);
		
		Calendar cal = Calendar.getInstance();
		
		TextView topMsg = (TextView) findViewById(R.id.dateInfor);
		// Shows today as year/month/day without zero padding, followed by the weekday name.
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so the weekDay array is read from index 0 for
		// Sunday and needs seven entries.
		topMsg.setText("" + cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1)
				+ "/" + cal.get(Calendar.DAY_OF_MONTH) + "  "
				+ weekdays[cal.get(Calendar.DAY_OF_WEEK) - 1]);
		
		// Init the CalendarArea
		showCalendarArea(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
		// Touches on the calendar container go to onTouch. Because onDown returns false, the
		// long-clickable flag is what lets the view take the down event and keep receiving the
		// rest of the gesture for fling detection.
		findViewById(R.id.calendar).setOnTouchListener(this);
		findViewById(R.id.calendar).setLongClickable(true);
		
		Button newBt = (Button) findViewById(R.id.newDiary);
		newBt.setOnClickListener(listener_new);
		
		Button weathOrMoodBt = (Button) findViewById(R.id.mode);
		weathOrMoodBt.setOnClickListener(listener_weatherOrMood);
		
		Button canOrListBt = (Button) findViewById(R.id.corl);
		canOrListBt.setOnClickListener(listener_calendarOrList);
		
		Button viewBt = (Button) findViewById(R.id.view);
		viewBt.setOnClickListener(listener_View);
		
		Button setBt = (Button) findViewById(R.id.Setting);
		setBt.setOnClickListener(listener_Setting);
	}
	
	private void showLeftMonth() {
		Animation translate = AnimationUtils.loadAnimation(this,
				R.anim.translate_leftin);
		findViewById(R.id.calendar).startAnimation(translate);
		// Month 1 of year Y wraps to month 12 of Y-1; any other month just steps back by one.
		if (mShownMonth == 1) {
			showCalendarArea(mShownYear - 1, 12);
		} else {
			showCalendarArea(mShownYear, mShownMonth - 1);
		}
	}

	private void showRightMonth() {
		Animation translate = AnimationUtils.loadAnimation(this,
				R.anim.translate_rightin);
		findViewById(R.id.calendar).startAnimation(translate);

		// Month 12 of year Y wraps to month 1 of Y+1.
		if (mShownMonth == 12) {
			showCalendarArea(mShownYear + 1, 1);
		} else {
			showCalendarArea(mShownYear, mShownMonth + 1);
		}
	}
	
	private void showCalendarArea(int iYear, int iMonth) {

		// Stores the month being drawn so that paging, mode switches and child results redraw the
		// same month.
		mShownYear = iYear;
		mShownMonth = iMonth;

		TextView calMonth = (TextView) findViewById(R.id.month);
		calMonth.setText("" + mShownYear + "/" + mShownMonth);

		Button leftMon = (Button) findViewById(R.id.leftMonth);

		// Both arrow listeners are set again on every redraw, replacing the earlier ones.
		leftMon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLeftMonth();
			}
		});

		Button rightMon = (Button) findViewById(R.id.rightMonth);

		rightMon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRightMonth();
			}
		});

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mShownYear);
		// Calendar.MONTH is 0-based, hence the -1.
		cal.set(Calendar.MONTH, mShownMonth - 1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		
		// The DAY_OF_WEEK of the 1st, with Sunday as 1, counts the blanks placed before day 1. For
		// example, a month starting on Wednesday (4) gets three blanks in its first row.
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		int dayCount = 0;
		
		// Init the table for a month 
		
		TableRow trs[] = new TableRow[6];
		trs[0] = (TableRow) findViewById(R.id.calRow1);
		trs[1] = (TableRow) findViewById(R.id.calRow2);
		trs[2] = (TableRow) findViewById(R.id.calRow3);
		trs[3] = (TableRow) findViewById(R.id.calRow4);
		trs[4] = (TableRow) findViewById(R.id.calRow5);
		trs[5] = (TableRow) findViewById(R.id.calRow6);

		// Six rows of seven cells hold the worst case: six leading blanks plus 31 days fit in 42
		// cells.
		for (int i = 0; i < 6; i++) {
			trs[i].setOnTouchListener(this);
			trs[i].setLongClickable(true);
			// Every row is cleared first, so rows after the month's last day stay empty instead of
			// keeping the previous month's cells.
			trs[i].removeAllViews();

			// Once every day has been placed, the remaining rows are left cleared and skipped.
			if (dayCount == cal.getActualMaximum(Calendar.DATE))
				continue;

			for (int j = 0; j < 7; j++) {

				TableRow.LayoutParams params = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT, 1);
				params.height = 55;
				params.span = 1;
				params.column = j + 1;

				// Leading blanks use up weekDay down to 1, so day 1 lands in the weekday column of
				// the 1st.
				if (weekDay > 1) {
					trs[i].addView(new View(this), params);
					weekDay--;
					continue;
				}

				// After the last day, the rest of the final row is padded with blank views.
				if (dayCount == cal.getActualMaximum(Calendar.DATE)) {
					trs[i].addView(new View(this), params);
					continue;
				}

				dayCount++;

				// Get the diary infor for a day
				String dataStr = "" + cal.get(Calendar.YEAR)
						+ String.format("%02d", cal.get(Calendar.MONTH) + 1)
						+ String.format("%02d", dayCount);

				// The day key above is yyyyMMdd with month and day zero-padded; for month 3, day 5
				// of a four-digit year it ends in 0305.
				int dairyCnt, weaOrMood;				
				dairyCnt = mDiaryDB.getDiaryCountByDay(dataStr);
				// The icon value is the latest diary's weather or mood, depending on the current
				// mode.
				if (mIsWeather) {
					weaOrMood = mDiaryDB.getLatestDiaryWeatherByDay(dataStr);
				} else {
					weaOrMood = mDiaryDB.getLatestDiaryMoodByDay(dataStr);
				}

				// Cal.set is irreversible, need to re-new "now"
				Calendar cur = Calendar.getInstance();

				// Only the cell for today's day in today's month and year gets the highlight.
				if (dayCount == cur.get(Calendar.DAY_OF_MONTH)
						&& cal.get(Calendar.YEAR) == cur.get(Calendar.YEAR)
						&& cal.get(Calendar.MONTH) == cur.get(Calendar.MONTH)) {

					trs[i].addView(GetCalendarItem(dayCount, weaOrMood,
							dairyCnt, true, dataStr, dairyCnt), params);
				} else {
					trs[i].addView(GetCalendarItem(dayCount, weaOrMood,
							dairyCnt, false, dataStr, dairyCnt), params);
				}
			}
		}

	}
	
	
	private View GetCalendarItem(int day, int icon, int diaryNum,
			boolean isLight, String dateS, int diaryCnt) {

		// Both diaryNum and diaryCnt receive the same count from the caller. The first drives the
		// icon and number, the second the click action.
		View v = LayoutInflater.from(this).inflate(R.layout.calendar_item,
				null);

		// Show the day count
		TextView dayView = (TextView) v.findViewById(R.id.day);
		dayView.setText("" + day);
		if (isLight) {
			dayView.setTextColor(Color.RED);
		}

		// ItemView Click listener
		
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (diaryCnt == 0) { // Click on a day with no diary, switch to
										// DiaryEditActivity
					
					Intent intent = new Intent(MainActivity.this, DiaryEditActivity.class);
					intent.setAction(DiaryEditActivity.ACTION_NEW);
					intent.putExtra(DiaryEditActivity.IntentExtraKey, dateS);
					startActivityForResult(intent, DIARYEDIT_REQUEST_CODE);
				} else if (diaryCnt == 1) { // Click on a day with 1 diary,
											// switch to DiaryViewActivity
					int id = mDiaryDB.getDiaryIDByDay(dateS);
					Intent intent = new Intent(MainActivity.this, DiaryViewActivity.class);
					intent.putExtra(DiaryViewActivity.IntentExtraKey, id);
					startActivityForResult(intent, DIARYVIEW_REQUEST_CODE);
				} else {
					// A start with a null end time lists that day alone.
					showDiaryList(dateS, null, mIsWeather);
				}
			}
		});

		// Show the weather/mood icon
		ImageView iconView = (ImageView) v.findViewById(R.id.icon);
		// The icon array is indexed only when the day has a diary, so days without one never read
		// it.
		if (diaryNum != 0)
			iconView.setBackgroundResource(DiaryEditActivity.mWeatherDraws[icon]);

		// Show the dairy number
		TextView diaryNumView = (TextView) v.findViewById(R.id.dairyNum);
		// A zero count hides the number view entirely instead of showing 0.
		if (diaryNum != 0) {
			diaryNumView.setText("" + diaryNum);
		}
		else
			diaryNumView.setVisibility(View.GONE);
		
		// Cells forward touches to the gesture detector too, so a fling that starts on a day still
		// pages the month.
		v.setOnTouchListener(this);
		v.setLongClickable(true);

		return v;
	}

	/**
	 * A start with a null end time lists that day alone; both null list every diary.
	 * The range is kept so updateDiaryList can repeat the query.
	 */
	protected void showDiaryList(String startTime, String endTime, boolean isWeather) {
		mIsCalendar = false;
		
		// A fresh holder is filled by getDiarysByTime, and a zero return is treated as no rows.
		mDiaryListInfor = new DiaryDB.DiarysMainInfo();
		
		mStartTime = startTime;
		mEndTime = endTime;
		
		mDiaryList = (ListView) findViewById(R.id.diaryList);
		
		int cnt = mDiaryDB.getDiarysByTime(startTime, endTime, mDiaryListInfor);
		
		if (cnt == 0) {
			Toast.makeText(MainActivity.this, getString(R.string.noDiaryMsg), Toast.LENGTH_SHORT).show();
			// A null adapter removes any rows left over from an earlier list.
			mDiaryList.setAdapter(null);
		} else {
			if (isWeather) {
				mDiaryList.setAdapter(new DiaryListAdapter(this, 
						mDiaryListInfor.names, 
						mDiaryListInfor.weas));
			} else {
				mDiaryList.setAdapter(new DiaryListAdapter(this, 
						mDiaryListInfor.names, 
						mDiaryListInfor.moods));
			}
		}
		// Set even for an empty list, so rows that updateDiaryList adds later open too.
		mDiaryList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainActivity.this,
						DiaryViewActivity.class);
				// Reads the field at click time, so after updateDiaryList swaps the holder,
				// positions index the new ids.
				intent.putExtra(DiaryViewActivity.IntentExtraKey, mDiaryListInfor.ids[position]);
				startActivityForResult(intent, DIARYVIEW_REQUEST_CODE);
			}
		});
		mDiaryList.setVisibility(View.VISIBLE);
		
		TextView title = (TextView) findViewById(R.id.listTitle);
		// The title is start--end with null parts left blank, so a single-day list shows its key
		// followed by --.
		if (startTime == null && endTime == null)
			title.setText(R.string.allDiary);
		else
			title.setText(((startTime == null) ? "" : startTime) + "--" +
					((endTime == null) ? "" : endTime));
		title.setVisibility(View.VISIBLE);
		
		// Hides the four calendar views; showCalendarMode shows exactly these again and hides the
		// two list views.
		findViewById(R.id.dateInfor).setVisibility(View.GONE);
		findViewById(R.id.promptInfor).setVisibility(View.GONE);
		findViewById(R.id.calHead).setVisibility(View.GONE);
		findViewById(R.id.calendarScroll).setVisibility(View.GONE);
	}

	protected void updateDiaryList() {

		// Repeats the last query with the stored range but reads mIsWeather now, so a mode switch
		// changes the column shown. It needs showDiaryList to have set mDiaryList first, which
		// mIsCalendar being false ensures.
		mDiaryListInfor = new DiaryDB.DiarysMainInfo();
		
		int cnt = mDiaryDB.getDiarysByTime(
				mStartTime, mEndTime, mDiaryListInfor);
		if (cnt == 0) {
			Toast.makeText(MainActivity.this, getString(R.string.noDiaryMsg), Toast.LENGTH_SHORT).show();
			mDiaryList.setAdapter(null);
		} else if (mIsWeather) {
			mDiaryList.setAdapter(new DiaryListAdapter(this, 
					mDiaryListInfor.names, 
					mDiaryListInfor.weas));
		} else {
			mDiaryList.setAdapter(new DiaryListAdapter(this, 
					mDiaryListInfor.names, 
					mDiaryListInfor.moods));
		}
	
	}

	private void showCalendarMode() {
		mIsCalendar = true;
		
		findViewById(R.id.dateInfor).setVisibility(View.VISIBLE);
		findViewById(R.id.promptInfor).setVisibility(View.VISIBLE);
		findViewById(R.id.calHead).setVisibility(View.VISIBLE);
		findViewById(R.id.calendarScroll).setVisibility(View.VISIBLE);
		
		findViewById(R.id.diaryList).setVisibility(View.GONE);
		findViewById(R.id.listTitle).setVisibility(View.GONE);
		
		// Redraws the shown month so that changes made while the list was up appear in the grid.
		showCalendarArea(mShownYear, mShownMonth);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK reply triggers a redraw; any other result leaves the view as it was.
		if ((requestCode == DIARYEDIT_REQUEST_CODE ||
				requestCode == DIARYVIEW_REQUEST_CODE ||
				requestCode == SETTINGS_REQUEST_CODE) && 
				resultCode == Activity.RESULT_OK) {
			if (mIsCalendar)
				showCalendarArea(mShownYear, mShownMonth);
			else
				updateDiaryList();
		}
	}
	
	/**************************************************
	 * 
	 * 			Listeners for UI
	 * 
	 **************************************************/
	
	private View.OnClickListener listener_new = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();
			// Builds today's date as yyyyMMdd with every field zero-padded, the key form the
			// calendar cells also pass.
			String dateStr = String.format("%04d%02d%02d",
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH));

			Intent intent = new Intent(MainActivity.this,
					DiaryEditActivity.class);
			intent.setAction(DiaryEditActivity.ACTION_NEW);
			intent.putExtra(DiaryEditActivity.IntentExtraKey, dateStr);
			startActivityForResult(intent, DIARYEDIT_REQUEST_CODE);
		}
	};
	
	private View.OnClickListener listener_weatherOrMood = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles the mode. The button then shows the other mode's icon: weather while mood is
			// shown, heart while weather is.
			mIsWeather = !mIsWeather;
			Button weathOrMoodBt = (Button) findViewById(R.id.mode);
			if (!mIsWeather)
				weathOrMoodBt.setBackgroundResource(R.drawable.weather);
			else
				weathOrMoodBt.setBackgroundResource(R.drawable.heart);

			// Redraws whichever view is visible using the new values.
			if (mIsCalendar) {
				showCalendarArea(mShownYear, mShownMonth);
			} else {
				
				updateDiaryList();
			}
		}
	};
	
	private View.OnClickListener listener_calendarOrList = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button corlBt = (Button) findViewById(R.id.corl);
			// The button shows the view a tap would switch to: calendar while the list is up, list
			// while the calendar is.
			if (mIsCalendar) {
				mIsCalendar = false;
				// A null start and end list every diary.
				showDiaryList(null, null, mIsWeather);
				corlBt.setBackgroundResource(R.drawable.calendar);
			} else {
				mIsCalendar = true;
				showCalendarMode();
				corlBt.setBackgroundResource(R.drawable.list);
			}

		}
	};
	
	private View.OnClickListener listener_Setting = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
			startActivityForResult(intent, SETTINGS_REQUEST_CODE);
		}
	};
	
	private View.OnClickListener listener_View = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			
			// The index follows the cases below: 0 is all, 1 last week, 2 last month, 3 last year,
			// 4 a custom range.
			DialogInterface.OnClickListener listener_TimeSel = new DialogInterface.OnClickListener() {     
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					Calendar cal = Calendar.getInstance();
					
					switch (which) {
					case 0:	// All
						// Zero bounds become empty strings in showViewItemsDialog.
						mViewStartTime = mViewEndTime = 0;
						break;
					case 1: // Last week
						// The end bound is today as yyyymmdd: month 3, day 5 of year Y gives
						// Y*10000+305.
						mViewEndTime = cal.get(Calendar.YEAR) * 10000 
						+ (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
						int day = cal.get(Calendar.DAY_OF_YEAR);
						
						// Modify the calendar
						if (day > 6) {
							// Rolling DAY_OF_YEAR stays within the year, which works only from day
							// 7 on. Going back six days gives a seven-day range that includes
							// today.
							cal.roll(Calendar.DAY_OF_YEAR, -6);
						} else {
							// roll changes only the year; counting back from the previous year's own
							// length, day 3 gives its December 28, leap year or not.
							cal.roll(Calendar.YEAR, -1);
							cal.set(Calendar.DAY_OF_YEAR, 
									cal.getActualMaximum(Calendar.DAY_OF_YEAR) - 6 + day);
						}
						mViewStartTime = cal.get(Calendar.YEAR) * 10000 
						+ (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
						
						break;
					case 2: // Last month
						mViewEndTime = cal.get(Calendar.YEAR) * 10000 
						+ (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
						
						// Rolling MONTH never changes the year, so January is handled by stepping
						// the year back and setting December.
						int month = cal.get(Calendar.MONTH);
						
						if (month > Calendar.JANUARY)
							cal.roll(Calendar.MONTH, -1);
						else {
							cal.roll(Calendar.YEAR, -1);
							cal.set(Calendar.MONTH, Calendar.DECEMBER);
						}
						
						mViewStartTime = cal.get(Calendar.YEAR) * 10000 
						+ (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
						
						break;
					case 3: // Last year
						mViewEndTime = cal.get(Calendar.YEAR) * 10000 
						+ (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
						
						// The start bound is the same month and day one year back.
						cal.roll(Calendar.YEAR, -1);
						
						mViewStartTime = cal.get(Calendar.YEAR) * 10000 
						+ (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
						
						break;
					case 4:	// Time to time
						// For a custom range, the items screen opens only after the range dialog's
						// OK passes its check, hence the return.
						mViewIsSetStart = true;
						showTimeSelectDialog();
						return;

					default:
						return;
					}
					// Preset ranges go straight to the items screen.
					showViewItemsDialog();
				}
			};
			String[] timeConfigures = getResources().getStringArray(R.array.timeConfigures);
			new AlertDialog.Builder(MainActivity.this)
			.setTitle(R.string.timeSetting)
			.setItems(timeConfigures, listener_TimeSel)
			.setPositiveButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}})
			.show();
		}
	};
	
	
	DatePickerDialog.OnDateSetListener mDateSetListener = 
		new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, 
					int monthOfYear, int dayOfMonth) {
				if (mViewIsSetStart) {
					// monthOfYear is 0-based. Month index 2, day 5 of year Y becomes Y*10000+305
					// and is written into the start box.
					mViewStartTime = (year * 10000 + (monthOfYear + 1) * 100 + dayOfMonth);
					mStartTimeEdit.setText("" + mViewStartTime);
				} else {
					mViewEndTime = (year * 10000 + (monthOfYear + 1) * 100 + dayOfMonth);
					mEndTimeEdit.setText("" + mViewEndTime);
				}
			}
		};
	
	private void showTimeSelectDialog() {

		View myView = LayoutInflater.from(this).inflate(
				R.layout.view_detail_time, null);
		
		// The two boxes are kept in fields so mDateSetListener can write the picked date into
		// them.
		mStartTimeEdit = (EditText) myView
		.findViewById(R.id.startTime); 
		mEndTimeEdit = (EditText) myView.findViewById(R.id.endTime);
		mStartTimeEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewIsSetStart = true;
				// showDialog builds the picker through onCreateDialog, and mViewIsSetStart, set
				// just before, decides which box it fills.
				showDialog(DATE_DIALOG_ID);
			}
		});
		mEndTimeEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewIsSetStart = false;
				showDialog(DATE_DIALOG_ID);
			}
		});

		final AlertDialog timeDialog = new AlertDialog.Builder(
				this).create();

		DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// A box that fails to parse leaves its value at 0, which the check below rejects.
				int startTime = 0;
				int endTime = 0;
				try {
					startTime = Integer.parseInt(mStartTimeEdit
							.getText().toString());
					endTime = Integer.parseInt(mEndTimeEdit
							.getText().toString());
				} catch (Exception e) {

				}

				// yyyymmdd integers sort like dates because the year weighs 10000 times the month:
				// month 12, day 31 of Y (Y*10000+1231) stays below month 1, day 1 of Y+1. Equal
				// bounds pass and give a one-day range.
				if (startTime <= 0 || endTime <= 0
						|| endTime < startTime) {
					noDisappear(timeDialog); // Hack here
					Toast.makeText(MainActivity.this,
							getString(R.string.timeWrong),
							Toast.LENGTH_SHORT).show();
				} else {
					beDisappear(timeDialog); // Hack here
					// Only bounds that pass the check overwrite the fields.
					mViewStartTime = startTime;
					mViewEndTime = endTime;
					showViewItemsDialog();
				}
			}
		};

		timeDialog.setView(myView);
		timeDialog.setButton(getString(R.string.OK), listenerOK);
		timeDialog.setButton2(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel restores the flag so the dialog closes even after an earlier
						// rejected OK.
						beDisappear(timeDialog); // Hack here
					}
				});

		timeDialog.show();
	}
	
	private void showViewItemsDialog() {
		
		Intent intent = new Intent(MainActivity.this, ViewItemsActivity.class);
		// A zero bound is sent as an empty string and any other as its yyyymmdd digits; both
		// extras are always set.
		intent.putExtra(ViewItemsActivity.IntentExtraKeyStart, (mViewStartTime == 0) ? "" :  "" + mViewStartTime);
		intent.putExtra(ViewItemsActivity.IntentExtraKeyEnd, (mViewEndTime == 0) ? "" : "" + mViewEndTime);

		startActivity(intent);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		
		case DATE_DIALOG_ID:
			// The picker starts at the date on which this method runs. The activity keeps a dialog
			// it built for an id and shows the same one on later showDialog calls.
			Calendar cal = Calendar.getInstance();
			dialog = new DatePickerDialog(MainActivity.this, mDateSetListener, 
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			dialog = null;
			break;
		}
		
		return dialog;
	}
	
	
	/**************************************************
	 * 
	 * 	Override methods for onGestureListener
	 * 
	 **************************************************/
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A horizontal speed above 800 to the right pages back a month and above 800 to the left
		// pages forward; slower flings do nothing.
		if (velocityX > 800)
			showLeftMonth();
		else if (velocityX < -800)
			showRightMonth();

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch from the calendar container, rows and cells goes through the one detector,
		// and its result is returned as whether the touch was consumed.
		return mGestureDetector.onTouchEvent(event);
	}

}
