/*
 * Walks from the diary editor to the entry editor, hides the first entry and adds a new one, then
 * checks that the editor's title choices drop the hidden entry and list the new one last. A name
 * that is already taken is refused while the dialog stays open for a second try.
 */
package com.j.griddiary;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class EntryEditActivityTest extends ScreenTestBase {
	@Test
	public void hiddenEntryLeavesTheTitleChoicesAndATakenEntryIsRefused() {
		MainActivity main = main();
		click(main, R.id.newDiary);
		DiaryEditActivity edit = started(main, DiaryEditActivity.class);
		click(edit, R.id.editEntries);
		EntryEditActivity entries = started(edit, EntryEditActivity.class);
		ListView list = (ListView) entries.findViewById(R.id.entries);
		// The ten default entries, in this order, are the starting point for every assertion
		// below.
		assertEquals("Work;Study;Food;Sport;Family;Friends;Money;Health;Reading;Travel;", rows(list, R.id.showState));
		// Tapping row 0's show state hides "Work".
		list.getAdapter().getView(0, null, list).findViewById(R.id.showState).performClick();

		click(entries, R.id.newEntry);
		type(R.id.entryEnter, "Food");
		press(BUTTON_POSITIVE);
		// The dialog is still open after the refusal, so the next name goes into the same field.
		assertEquals(entries.getString(R.string.entryExist, "Food"), toast());
		type(R.id.entryEnter, "Music");
		press(BUTTON_POSITIVE);
		list = (ListView) entries.findViewById(R.id.entries);
		// The list is looked up again after the add, and "Music" is appended at position 10.
		assertEquals("Music", list.getAdapter().getItem(10));

		cell(edit, 0).findViewById(R.id.title).performClick();
		String choices = Arrays.toString(shadowOf(dialog()).getItems());
		assertFalse(choices, choices.contains("Work"));
		assertEquals("[Study, Food, Sport, Family, Friends, Money, Health, Reading, Travel, Music]", choices);
	}
}
