/*
 * Robolectric tests drive the diary editor through its screen: they type into cells, choose
 * titles, icons, dates and templates from dialogs, save, and then read what the shared diary
 * database holds. Each test opens the editor from the main screen's new-diary button, so it starts
 * on a new diary for today. The first diary saved in a test is expected under id 1.
 */
package com.j.griddiary;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;

public class DiaryEditActivityTest extends ScreenTestBase {
	/** The editor on a new diary for today, from the main screen's button. */
	private DiaryEditActivity newDiary() {
		MainActivity main = main();
		click(main, R.id.newDiary);
		return started(main, DiaryEditActivity.class);
	}

	/** Taps a cell's text and types a new one. */
	private static void write(Activity edit, int i, String text) {
		// The tap comes first, so the text is typed into the edit field only after the cell has
		// reacted to the tap.
		cell(edit, i).findViewById(R.id.content).performClick();
		((EditText) cell(edit, i).findViewById(R.id.contentEdit)).setText(text);
	}

	/**
	 * icon is the view id of the weather or mood button, and position is the cell picked in the
	 * grid dialog; the first test shows that this position is the value stored.
	 */
	private static void pickIcon(Activity edit, int icon, int position) {
		edit.findViewById(icon).performClick();
		((GridView) dialog().findViewById(R.id.grid)).performItemClick(null, position, position);
		idle();
	}

	private static DiaryDB.DiaryData stored(int id) {
		DiaryDB.DiaryData d = new DiaryDB.DiaryData();
		// Asserting here makes a missing diary fail at once, instead of surfacing later as empty
		// fields.
		assertTrue(MainActivity.mDiaryDB.getDiaryInforByID(id, d));
		return d;
	}

	@Test
	public void newDiaryIsSavedWithItsSuffixTextsTitleIconsAndDate() {
		DiaryEditActivity edit = newDiary();
		write(edit, 0, "Met Ann");
		cell(edit, 1).findViewById(R.id.title).performClick();
		// The title choices list "Reading" at position 8, and picking it renames cell 1.
		assertEquals("Reading", shadowOf(dialog()).getItems()[8].toString());
		pick(8);
		assertEquals("Reading", text(cell(edit, 1), R.id.title));
		pickIcon(edit, R.id.weatherIcon, 3);
		pickIcon(edit, R.id.moodIcon, 9);
		click(edit, R.id.selectTime);
		((DatePickerDialog) dialog()).updateDate(2025, 0, 2);
		press(BUTTON_POSITIVE);
		assertEquals("2025/1/2", text(edit, R.id.dateInfor));
		click(edit, R.id.saveDiary);
		type(R.id.templateNameEnter, "trip");
		press(BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		DiaryDB.DiaryData d = stored(1);
		// The stored name is the date as yyyymmdd followed by the typed suffix in brackets.
		assertEquals("20250102[trip]", d.name);
		assertEquals(3, d.weather);
		assertEquals(9, d.mood);
		assertArrayEquals(new String[] {"Work", "Reading", "Food", "Sport", "Family", "Friends", "Money", "Health"}, d.titles);
		// Cells left untouched keep the placeholder "?".
		assertArrayEquals(new String[] {"Met Ann", "?", "?", "?", "?", "?", "?", "?"}, d.values);
		assertEquals(1, MainActivity.mDiaryDB.getDiaryCountByDay("20250102"));
	}

	@Test
	public void templateSavedUnderANewNameCanBeSelectedAndATakenNameIsRefused() {
		DiaryEditActivity edit = newDiary();
		cell(edit, 0).findViewById(R.id.title).performClick();
		// Position 9 of the choices is the title the last assertion reads back as "Travel".
		pick(9);
		click(edit, R.id.saveTemplate);
		type(R.id.templateNameEnter, "Trips");
		press(BUTTON_POSITIVE);
		click(edit, R.id.saveTemplate);
		type(R.id.templateNameEnter, "Trips");
		press(BUTTON_POSITIVE);
		// A second save under the same name is refused with a toast and does not replace the
		// template; the dialog is then dismissed with its negative button.
		assertEquals(edit.getString(R.string.templateExist, "Trips"), toast());
		press(android.content.DialogInterface.BUTTON_NEGATIVE);

		click(edit, R.id.selectTemplate);
		// Template 0 brings back the default titles, starting with "Work".
		pick(0);
		assertEquals("Work", text(cell(edit, 0), R.id.title));
		write(edit, 2, "Soup");
		click(edit, R.id.selectTemplate);
		assertEquals("Trips", shadowOf(dialog()).getItems()[1].toString());
		pick(1);
		assertEquals("Travel", text(cell(edit, 0), R.id.title));
		// Choosing a template also resets the texts, so the "Soup" typed into cell 2 is gone.
		assertEquals("?", text(cell(edit, 2), R.id.content));
	}

	@Test
	public void clearResetsEveryText() {
		DiaryEditActivity edit = newDiary();
		write(edit, 0, "a");
		write(edit, 7, "b");
		click(edit, R.id.clearContent);
		assertEquals("?", text(cell(edit, 0), R.id.content));
		click(edit, R.id.saveDiary);
		// Confirming without typing a name still saves the diary.
		press(BUTTON_POSITIVE);
		assertArrayEquals(new String[] {"?", "?", "?", "?", "?", "?", "?", "?"}, stored(1).values);
	}
}
