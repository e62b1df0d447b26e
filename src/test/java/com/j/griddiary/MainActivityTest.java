/*
 * Robolectric tests of the main screen: the calendar month with today marked and a count per day,
 * the password gate, paging months by button and by fling, switching the day icons between weather
 * and mood, list mode, day taps that lead to a list, a diary or the editor, the date ranges sent
 * from the view dialog, and the quit prompt. Dates are yyyymmdd ints from today(), split as t /
 * 10000 for the year, t / 100 % 100 for the month and t % 100 for the day.
 */
package com.j.griddiary;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;

public class MainActivityTest extends ScreenTestBase {
	@Test
	public void startsOnTheMonthWithTodayMarkedAndCounts() {
		int t = today();
		seed("", t, 3, 0);
		seed("b", t, 4, 0);
		MainActivity main = main();
		// Integer division gives an unpadded month: 20250102 gives "2025/1".
		assertEquals(t / 10000 + "/" + t / 100 % 100, text(main, R.id.month));
		View cell = day(main, t % 100);
		assertEquals(Color.RED, ((TextView) cell.findViewById(R.id.day)).getCurrentTextColor());
		// Two diaries on the same day give a count of "2".
		assertEquals("2", text(cell, R.id.dairyNum));
		assertTrue(text(main, R.id.dateInfor).startsWith(t / 10000 + "/" + t / 100 % 100 + "/" + t % 100));
	}

