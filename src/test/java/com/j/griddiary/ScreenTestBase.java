/*
 * Base class for Robolectric screen tests. Before each test it clears MainActivity's static
 * password-entered flag and builds a DiaryDB with ten entry titles and a template named Default,
 * which seed then fills. main launches whatever the manifest's launcher intent names, and started
 * follows the intent a screen has just fired, so a test clicks a view before it calls started. The
 * dialog helpers act on the latest shown dialog, and most actions end with idle so that posted
 * work, dialogs and toasts exist before the next assertion.
 */
package com.j.griddiary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as its manifest does and drives its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
	/**
	 * Entry IDs 1 to 8 pick the first eight of the titles given to DiaryDB below, so a seeded
	 * diary uses Work through Health in that order.
	 */
	static final int[] IDS = {1, 2, 3, 4, 5, 6, 7, 8};
	DiaryDB db;
	Intent lastStarted;

	@Before
	public void newProcess() throws Exception {
		// A new process asks for the password again
		Field f = MainActivity.class.getDeclaredField("mHasEnter");
		// The field is static, so set takes a null target, and setAccessible lets reflection write
		// it whatever its access.
		f.setAccessible(true);
		f.set(null, false);
		db = new DiaryDB(RuntimeEnvironment.getApplication(),
				new String[] {"Work", "Study", "Food", "Sport", "Family", "Friends", "Money", "Health", "Reading", "Travel"},
				"Default");
	}

	/** Stores a diary with the default template's titles. */
	void seed(String suffix, int date, int weather, int mood, String... texts) {
		// Entries given no text stay "?", and more than eight texts would make arraycopy throw.
		String[] values = {"?", "?", "?", "?", "?", "?", "?", "?"};
		System.arraycopy(texts, 0, values, 0, texts.length);
		// The yyyymmdd date is split by division: 20240305 gives year 2024, month 3 and day 5.
		db.insertDiary(suffix, date / 10000, date / 100 % 100, date % 100, weather, mood, IDS, values);
	}

	static void savePassword(String password) {
		ConfigureDB conf = new ConfigureDB(RuntimeEnvironment.getApplication());
		conf.getConfigure();
		conf.savePassword(password);
	}

	MainActivity main() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.j.griddiary");
		// Fails if the manifest's launcher is any screen other than MainActivity; setup then runs
		// the screen through create, start and resume.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** The screen that from started last, built and running. */
	<T extends Activity> T started(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so each started intent is
		// followed once, and lastStarted keeps it so tests can read its extras; if nothing was
		// started, the next line throws.
		lastStarted = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), lastStarted.getComponent().getClassName());
		return Robolectric.buildActivity(cls, lastStarted).setup().get();
	}

	/** Hands the finished child's result back to its parent. */
	static void returnTo(Activity parent, Activity child) {
		// The child's own intent stands in as the request, and its result code goes back with no
		// data; idle then runs whatever the parent posts in reaction.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	static void pick(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	/**
	 * Only sets the text; nothing happens until a button is pressed.
	 */
	static void type(int id, String text) {
		((EditText) dialog().findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static int today() {
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, hence the +1, so 5 March 2024 gives 20240305.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/** The calendar cell of a day of the shown month. */
	static View day(Activity main, int day) {
		int[] rows = {R.id.calRow1, R.id.calRow2, R.id.calRow3, R.id.calRow4, R.id.calRow5, R.id.calRow6};
		for (int row : rows) {
			TableRow tr = (TableRow) main.findViewById(row);
			for (int i = 0; i < tr.getChildCount(); i++) {
				View v = tr.getChildAt(i);
				// Children without a day view are skipped, the first cell whose text equals the
				// number is returned, and null comes back if none matches.
				if (v.findViewById(R.id.day) != null && text(v, R.id.day).equals("" + day))
					return v;
			}
		}
		return null;
	}

	/** Cell i (0..7) of a diary grid; the centre cell is skipped. */
	static View cell(Activity a, int i) {
		// Indexes from 4 up shift by one past the centre, so 0..3 map to k 0..3 and 4..7 map to k
		// 5..8; for example, i 4 gives k 5, which is row 1, column 2.
		int k = i < 4 ? i : i + 1;
		int[] rows = {R.id.gridRow1, R.id.gridRow2, R.id.gridRow3};
		return ((TableRow) a.findViewById(rows[k / 3])).getChildAt(k % 3);
	}

	/** The texts of one view in each row of a list. */
	static String rows(ListView list, int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with no recycled view, and every row adds a semicolon, so an
			// empty list gives an empty string.
			View v = list.getAdapter().getView(i, null, (ViewGroup) list);
			s.append(text(v, id)).append(';');
		}
		return s.toString();
	}
}
