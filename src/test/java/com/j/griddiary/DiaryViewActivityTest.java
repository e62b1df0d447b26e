/*
 * Robolectric tests of the read-only diary screen. Diaries are seeded first and the screen is
 * opened by tapping today's day on the main calendar. The tests check the grid's texts and icons,
 * paging with prev and next, an edit made through the editor, delete with its confirmation, and
 * export to the folder chosen in Settings. A temporary folder receives the exported file.
 */
package com.j.griddiary;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;

public class DiaryViewActivityTest extends ScreenTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	MainActivity main;

	/** Taps today on the calendar, where one diary is stored. */
	private DiaryViewActivity openToday() {
		main = main();
		// today() is yyyymmdd, so % 100 gives the day of the month: 20250117 gives 17.
		day(main, today() % 100).performClick();
		return started(main, DiaryViewActivity.class);
	}

	@Test
	public void aDayWithOneDiaryOpensItsGrid() {
		seed("x", today(), 2, 7, "Met Ann", "Maths");
		DiaryViewActivity view = openToday();
		// A diary with suffix "x" shows the date digits followed by "[x]".
		assertEquals(today() + "[x]", text(view, R.id.dateInfor));
		assertEquals("Work", text(cell(view, 0), R.id.title));
		assertEquals("Met Ann", text(cell(view, 0), R.id.content));
		assertEquals("Study", text(cell(view, 1), R.id.title));
		assertEquals("Maths", text(cell(view, 1), R.id.content));
		assertEquals("Health", text(cell(view, 7), R.id.title));
		ImageView mood = (ImageView) view.findViewById(R.id.moodIcon);
		// Mood 7 shows the weather7 drawable, because mood and weather share one icon array.
		assertEquals(R.drawable.weather7, shadowOf(mood.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void nextAndPrevPageThroughTheDiariesAndStopAtTheEnds() {
		// The three diaries are seeded out of date order; paging follows the order they were
		// seeded in, so next from today's diary reaches the 20200303 one.
		seed("", 20200101, 0, 0);
		seed("", today(), 0, 0);
		seed("", 20200303, 0, 0);
		DiaryViewActivity view = openToday();
		click(view, R.id.next);
		assertEquals("20200303", text(view, R.id.dateInfor));
		click(view, R.id.next);
		// At the last diary next changes nothing, since the database answers 0 and moveTo ignores
		// it.
		assertEquals("20200303", text(view, R.id.dateInfor));
		click(view, R.id.prev);
		assertEquals("" + today(), text(view, R.id.dateInfor));
		click(view, R.id.prev);
		// The first prev goes to the first seeded diary and the second leaves it there.
		click(view, R.id.prev);
		assertEquals("20200101", text(view, R.id.dateInfor));
	}

	@Test
	public void editOpensTheEditorAndTheSavedChangeShows() {
		seed("x", today(), 0, 0, "old");
		DiaryViewActivity view = openToday();
		click(view, R.id.edit);
		DiaryEditActivity edit = started(view, DiaryEditActivity.class);
		assertEquals(DiaryEditActivity.ACTION_EDIT, lastStarted.getAction());
		assertEquals("old", text(cell(edit, 0), R.id.content));
		cell(edit, 0).findViewById(R.id.content).performClick();
		((EditText) cell(edit, 0).findViewById(R.id.contentEdit)).setText("new");
		// a changed date moves the name's date too, and the suffix stays
		click(edit, R.id.selectTime);
		((DatePickerDialog) dialog()).updateDate(2020, 0, 2);
		// The date is changed from the editor's date dialog before saving.
		press(BUTTON_POSITIVE);
		click(edit, R.id.saveDiary);
		assertTrue(edit.isFinishing());
		returnTo(view, edit);
		assertEquals("new", text(cell(view, 0), R.id.content));
		// The new date replaces the date part of the name and the "[x]" suffix is kept.
		assertEquals("20200102[x]", text(view, R.id.dateInfor));
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
		// The diary is now counted on its new day.
		assertEquals(1, MainActivity.mDiaryDB.getDiaryCountByDay("20200102"));
	}

	@Test
	public void deleteAsksThenRemovesTheDiaryFromTheCalendar() {
		seed("", today(), 0, 0);
		DiaryViewActivity view = openToday();
		click(view, R.id.delete);
		// The delete button first asks; cancelling keeps the screen open and the diary stored.
		assertEquals(view.getString(R.string.confirmDeleteMsg), shadowOf(dialog()).getMessage());
		press(BUTTON_NEGATIVE);
		assertFalse(view.isFinishing());
		click(view, R.id.delete);
		press(BUTTON_POSITIVE);
		assertTrue(view.isFinishing());
		returnTo(main, view);
		// The day's count badge is hidden once its only diary is gone.
		assertEquals(View.GONE, day(main, today() % 100).findViewById(R.id.dairyNum).getVisibility());
		assertEquals(0, MainActivity.mDiaryDB.getDiaryCountByDay("" + today()));
	}

	@Test
	public void exportSavesTheDiaryTextInTheExportFolderFromSettings() throws Exception {
		seed("", today(), 1, 2, "Met Ann");
		main = main();
		click(main, R.id.Setting);
		SettingsActivity settings = started(main, SettingsActivity.class);
		String folder = new File(tmp.getRoot(), "out").getPath();
		click(settings, R.id.exportDir);
		// The export folder dialog in Settings takes its text in the templateNameEnter field.
		type(R.id.templateNameEnter, folder);
		press(BUTTON_POSITIVE);
		day(main, today() % 100).performClick();
		DiaryViewActivity view = started(main, DiaryViewActivity.class);
		click(view, R.id.export);
		// Saving while storage is reported unmounted only shows the noStorage toast.
		press(BUTTON_NEGATIVE);
		assertEquals(view.getString(R.string.noStorage), toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(view, R.id.export);
		String text = ((EditText) dialog().findViewById(R.id.diaryEdit)).getText().toString();
		// Weather 1 and mood 2 appear by their names, and each cell is written as "title: text".
		assertTrue(text, text.contains("Cloudy") && text.contains("Overcast") && text.contains("Work: Met Ann"));
		press(BUTTON_NEGATIVE);
		// After the negative button the test types a file name, and the positive button saves the
		// file in the chosen folder.
		type(R.id.fileNameEnter, "day.txt");
		press(BUTTON_POSITIVE);
		String saved = new String(Files.readAllBytes(new File(folder, "day.txt").toPath()));
		// The file holds the date in brackets, a colon and a newline, followed by the text shown
		// in the dialog.
		assertEquals("[" + today() + "]:\n" + text, saved);
	}
}
