/*
 * Tests the settings screen, which each test reaches from a freshly launched main screen's Setting
 * button. The tests cover backing up diaries to backup/diaries.xml under the default export path
 * and restoring them after a confirmed warning, refusing malformed backups, the password, mail and
 * export-folder dialogs, and the choice of default template. Stored state is read back through
 * MainActivity's static mDiaryDB and mConfDB, the databases the screens themselves use.
 */
package com.j.griddiary;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsActivityTest extends ScreenTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	MainActivity main;

	/**
	 * Keeps the main screen in a field because some tests go back to it after working in settings.
	 */
	private SettingsActivity settings() {
		main = main();
		click(main, R.id.Setting);
		return started(main, SettingsActivity.class);
	}

	private static List<DiaryDB.DiaryData> diaries() {
		List<DiaryDB.DiaryData> all = new ArrayList<DiaryDB.DiaryData>();
		// getAllDiaryInfor fills the list it is given.
		MainActivity.mDiaryDB.getAllDiaryInfor(all);
		return all;
	}

	private static void restore(Activity settings) {
		click(settings, R.id.restore);
		// Checks the warning text before confirming, so the restore runs only after the positive
		// button is pressed.
		assertEquals(settings.getString(R.string.restoreWarning), shadowOf(dialog()).getMessage());
		press(BUTTON_POSITIVE);
	}

	@Test
	public void backupThenRestoreBringsBackTheDiaries() {
		// Text with <, > and & checks that these characters come back unchanged through the XML
		// file.
		seed("a", 20240305, 1, 2, "Met <Ann> & Bo", "Maths");
		seed("", 20240306, 3, 4);
		// The template's IDs 9 and 10 put Reading and Travel in the first two cells, as the titles
		// check below shows.
		db.insertTemplate("Trips", 0, new int[] {9, 10, 3, 4, 5, 6, 7, 8});
		db.insertDiary("c", 2024, 4, 1, 5, 6, new int[] {9, 10, 3, 4, 5, 6, 7, 8}, new String[] {"p", "q", "r", "s", "t", "u", "v", "w"});
		SettingsActivity settings = settings();
		click(settings, R.id.backup);
		assertEquals(settings.getString(R.string.backUpSuccess), toast());
		assertTrue(new File(DiaryViewActivity.getDefaultExportPath(), "backup/diaries.xml").isFile());

		// These changes come after the backup: the restore must bring back the deleted diary and
		// drop the 2025 one, leaving exactly the three backed-up diaries.
		MainActivity.mDiaryDB.deleteDiaryByID(1);
		seed("later", 20250101, 0, 0);
		restore(settings);
		assertEquals(settings.getString(R.string.restoreSuccess), toast());
		// A successful restore sets RESULT_OK on the settings screen.
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		List<DiaryDB.DiaryData> all = diaries();
		assertEquals(3, all.size());
		DiaryDB.DiaryData a = all.get(0), c = all.get(2);
		// A name is the date followed by the suffix in brackets, and an empty suffix leaves just
		// the date.
		assertEquals("20240305[a]", a.name);
		assertEquals(1, a.weather);
		assertEquals(2, a.mood);
		assertArrayEquals(new String[] {"Met <Ann> & Bo", "Maths", "?", "?", "?", "?", "?", "?"}, a.values);
		assertEquals("20240306", all.get(1).name);
		assertEquals("20240401[c]", c.name);
		assertEquals(2024 * 10000 + 401, c.year * 10000 + c.month * 100 + c.day);
		assertArrayEquals(new String[] {"Reading", "Travel", "Food", "Sport", "Family", "Friends", "Money", "Health"}, c.titles);
		assertArrayEquals(new String[] {"p", "q", "r", "s", "t", "u", "v", "w"}, c.values);
	}

	@Test
	public void backupWithNoDiarySaysSo() {
		SettingsActivity settings = settings();
		click(settings, R.id.backup);
		assertEquals(settings.getString(R.string.nodiaryBackup), toast());
		// With nothing to back up, no file is written.
		assertTrue(!new File(DiaryViewActivity.getDefaultExportPath(), "backup/diaries.xml").exists());
	}

	@Test
	public void brokenOrForeignBackupIsRefusedAndTheDiariesStay() throws Exception {
		seed("", 20240305, 0, 0, "kept");
		SettingsActivity settings = settings();
		File backup = new File(DiaryViewActivity.getDefaultExportPath(), "backup/diaries.xml");
		backup.getParentFile().mkdirs();
		// An unclosed tag, a document with a different root element, and a diary whose year is not
		// a number must each fail.
		String[] bad = {"<diaries><diary name=\"20240101\" year=\"2024\"", "<notes/>",
				"<diaries><diary name=\"x\" year=\"y\" month=\"1\" day=\"1\" weather=\"0\" mood=\"0\"/></diaries>"};
		for (String content : bad) {
			// The file is rewritten for each case, and after each one the single seeded diary must
			// still hold its text.
			FileWriter w = new FileWriter(backup);
			w.write(content);
			w.close();
			restore(settings);
			assertEquals(settings.getString(R.string.restoreError), toast());
			assertEquals("kept", diaries().get(0).values[0]);
			assertEquals(1, diaries().size());
		}
	}

	@Test
	public void passwordChangeNeedsTheOldOneAndTwoEqualNewOnes() {
		SettingsActivity settings = settings();
		// The stored password starts empty, as the later step with an empty old password shows.
		click(settings, R.id.pwd);
		type(R.id.oldPwd, "x");
		// A wrong old password is reported before the two new ones are compared.
		press(BUTTON_POSITIVE);
		assertEquals(settings.getString(R.string.pwWrong), toast());
		type(R.id.oldPwd, "");
		type(R.id.newPwd, "a");
		type(R.id.newPwdRepeat, "b");
		press(BUTTON_POSITIVE);
		assertEquals(settings.getString(R.string.newPwdWrong), toast());
		type(R.id.newPwdRepeat, "a");
		press(BUTTON_POSITIVE);
		assertEquals("a", MainActivity.mConfDB.getConfigure().password);

		// After leaving through the main screen's confirmed back dialog, a new launch shows the
		// password dialog instead of the calendar.
		main.onBackPressed();
		press(BUTTON_POSITIVE);
		assertNull(main().findViewById(R.id.calendar));
		assertTrue(dialog().findViewById(R.id.passwordEnter).isShown());
	}

	@Test
	public void mailAddressMustMatchThePattern() {
		SettingsActivity settings = settings();
		click(settings, R.id.defaultMail);
		// An address with no dot after the @ is refused; this dialog reuses the templateNameEnter
		// field.
		type(R.id.templateNameEnter, "me@example");
		press(BUTTON_POSITIVE);
		assertEquals(settings.getString(R.string.mailPattenError), toast());
		type(R.id.templateNameEnter, "me.too@example.com");
		press(BUTTON_POSITIVE);
		assertEquals("me.too@example.com", MainActivity.mConfDB.getConfigure().exportMail);
	}

	@Test
	public void exportFolderThatCantBeMadeIsRefused() {
		SettingsActivity settings = settings();
		String before = MainActivity.mConfDB.getConfigure().exportDir;
		click(settings, R.id.exportDir);
		// The dialog opens with the current folder already filled in.
		assertEquals(before, ((android.widget.EditText) dialog().findViewById(R.id.templateNameEnter)).getText().toString());
		// A path two levels below the temporary folder, whose parent does not exist, is refused,
		// and the stored folder stays as it was.
		type(R.id.templateNameEnter, new File(tmp.getRoot(), "no/such").getPath());
		press(BUTTON_POSITIVE);
		assertEquals(settings.getString(R.string.exportPathError), toast());
		assertEquals(before, MainActivity.mConfDB.getConfigure().exportDir);
	}

	@Test
	public void chosenDefaultTemplateIsTheOneANewDiaryUses() {
		db.insertTemplate("Trips", 0, new int[] {9, 10, 3, 4, 5, 6, 7, 8});
		SettingsActivity settings = settings();
		click(settings, R.id.setDefaultTemplate);
		// Item 1 is the second template in the list, here Trips.
		pick(1);
		click(settings, R.id.editEntries);
		started(settings, EntryEditActivity.class);
		// A new diary from the main screen starts from the chosen template, so its first cells
		// show Reading and Travel.
		click(main, R.id.newDiary);
		DiaryEditActivity edit = started(main, DiaryEditActivity.class);
		assertEquals("Reading", text(cell(edit, 0), R.id.title));
		assertEquals("Travel", text(cell(edit, 1), R.id.title));
	}
}
