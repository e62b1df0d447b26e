/*
 * Shows one stored diary, loaded by id from MainActivity's shared diary database, as a 3x3 grid:
 * eight text cells around a center cell holding the weather and mood icons. The id in mDiaryID is
 * the state every button acts on. Prev and next replace it and redraw, edit passes it to the
 * editor and redraws when the editor returns RESULT_OK, delete removes that diary, and export
 * turns mInfor into text. The activity's result starts as RESULT_CANCELED and becomes RESULT_OK
 * only after an edit or a delete, so the caller can tell when to refresh.
 */
package com.j.griddiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.gfan.sdk.statistics.Collector;

import java.io.File;

/**
 * Shows one diary's grid read only, started with the int extra "diaryID"; from here the diary is
 * paged, edited, deleted or exported.
 */
public class DiaryViewActivity extends Activity {
	public static final String IntentExtraKey = "diaryID";
	private static final int DIARYEDIT_REQUEST_CODE = 11;

	private int mDiaryID;
	private DiaryDB.DiaryData mInfor;

	/** The app's folder on external storage: the export folder until Settings changes it. */
	static String getDefaultExportPath()
	{
		// With a storage root of "/sdcard" this gives "/sdcard/GridDiary".
		return Environment.getExternalStorageDirectory().getPath() + File.separator + "GridDiary";
	}

	/** The export folder from Settings, or null while no external storage is mounted. */
	static String getExportSavePath()
	{
		// Callers must handle null; while storage is mounted, the folder stored in the
		// configuration database is returned as it is.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		return MainActivity.mConfDB.getConfigure().exportDir;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_view);
		// getInt gives 0 when the intent carries no such key; showDiary then closes the screen if
		// no diary is found for that id.
		mDiaryID = getIntent().getExtras().getInt(IntentExtraKey);
		showDiary();

		findViewById(R.id.prev).setOnClickListener(listener_prev);
		findViewById(R.id.next).setOnClickListener(listener_next);
		findViewById(R.id.edit).setOnClickListener(listener_edit);
		findViewById(R.id.delete).setOnClickListener(listener_delete);
		findViewById(R.id.export).setOnClickListener(listener_export);

		// Set before any button can act, so leaving with Back reports no change.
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

	private void showDiary()
	{
		// A new object on every load, so the export and delete handlers always work on the diary
		// now shown.
		mInfor = new DiaryDB.DiaryData();
		if(!MainActivity.mDiaryDB.getDiaryInforByID(mDiaryID, mInfor))
		{
			// A missing diary, for example one deleted elsewhere, closes the screen; finish does
			// not stop onCreate, which still wires the buttons.
			finish();
			return;
		}
		((TextView)findViewById(R.id.dateInfor)).setText(mInfor.name);

		LayoutInflater factory = LayoutInflater.from(this);
		TableRow[] trs = {
				(TableRow)findViewById(R.id.gridRow1),
				(TableRow)findViewById(R.id.gridRow2),
				(TableRow)findViewById(R.id.gridRow3)
		};
		// cnt walks titles and values from 0 to 7 over the non-center cells, row by row: row 0
		// gets 0, 1 and 2, row 1 gets 3 and 4 around the center, row 2 gets 5, 6 and 7.
		int cnt = 0;
		for(int i = 0; i < 3; i++)
		{
			// Clearing first makes a redraw after paging or editing replace the cells instead of
			// adding three more per row.
			trs[i].removeAllViews();
			for(int j = 0; j < 3; j++)
			{
				// Weight 1 for each cell makes the three cells share the row's width equally.
				TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
				View v;
				if(i == 1 && j == 1)
				{
					// Both weather and mood index the same drawable array, so both values must be
					// valid positions in it.
					v = factory.inflate(R.layout.center_grid, null);
					((ImageView)v.findViewById(R.id.weatherIcon)).setImageResource(DiaryEditActivity.mWeatherDraws[mInfor.weather]);
					((ImageView)v.findViewById(R.id.moodIcon)).setImageResource(DiaryEditActivity.mWeatherDraws[mInfor.mood]);
				}
				else
				{
					v = factory.inflate(R.layout.grid_item_view, null);
					((TextView)v.findViewById(R.id.title)).setText(mInfor.titles[cnt]);
					((TextView)v.findViewById(R.id.content)).setText(mInfor.values[cnt]);
					cnt++;
				}
				trs[i].addView(v, params);
			}
		}
	}

	/** Shows the diary with the given id; 0 means there is none and the shown diary stays. */
	private void moveTo(int id)
	{
		// The database returns 0 at either end of the list, so pressing next on the last diary
		// keeps it on screen.
		if(id != 0)
		{
			mDiaryID = id;
			showDiary();
		}
	}

	private View.OnClickListener listener_prev = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			moveTo(MainActivity.mDiaryDB.getPrevDiaryID(mDiaryID));
		}
	};

	private View.OnClickListener listener_next = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			moveTo(MainActivity.mDiaryDB.getNextDiaryID(mDiaryID));
		}
	};

	private View.OnClickListener listener_edit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DiaryViewActivity.this, DiaryEditActivity.class);
			intent.setAction(DiaryEditActivity.ACTION_EDIT);
			intent.putExtra(DiaryEditActivity.IntentExtraKey, mDiaryID);
			// The editor's answer comes back to onActivityResult under this request code.
			startActivityForResult(intent, DIARYEDIT_REQUEST_CODE);
		}
	};

	private View.OnClickListener listener_delete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog dlg = new AlertDialog.Builder(DiaryViewActivity.this).create();
			dlg.setTitle(R.string.confirmDelete);
			dlg.setMessage(getString(R.string.confirmDeleteMsg));
			dlg.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The diary is deleted, then RESULT_OK is set, before finishing, so the caller
					// sees the change.
					MainActivity.mDiaryDB.deleteDiaryByID(mDiaryID);
					setResult(RESULT_OK);
					finish();
					Collector.setAppClickCount("Delete diary");
				}
			});
			// An empty handler is enough, because the dialog closes itself when a button is
			// pressed.
			dlg.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		}
	};

	private View.OnClickListener listener_export = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The text is built from the diary now in mInfor and the weather names, and the dialog
			// is titled with the diary's name.
			String content = ViewDetailActivity.exportText(DiaryViewActivity.this,
					getResources().getStringArray(R.array.weathers), mInfor);
			ViewDetailActivity.showExportDialog(DiaryViewActivity.this, content, mInfor.name);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a save from the editor reloads; showDiary reads the database again, so an edited
		// date or text appears, and RESULT_OK is passed on to this screen's caller.
		if(requestCode == DIARYEDIT_REQUEST_CODE && resultCode == RESULT_OK)
		{
			showDiary();
			setResult(RESULT_OK);
		}
	}
}
