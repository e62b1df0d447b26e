/*
 * Settings screen that wires seven tappable text rows to handlers. Three rows open input dialogs
 * that validate and then store the password, the default mail address and the export directory
 * through MainActivity.mConfDB. Backup and restore move the diaries between MainActivity.mDiaryDB
 * and one XML file via DiaryParser, one row picks the default template, and one opens
 * EntryEditActivity. Each input dialog's OK handler validates first: on failure it shows a toast
 * and passes the dialog to MainActivity.noDisappear, and on success it passes it to
 * MainActivity.beDisappear. The activity result starts as cancelled and becomes RESULT_OK only
 * after a successful restore.
 */
package com.j.griddiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gfan.sdk.statistics.Collector;
import com.j.griddiary.DiaryDB.DiaryData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public class SettingsActivity extends Activity {
    final Pattern EMAIL_ADDRESS_PATTERN = Pattern
	    .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
		    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
		    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

    /**
     * Used by the default-mail dialog; an empty string fails because the local part needs at least
     * one character.
     */
    private boolean checkEmail(String email) {
	Matcher m = EMAIL_ADDRESS_PATTERN.matcher(email);
	return m.matches();
    }

    /**
     * An existing directory is accepted as is; otherwise File.mkdir is tried, which creates only
     * the last path component. A path whose parent is missing, or one naming an existing plain
     * file, therefore returns false and the export-directory dialog rejects it.
     */
    private boolean checkPath(String path) {
	File f = new File(path);
	if (f.exists() && f.isDirectory())
	    return true;
	else
	    return f.mkdir();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.settings);

	// Each row's listener is an instance field, initialised during construction before onCreate
	// runs, so these references are already set when assigned here.
	TextView pwd = (TextView) findViewById(R.id.pwd);
	pwd.setOnClickListener(pwd_clickLisener);

	TextView dm = (TextView) findViewById(R.id.defaultMail);
	dm.setOnClickListener(defaultMail_clickLisener);

	TextView ed = (TextView) findViewById(R.id.exportDir);
	ed.setOnClickListener(exportDir_clickLisener);

	TextView backUp = (TextView) findViewById(R.id.backup);
	backUp.setOnClickListener(backUp_clickLisener);

	TextView restore = (TextView) findViewById(R.id.restore);
	restore.setOnClickListener(restore_clickLisener);

	TextView dt = (TextView) findViewById(R.id.setDefaultTemplate);
	dt.setOnClickListener(defaultTmplt_clickLisener);

	TextView en = (TextView) findViewById(R.id.editEntries);
	en.setOnClickListener(entries_clickLisener);

	// Default result for the caller; only the restore handler replaces it with RESULT_OK.
	setResult(Activity.RESULT_CANCELED);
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
     * Password change dialog. The old field must equal the stored password exactly, and the new
     * and repeat fields must equal each other; two empty new fields are equal, so an empty
     * password is accepted and saved.
     */
    View.OnClickListener pwd_clickLisener = new View.OnClickListener() {
	public void onClick(View v) {
	    final View myView = LayoutInflater.from(SettingsActivity.this)
		    .inflate(R.layout.password, null);
	    final EditText oldPwd = (EditText) myView
		    .findViewById(R.id.oldPwd);
	    // Each tap inflates a fresh view, so all three fields start empty every time the dialog
	    // opens.
	    oldPwd.setText("");
	    final EditText newPwd = (EditText) myView
		    .findViewById(R.id.newPwd);
	    newPwd.setText("");
	    final EditText repeatPwd = (EditText) myView
		    .findViewById(R.id.newPwdRepeat);
	    repeatPwd.setText("");

	    // Created before listenerOK so that listener and the Cancel listener can refer to it as a
	    // final local.
	    final AlertDialog pwDialog = new AlertDialog.Builder(
		    SettingsActivity.this).create();

	    DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    String pwd = MainActivity.mConfDB.getConfigure().password;
		    if (!pwd.equals(oldPwd.getText().toString())) {
			Toast.makeText(SettingsActivity.this,
				getString(R.string.pwWrong), Toast.LENGTH_SHORT)
				.show();
			MainActivity.noDisappear(pwDialog);
		    } else {
			String newPwdStr = newPwd.getText().toString();
			if (newPwdStr.equals(repeatPwd.getText().toString())) {
			    MainActivity.beDisappear(pwDialog);
			    // Reached only when the old password matched and both new fields agree; every
			    // other branch leaves the stored password unchanged.
			    MainActivity.mConfDB.savePassword(newPwdStr);
			    MainActivity.beDisappear(pwDialog);
			} else {
			    Toast
				    .makeText(SettingsActivity.this,
					    getString(R.string.newPwdWrong),
					    Toast.LENGTH_SHORT).show();
			    MainActivity.noDisappear(pwDialog);
			}
		    }
		}
	    };

	    pwDialog.setTitle(R.string.password);
	    pwDialog.setView(myView);
	    pwDialog.setButton(getString(R.string.OK), listenerOK);
	    pwDialog.setButton2(getString(R.string.Cancel),
		    new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    MainActivity.beDisappear(pwDialog);
			}

		    });
	    pwDialog.show();
	}

    };

    /**
     * Reuses the save_template layout with a relabelled prompt, prefilling the field with the
     * stored exportMail so editing starts from the current value.
     */
    View.OnClickListener defaultMail_clickLisener = new View.OnClickListener() {
	public void onClick(View v) {
	    final View myView = LayoutInflater.from(SettingsActivity.this)
		    .inflate(R.layout.save_template, null);
	    TextView prompt = (TextView) myView.findViewById(R.id.prompt);
	    prompt.setText(R.string.inputMailAddr);
	    final EditText mailEdit = (EditText) myView
		    .findViewById(R.id.templateNameEnter);
	    mailEdit.setText(MainActivity.mConfDB.getConfigure().exportMail);

	    final AlertDialog inputDialog = new AlertDialog.Builder(
		    SettingsActivity.this).create();

	    DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    String mailStr = mailEdit.getText().toString();
		    // Only a value that passes checkEmail is saved; otherwise nothing is written.
		    if (checkEmail(mailStr)) {
			MainActivity.beDisappear(inputDialog);
			MainActivity.mConfDB.saveDefaultMailAddr(mailStr);
			MainActivity.beDisappear(inputDialog);
		    } else {
			Toast.makeText(SettingsActivity.this,
				getString(R.string.mailPattenError),
				Toast.LENGTH_SHORT).show();
			MainActivity.noDisappear(inputDialog);
		    }
		}
	    };

	    inputDialog.setTitle(R.string.defaultMail);
	    inputDialog.setView(myView);
	    inputDialog.setButton(getString(R.string.OK), listenerOK);
	    inputDialog.setButton2(getString(R.string.Cancel),
		    new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    MainActivity.beDisappear(inputDialog);
			}

		    });
	    inputDialog.show();
	}

    };
    /**
     * Same dialog pattern for the export directory, prefilled with the stored exportDir.
     */
    View.OnClickListener exportDir_clickLisener = new View.OnClickListener() {
	public void onClick(View v) {
	    final View myView = LayoutInflater.from(SettingsActivity.this)
		    .inflate(R.layout.save_template, null);
	    TextView prompt = (TextView) myView.findViewById(R.id.prompt);
	    prompt.setText(R.string.exportDirInput);
	    final EditText pathEdit = (EditText) myView
		    .findViewById(R.id.templateNameEnter);
	    pathEdit.setText(MainActivity.mConfDB.getConfigure().exportDir);

	    final AlertDialog inputDialog = new AlertDialog.Builder(
		    SettingsActivity.this).create();

	    DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    String path = pathEdit.getText().toString();
		    // checkPath may create the directory as a side effect, so a newly typed valid path
		    // already exists on disk before it is saved.
		    if (checkPath(path)) {
			MainActivity.beDisappear(inputDialog);
			MainActivity.mConfDB.saveExportDir(path);
			MainActivity.beDisappear(inputDialog);
		    } else {
			Toast.makeText(SettingsActivity.this,
				getString(R.string.exportPathError),
				Toast.LENGTH_SHORT).show();
			MainActivity.noDisappear(inputDialog);
		    }
		}
	    };

	    inputDialog.setTitle(R.string.exportDir);
	    inputDialog.setView(myView);
	    inputDialog.setButton(getString(R.string.OK), listenerOK);
	    inputDialog.setButton2(getString(R.string.Cancel),
		    new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    MainActivity.beDisappear(inputDialog);
			}

		    });
	    inputDialog.show();
	}

    };

    /**
     * Reads every diary and writes them all in one call to DiaryParser.parserToXml, on the UI
     * thread.
     */
    View.OnClickListener backUp_clickLisener = new View.OnClickListener() {
	public void onClick(View v) {
	    ArrayList<DiaryData> diaries = new ArrayList<DiaryData>();
	    // getAllDiaryInfor fills the list and returns a count; zero means there is nothing to back
	    // up, so no file is written.
	    if (MainActivity.mDiaryDB.getAllDiaryInfor(diaries) > 0) {
		try {
		    // Must stay identical to the path built in restore_clickLisener, which reads this same
		    // diaries.xml.
		    String xmlFile = DiaryViewActivity.getDefaultExportPath()
			    + File.separator + "backup" + File.separator
			    + "diaries.xml";
		    // A false return and either exception all end in the same backUpError toast.
		    if (DiaryParser.parserToXml(xmlFile, diaries)) {
			Toast.makeText(SettingsActivity.this,
				getString(R.string.backUpSuccess),
				Toast.LENGTH_SHORT).show();
		    } else {
			Toast.makeText(SettingsActivity.this,
				getString(R.string.backUpError),
				Toast.LENGTH_LONG).show();
		    }
		} catch (XmlPullParserException e) {
		    e.printStackTrace();
		    Toast.makeText(SettingsActivity.this,
			    getString(R.string.backUpError), Toast.LENGTH_LONG)
			    .show();
		} catch (IOException e) {
		    e.printStackTrace();
		    Toast.makeText(SettingsActivity.this,
			    getString(R.string.backUpError), Toast.LENGTH_LONG)
			    .show();
		}
	    } else {
		Toast.makeText(SettingsActivity.this,
			getString(R.string.nodiaryBackup), Toast.LENGTH_SHORT)
			.show();
	    }
	}
    };

    /**
     * Restore asks for confirmation first, because confirming writes the parsed diaries into
     * mDiaryDB through restoreAllDiary.
     */
    View.OnClickListener restore_clickLisener = new View.OnClickListener() {
	public void onClick(View v) {
	    DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    String xmlFile = DiaryViewActivity.getDefaultExportPath()
			    + File.separator + "backup" + File.separator
			    + "diaries.xml";
		    File f = new File(xmlFile);
		    // A missing path, or a directory with that name, gives noFileRestore and leaves the
		    // database untouched.
		    if (f.exists() && f.isFile()) {
			ArrayList<DiaryData> diaries = new ArrayList<DiaryData>();
			try {
			    // The database is written only when parsing succeeded; a false return or an
			    // exception skips restoreAllDiary.
			    if (DiaryParser.parserFromXml(xmlFile, diaries)) {
				MainActivity.mDiaryDB.restoreAllDiary(diaries);
				Toast
					.makeText(SettingsActivity.this,
						getString(R.string.restoreSuccess),
						Toast.LENGTH_LONG).show();
				// Tells the caller that diary data changed; it stays set even if the user then
				// leaves with Back.
				setResult(Activity.RESULT_OK);
			    } else {
				Toast.makeText(SettingsActivity.this,
					getString(R.string.restoreError),
					Toast.LENGTH_LONG).show();
			    }
			} catch (XmlPullParserException e) {
			    e.printStackTrace();
			    Toast.makeText(SettingsActivity.this,
				    getString(R.string.restoreError),
				    Toast.LENGTH_LONG).show();
			} catch (IOException e) {
			    e.printStackTrace();
			    Toast.makeText(SettingsActivity.this,
				    getString(R.string.restoreError),
				    Toast.LENGTH_LONG).show();
			}
		    } else {
			Toast.makeText(SettingsActivity.this,
				getString(R.string.noFileRestore),
				Toast.LENGTH_LONG).show();
		    }
		}
	    };
	    AlertDialog alertDialog = new AlertDialog.Builder(
		    SettingsActivity.this).create();
	    alertDialog.setMessage(getString(R.string.restoreWarning));
	    alertDialog.setTitle(R.string.restore);
	    alertDialog.setButton(getString(R.string.OK), listenerOK);
	    alertDialog.setButton2(getString(R.string.Cancel),
		    new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    //do nothing
			}

		    });
	    alertDialog.show();
	}
    };

    /**
     * Copies the template names into an array because setItems takes one; the tapped row's index
     * which selects allTemplates[which].
     */
    View.OnClickListener defaultTmplt_clickLisener = new View.OnClickListener() {
	public void onClick(View v) {
	    List<String> templates = new ArrayList<String>();
	    // queryAllTemplate fills the list; if it stays empty, the dialog shows only its title and
	    // the button.
	    MainActivity.mDiaryDB.queryAllTemplate(templates);
	    final String[] allTemplates = new String[templates.size()];
	    for (int i = 0; i < templates.size(); i++)
		allTemplates[i] = templates.get(i);

	    DialogInterface.OnClickListener listener_TemplateSel = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    MainActivity.mDiaryDB.setDefaultTemplate(allTemplates[which]);
		}

	    };
	    new AlertDialog.Builder(SettingsActivity.this).setTitle(
		    getString(R.string.defaultTmplt)).setItems(allTemplates,
		    listener_TemplateSel).setPositiveButton(
		    getString(R.string.Cancel),
		    new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    return;
			}
		    }).show();
	}
    };
    
    /**
     * Opens entry editing without waiting for a result.
     */
    View.OnClickListener entries_clickLisener = new View.OnClickListener() {
	public void onClick(View v) {
	    Intent intent = new Intent(SettingsActivity.this, EntryEditActivity.class);
	    startActivity(intent);
	}
    };
}
