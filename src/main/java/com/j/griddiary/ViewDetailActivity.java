/*
 * Shows either whole diaries or one entry's contents for a time range in a list, and builds the
 * same records as one plain text block for export. onCreate reads the entry ID and the time bounds
 * from the intent extras. ID 0 lists the diaries found by getDiarysByTime, formatted by
 * exportText; any other ID lists that entry's contents from getContentByEntryID. Both paths append
 * each record, after a separator line, to mContentStr, which the Export button passes to
 * showExportDialog, where the user can mail or save the edited text.
 */
package com.j.griddiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gfan.sdk.statistics.Collector;
import com.j.griddiary.DiaryDB.DiaryData;
import com.j.griddiary.DiaryDB.DiarysMainInfo;
import com.j.griddiary.DiaryDB.EntryContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ViewDetailActivity extends Activity {
    /**
     * Extra keys the launching intent supplies; the start and end values are read as strings, and
     * an empty one means no bound.
     */
    static final String IntentExtraKeyEntryID = "entryID";
    static final String IntentExtraKeyStart = "startTime";
    static final String IntentExtraKeyEnd = "endTime";
    static final String IntentExtraKeyEntryName = "entryName";

    /**
     * Text handed to the export dialog; it stays empty if onCreate returns early on zero results.
     */
    private String mContentStr = "";
    private String mEntryName = "";

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	Intent intent = getIntent();
	int entryID = intent.getExtras().getInt(IntentExtraKeyEntryID);
	String startTime = intent.getExtras().getString(IntentExtraKeyStart);
	if (startTime.length() == 0)
	    startTime = null;
	String endTime = intent.getExtras().getString(IntentExtraKeyEnd);
	if (endTime.length() == 0)
	    endTime = null;
	mEntryName = intent.getExtras().getString(IntentExtraKeyEntryName);
	setContentView(R.layout.view_items);
	
	TextView title = (TextView) findViewById(R.id.head);
	// With ID 0 no entry name is shown, only padding before the range.
	title.setText(getString(R.string.view)
		+ (entryID == 0 ? "    " : ("    [" + mEntryName + "]    "))
		+ String.format("%s/%s", (startTime == null ? "*" : startTime),
			(endTime == null ? "*" : endTime)));

	ListView lv = (ListView) findViewById(R.id.items);
	Button exportBt = (Button) findViewById(R.id.export);
	// The listener reads mContentStr when tapped, not now, so it sees the text built below.
	exportBt.setVisibility(View.VISIBLE);
	exportBt.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		showExportDialog(ViewDetailActivity.this, mContentStr, mEntryName);
	    }
	});

	ViewDetailAdapter adt;
	if (entryID == 0) {
	    DiarysMainInfo diaryListInfor = new DiarysMainInfo();
	    int cnt = MainActivity.mDiaryDB.getDiarysByTime(startTime, endTime,
		    diaryListInfor);
	    // No matches: toast and return before an adapter is set, leaving the list empty and
	    // skipping the Collector calls at the end.
	    if (cnt == 0) {
		Toast.makeText(ViewDetailActivity.this,
			getString(R.string.noDiaryMsg), Toast.LENGTH_SHORT).show();

		return;
	    }
	    int[] icons = new int[cnt];
	    String[] contents = new String[cnt];
	    String[] weathers = getResources().getStringArray(R.array.weathers);
	    mContentStr = "";
	    for (int i = 0; i < cnt; i++) {
		// The row icon comes from the mood index looked up in DiaryEditActivity.mWeatherDraws.
		icons[i] = DiaryEditActivity.mWeatherDraws[diaryListInfor.moods[i]];
		DiaryData infor = new DiaryData();
		// If this lookup fails, contents[i] stays null and that diary is left out of mContentStr,
		// though its name still appears in the list.
		if (MainActivity.mDiaryDB.getDiaryInforByID(diaryListInfor.ids[i],
			infor)) {
		    contents[i] = exportText(ViewDetailActivity.this, weathers, infor);
		    mContentStr += ("\n===================================\n" + contents[i]);
		}
	    }

	    adt = new ViewDetailAdapter(ViewDetailActivity.this,
		    diaryListInfor.names, icons, contents);
	} else {
	    List<EntryContent> contents = new ArrayList<EntryContent>();
	    int cnt = MainActivity.mDiaryDB.getContentByEntryID(contents,
		    entryID, startTime, endTime);
	    if (cnt == 0) {
		Toast.makeText(ViewDetailActivity.this,
			getString(R.string.noDiaryMsg), Toast.LENGTH_SHORT).show();

		return;
	    }
	    int[] icons = new int[cnt];
	    String[] cts = new String[cnt];
	    String[] names = new String[cnt];
	    mContentStr = "";
	    for (int i = 0; i < cnt; i++) {
		// Every entry row uses one fixed icon. Each record adds a separator, then the name and a
		// newline, then the content, so two records give separator, name1, content1, separator,
		// name2, content2.
		icons[i] = R.drawable.entry1;
		mContentStr += "\n===================================\n";
		names[i] = contents.get(i).name;
		mContentStr += (names[i] + "\n");
		cts[i] = contents.get(i).content;
		mContentStr += cts[i];
	    }

	    adt = new ViewDetailAdapter(ViewDetailActivity.this, names,
		    icons, cts);
	}

	lv.setAdapter(adt);

	Collector.setAppClickCount("View Detail");
	Collector.onError(this);
    }

    protected void onResume() {
	Collector.onResume(this);
	super.onResume();
    }

    protected void onPause() {
	Collector.onPause(this);
	super.onPause();
    }

    /**
     * One diary's text for export. diaryExportFormat takes the date, the weather and mood names,
     * and eight title/value pairs. infor.titles and infor.values therefore need at least eight
     * elements each, and weather and mood must be valid indexes into weathers
     * (R.array.weathers).
     */
    static String exportText(Activity activity, String[] weathers, DiaryData infor) {
	// Year, month and day go in that order, so the format string's first three specifiers receive
	// them.
	return String.format(activity.getString(R.string.diaryExportFormat),
		infor.year, infor.month, infor.day,
		weathers[infor.weather], weathers[infor.mood],
		infor.titles[0], infor.values[0], infor.titles[1],
		infor.values[1], infor.titles[2], infor.values[2],
		infor.titles[3], infor.values[3], infor.titles[4],
		infor.values[4], infor.titles[5], infor.values[5],
		infor.titles[6], infor.values[6], infor.titles[7],
		infor.values[7]);
    }

    /**
     * Shows the export text in an editable box. Send and Save both use the edited text, not
     * contentStr.
     */
    static void showExportDialog(final Activity activity, String contentStr, final String entryName) {
	final View myView = LayoutInflater.from(activity)
		.inflate(R.layout.export_edit, null);
	final EditText myEditText = (EditText) myView
		.findViewById(R.id.diaryEdit);
	myEditText.setText(contentStr);

	final AlertDialog editDialog = new AlertDialog.Builder(
		activity).create();

	DialogInterface.OnClickListener listenerSend = new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		// message/rfc822 asks for handlers of mail messages; the recipient is the default address
		// stored from the settings screen.
		String type = "message/rfc822";
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_SEND);
		String[] recipients = { MainActivity.mConfDB.getConfigure().exportMail }; // 收件人
		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(Intent.EXTRA_SUBJECT, ""); // 邮件主题
		intent.putExtra(Intent.EXTRA_TEXT, "[" + entryName + "]:\n" + myEditText.getText().toString()); // 邮件正文
		intent.setType(type);
		try {
		    activity.startActivity(intent); // 调用发邮件的窗口
		} catch (Exception e) {
		    Toast.makeText(activity,
			    activity.getString(R.string.mailConfError), Toast.LENGTH_SHORT).show();
		}
		Collector.setAppClickCount("View Detail Export");

	    }
	};

	DialogInterface.OnClickListener listenerSave = new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		final String dirPath = DiaryViewActivity.getExportSavePath();
		// A null path means no usable storage: only the toast is shown, and no name dialog opens.
		if (dirPath == null) {
		    Toast.makeText(activity,
			    activity.getString(R.string.noStorage), Toast.LENGTH_SHORT)
			    .show();
		    return;
		} else {
		    final View myView = LayoutInflater.from(
			    activity).inflate(
			    R.layout.export_save, null);
		    final EditText fileNameText = (EditText) myView
			    .findViewById(R.id.fileNameEnter);
		    fileNameText.setText("");

		    final AlertDialog nameDialog = new AlertDialog.Builder(
			    activity).create();

		    DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
				int which) {
			    String fileName = fileNameText.getText()
				    .toString();
			    final String filePath;
			    // mkdirs creates every missing parent, unlike the single-level mkdir used by
			    // checkPath.
			    new File(dirPath).mkdirs();
			    filePath = dirPath + File.separator + fileName;
			    try {
				// createNewFile returns false for an existing file and that result is ignored, so
				// the stream below overwrites it. An empty name makes the path name the directory
				// itself, and opening that fails into the save-failed toast.
				new File(filePath).createNewFile();
			    } catch (IOException e) {
				e.printStackTrace();
				Toast
					.makeText(
						activity,
						activity.getString(R.string.saveFileFailed),
						Toast.LENGTH_LONG).show();
				return;
			    }
			    try (FileOutputStream fs = new FileOutputStream(
					filePath)) {
				// The header line comes first, matching the mail body, then the edited text in the
				// platform default charset; try-with-resources closes the stream on every path.
				fs.write(("[" + entryName + "]:\n").getBytes());
				fs.write(myEditText.getText().toString().getBytes(), 0,
					myEditText.getText().toString().getBytes().length);
			    } catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast
					.makeText(
						activity,
						activity.getString(R.string.saveFileFailed),
						Toast.LENGTH_LONG).show();
			    } catch (IOException e) {
				e.printStackTrace();
				Toast
					.makeText(
						activity,
						activity.getString(R.string.saveFileFailed),
						Toast.LENGTH_LONG).show();
			    }
			}
		    };
		    nameDialog.setTitle(activity.getString(R.string.save));
		    nameDialog.setView(myView);
		    nameDialog.setButton(activity.getString(R.string.OK), listenerOK);
		    nameDialog.setButton2(activity.getString(R.string.Cancel),
			    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
					int which) {
				    MainActivity.beDisappear(nameDialog);
				}
			    });
		    nameDialog.show();

		    // Counted when the name dialog opens, whether or not the user then saves.
		    Collector.setAppClickCount("View Detail Save");

		}
	    }
	};

	editDialog.setTitle(R.string.export);
	editDialog.setView(myView);
	editDialog.setButton(activity.getString(R.string.send), listenerSend);
	// Send is the positive button and Save the negative; a tap on either closes the edit dialog,
	// and Save then opens a second dialog for the file name.
	editDialog.setButton2(activity.getString(R.string.save), listenerSave);
	editDialog.show();
    }
}