	@Test
	public void passwordDoorKeepsOutAWrongPasswordAndOpensOnTheRightOne() {
		savePassword("pw");
		MainActivity main = main();
		// Before the right password the calendar is not in the layout at all.
		assertNull(main.findViewById(R.id.calendar));
		// "PW" is refused although the password is "pw", so the comparison is case sensitive.
		type(R.id.passwordEnter, "PW");
		press(BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.pwWrong), toast());
		assertNull(main.findViewById(R.id.calendar));
		type(R.id.passwordEnter, "pw");
		press(BUTTON_POSITIVE);
		assertTrue(main.findViewById(R.id.calendar).isShown());
	}

	@Test
	public void cancelAtThePasswordDoorFinishes() {
		savePassword("pw");
		MainActivity main = main();
		press(BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void monthButtonsAndFlingsPageAcrossTheYear() {
		MainActivity main = main();
		// Stepping forward to December lets the next click cross into the next year.
		while (!text(main, R.id.month).endsWith("/12"))
			click(main, R.id.rightMonth);
		int year = Integer.parseInt(text(main, R.id.month).split("/")[0]);
		click(main, R.id.rightMonth);
		assertEquals((year + 1) + "/1", text(main, R.id.month));
		click(main, R.id.leftMonth);
		assertEquals(year + "/12", text(main, R.id.month));
		// a fast swipe to the left shows the next month
		View calendar = main.findViewById(R.id.calendar);
		long t = SystemClock.uptimeMillis();
		// The touch moves from x=400 to x=100 in 20 ms, a fast swipe to the left, which moves from
		// December to January of the next year.
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 100, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals((year + 1) + "/1", text(main, R.id.month));
	}

	@Test
	public void modeButtonSwitchesTheDayIconsBetweenWeatherAndMood() {
		seed("", today(), 3, 5);
		MainActivity main = main();
		View icon = day(main, today() % 100).findViewById(R.id.icon);
		// Weather 3 shows drawable weather3; after the mode button the day shows mood 5 as
		// weather5.
		assertEquals(R.drawable.weather3, shadowOf(icon.getBackground()).getCreatedFromResId());
		click(main, R.id.mode);
		icon = day(main, today() % 100).findViewById(R.id.icon);
		assertEquals(R.drawable.weather5, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	private static int rowIcon(ListView list) {
		// getView with no recycled view inflates a fresh row for position 0.
		ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listModeListsEveryDiaryAndARowOpensIt() {
		seed("a", 20240305, 1, 2);
		seed("", 20251111, 3, 4);
		MainActivity main = main();
		click(main, R.id.corl);
		ListView list = (ListView) main.findViewById(R.id.diaryList);
		assertTrue(list.isShown());
		assertFalse(main.findViewById(R.id.calendarScroll).isShown());
		assertEquals(main.getString(R.string.allDiary), text(main, R.id.listTitle));
		// Every diary is listed with its date digits and any "[suffix]", whatever month the
		// calendar shows.
		assertEquals("20240305[a];20251111;", rows(list, R.id.name));
		assertEquals(R.drawable.weather1, rowIcon(list));
		click(main, R.id.mode);
		// The mode button also switches the list icons, here from weather 1 to mood 2.
		assertEquals(R.drawable.weather2, rowIcon(list));
		list.performItemClick(null, 1, 1);
		// Row 1 opens the second seeded diary, id 2.
		assertEquals(2, started(main, DiaryViewActivity.class).getIntent().getIntExtra("diaryID", 0));
		click(main, R.id.corl);
		assertTrue(main.findViewById(R.id.calendarScroll).isShown());
		assertFalse(list.isShown());
	}

	@Test
	public void aDayWithSeveralDiariesListsThemAndAnEmptyDayOpensTheEditor() {
		// other is another day of the same month: the 1st, or the 2nd when today is the 1st, so
		// 20250117 gives 20250101.
		int t = today(), other = t % 100 == 1 ? t + 1 : t - t % 100 + 1;
		seed("a", t, 0, 0);
		seed("b", t, 0, 0);
		// The same day of the next year, which must not join today's list.
		seed("c", t + 10000, 0, 0);
		MainActivity main = main();
		day(main, t % 100).performClick();
		assertEquals(t + "[a];" + t + "[b];", rows((ListView) main.findViewById(R.id.diaryList), R.id.name));
		// The list title is the date followed by "--".
		assertEquals(t + "--", text(main, R.id.listTitle));
		click(main, R.id.corl);
		day(main, other % 100).performClick();
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(DiaryEditActivity.ACTION_NEW, edit.getAction());
		// An empty day starts the editor with ACTION_NEW and the day as a yyyymmdd string.
		assertEquals("" + other, edit.getStringExtra("dateOrID"));
	}

	@Test
	public void newDiaryButtonWritesTodaysDiaryAndTheCalendarCountsIt() {
		MainActivity main = main();
		click(main, R.id.newDiary);
		DiaryEditActivity edit = started(main, DiaryEditActivity.class);
		int t = today();
		assertEquals(t / 10000 + "/" + t / 100 % 100 + "/" + t % 100, text(edit, R.id.dateInfor));
		click(edit, R.id.saveDiary);
		press(BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		returnTo(main, edit);
		assertEquals("1", text(day(main, t % 100), R.id.dairyNum));
	}

	@Test
	public void aDiaryAddedWhileTheListIsEmptyOpensFromIt() {
		MainActivity main = main();
		click(main, R.id.corl);
		// List mode with no diaries shows a toast, and the list takes the diary saved afterwards.
		assertEquals(main.getString(R.string.noDiaryMsg), toast());
		click(main, R.id.newDiary);
		DiaryEditActivity edit = started(main, DiaryEditActivity.class);
		click(edit, R.id.saveDiary);
		press(BUTTON_POSITIVE);
		returnTo(main, edit);
		((ListView) main.findViewById(R.id.diaryList)).performItemClick(null, 0, 0);
		assertEquals(1, started(main, DiaryViewActivity.class).getIntent().getIntExtra("diaryID", 0));
	}

	/** The range that the view dialog's item gives to the items screen. */
	private String[] range(MainActivity main, int item) {
		click(main, R.id.view);
		pick(item);
		Intent items = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewItemsActivity.class.getName(), items.getComponent().getClassName());
		return new String[] {items.getStringExtra("startTime"), items.getStringExtra("endTime")};
	}

	private static String ago(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, -amount);
		// Gives the date that many units before today as zero-padded yyyymmdd; Calendar.MONTH
		// counts from 0, hence + 1.
		return String.format("%d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void viewDialogOpensTheItemsScreenForEachRange() {
		MainActivity main = main();
		String t = "" + today();
		// The all-diaries item sends both ends as empty strings.
		assertEquals("/", String.join("/", range(main, 0)));
		// The week range starts six days back, so it spans seven days including today; the month
		// and year ranges go back one calendar month and one year.
		assertEquals(ago(Calendar.DAY_OF_YEAR, 6) + "/" + t, String.join("/", range(main, 1)));
		assertEquals(ago(Calendar.MONTH, 1) + "/" + t, String.join("/", range(main, 2)));
		assertEquals(ago(Calendar.YEAR, 1) + "/" + t, String.join("/", range(main, 3)));
	}

	/** Sets a field of the From..to dialog with its date picker. */
	private static void pickDate(AlertDialog times, int field, int year, int month, int day) {
		times.findViewById(field).performClick();
		((DatePickerDialog) dialog()).updateDate(year, month - 1, day);
		press(BUTTON_POSITIVE);
	}

	@Test
	public void fromToRangeRefusesAnEndBeforeTheStart() {
		MainActivity main = main();
		click(main, R.id.view);
		pick(4);
		AlertDialog times = dialog();
		pickDate(times, R.id.startTime, 2024, 3, 5);
		pickDate(times, R.id.endTime, 2024, 1, 1);
		// An end before the start is still shown in the field; the check happens when OK is
		// pressed.
		assertEquals("20240101", ((TextView) times.findViewById(R.id.endTime)).getText().toString());
		times.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(main.getString(R.string.timeWrong), toast());
		// A refused range starts nothing and the dialog stays open, so the end can be picked
		// again.
		assertNull(shadowOf(main).getNextStartedActivity());
		pickDate(times, R.id.endTime, 2024, 3, 10);
		times.getButton(BUTTON_POSITIVE).performClick();
		idle();
		Intent items = shadowOf(main).getNextStartedActivity();
		assertEquals("20240305", items.getStringExtra("startTime"));
		assertEquals("20240310", items.getStringExtra("endTime"));
		// dates typed into the fields are the ones sent
		click(main, R.id.view);
		pick(4);
		// Typing into the fields works like the pickers: the typed dates are sent unchanged.
		type(R.id.startTime, "20230101");
		type(R.id.endTime, "20230131");
		press(BUTTON_POSITIVE);
		items = shadowOf(main).getNextStartedActivity();
		assertEquals("20230101", items.getStringExtra("startTime"));
		assertEquals("20230131", items.getStringExtra("endTime"));
	}

	@Test
	public void backAsksBeforeQuitting() {
		MainActivity main = main();
		main.onBackPressed();
		// Back only asks; the negative button keeps the screen and the positive one finishes it.
		assertEquals(main.getString(R.string.quitPrompt), shadowOf(dialog()).getMessage());
		press(BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		press(BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
