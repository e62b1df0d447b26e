/*
 * Tests the items screen, opened by the first choice of the main screen's view dialog over two
 * seeded diaries. It then checks the detail screen for all diaries and for a single entry, and
 * mailing that detail through an ACTION_SEND intent.
 */
package com.j.griddiary;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

public class ViewItemsActivityTest extends ScreenTestBase {
	/** The items screen for all diaries, from the main screen's view dialog. */
	private ViewItemsActivity items() {
		// Two diaries: the first has Work and Food text with Study left as "?", and the second has
		// only Work.
		seed("a", 20240305, 1, 2, "Met Ann", "?", "Soup");
		seed("", 20240306, 3, 4, "Gym");
		MainActivity main = main();
		click(main, R.id.view);
		pick(0);
		return started(main, ViewItemsActivity.class);
	}

	private static ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.items);
	}

	@Test
	public void itemsScreenCountsEachEntryAndRowsWithNoneStayShut() {
		ViewItemsActivity items = items();
		ListView list = list(items);
		assertEquals("All diaries;Work;Study;Food;Sport;Family;Friends;Money;Health;Reading;Travel;", rows(list, R.id.entry));
		// Counts are the diaries whose text is not "?": Work 2, Study 0, Food 1, and 2 for All
		// diaries.
		assertEquals("2;2;0;1;0;0;0;0;0;0;0;", rows(list, R.id.count));
		// Position 2 is Study, whose count is 0, so the click starts nothing.
		list.performItemClick(null, 2, 2);
		assertNull(shadowOf(items).getNextStartedActivity());
	}

	@Test
	public void detailScreenShowsAllDiariesOfTheRange() {
		ViewItemsActivity items = items();
		list(items).performItemClick(null, 0, 0);
		ViewDetailActivity detail = started(items, ViewDetailActivity.class);
		ListView list = list(detail);
		assertEquals("20240305[a];20240306;", rows(list, R.id.date));
		String content = list.getAdapter().getItem(0).toString();
		// Each item starts with the unpadded date, weather and mood, followed by one "title: text"
		// line per entry, including the "?" ones.
		assertTrue(content, content.startsWith("2024/3/5, Cloudy, Overcast\nWork: Met Ann\nStudy: ?\nFood: Soup"));
		assertTrue(detail.findViewById(R.id.export).isShown());
	}

	@Test
	public void detailOfOneEntryListsItsTextsAndExportMailsThem() {
		ViewItemsActivity items = items();
		list(items).performItemClick(null, 1, 1);
		ViewDetailActivity detail = started(items, ViewDetailActivity.class);
		// The chosen entry's title travels in the entryName extra.
		assertEquals("Work", lastStarted.getStringExtra("entryName"));
		assertEquals("20240305[a];20240306;", rows(list(detail), R.id.date));
		assertEquals("Met Ann;Gym;", rows(list(detail), R.id.content));

		// The saved default address becomes EXTRA_EMAIL once the export dialog is confirmed.
		MainActivity.mConfDB.saveDefaultMailAddr("me@example.com");
		click(detail, R.id.export);
		press(BUTTON_POSITIVE);
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"me@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body opens with the entry name in brackets and then lists each diary name on its own
		// line above its text.
		assertTrue(text, text.startsWith("[Work]:\n") && text.contains("20240305[a]\nMet Ann") && text.endsWith("20240306\nGym"));
	}
}
