/*
 * Covers AMain's browsing: the listing order and storage bar at start, opening entries, and the
 * Back key under each exitonback setting. It also covers the tree popup, the home button, the
 * slide menus opened by key or swipe, and quick settings that are saved to preferences and applied
 * at once. Each test sets preferences and folders first, then drives AMain with clicks, keys and
 * touch events. It reads back the list, the tree button and the stored preferences.
 */
package com.zenvimex.filemanagerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AMainTest extends AppTest {

	@Test
	public void startListsTheHomeFolderFoldersFirstThenFilesByName() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100 blocks in all with 25 free: the 75 used blocks give 75 percent, and the texts assert
		// 300 KB used and 100 KB free, so each block counts as 4 KB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 25, 25);
		File home = folder("home", "beta/", "Alpha/", "c.txt", "a.txt", "B.txt");

		AMain main = startIn(home);

		// Folders come before files, and each group is sorted by name ignoring case: Alpha, beta,
		// then a.txt, B.txt, c.txt.
		assertEquals(Arrays.asList("Alpha", "beta", "a.txt", "B.txt", "c.txt"), shown(main, R.id.lvBrowser));
		assertEquals(" home", ((Button) main.findViewById(R.id.btnTree)).getText().toString());
		assertEquals("300 KB used", ((TextView) main.findViewById(R.id.tvPbSDUsed)).getText().toString());
		assertEquals("100 KB free", ((TextView) main.findViewById(R.id.tvPbSDFree)).getText().toString());
		assertEquals(75, ((ProgressBar) main.findViewById(R.id.pbSDUsage)).getProgress());
	}

	@Test
	public void openFolderOrViewFileOrToastForAGoneEntry() throws Exception {
		File home = folder("home", "docs/inner.txt", "note.txt", "gone.txt");
		AMain main = startIn(home);
		ListView list = main.findViewById(R.id.lvBrowser);

		tap(main, R.id.lvBrowser, "note.txt");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent's type follows the extension: text/plain for .txt.
		assertEquals("text/plain", view.getType());
		assertEquals(Uri.fromFile(new File(home, "note.txt")), view.getData());

		// The row stays listed after its file is gone, so tapping it gives the not-readable toast.
		new File(home, "gone.txt").delete();
		tap(main, R.id.lvBrowser, "gone.txt");
		assertEquals(app.getString(R.string.s_notreadable), ShadowToast.getTextOfLatestToast());

		tap(main, R.id.lvBrowser, "docs");
		assertEquals(Arrays.asList("inner.txt"), shown(main, R.id.lvBrowser));
		assertEquals(" docs", ((Button) main.findViewById(R.id.btnTree)).getText().toString());
	}

	private static String tree(AMain main) {
		return ((Button) main.findViewById(R.id.btnTree)).getText().toString();
	}

	@Test
	public void backStepsThroughHistoryGoesUpOrLeavesByPreference() throws Exception {
		File home = folder("home", "a/b/c.txt");
		AMain main = startIn(home);
		ListView list = main.findViewById(R.id.lvBrowser);
		// Position 0 is a, then b inside it; each folder opened adds to the history that Back
		// walks.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		assertEquals(" b", tree(main));
		key(main, KeyEvent.KEYCODE_BACK);
		assertEquals(" a", tree(main));
		key(main, KeyEvent.KEYCODE_BACK);
		assertEquals(" home", tree(main));
		// Back at the first folder visited finishes AMain under the default setting.
		key(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());

		prefs().putString("exitonback", "2").commit();
		main = startIn(new File(home, "a/b"));
		// With exitonback 2, Back goes up to the parent folder even without history.
		key(main, KeyEvent.KEYCODE_BACK);
		assertEquals(" a", tree(main));
		assertFalse(main.isFinishing());

		prefs().putString("exitonback", "3").commit();
		main = startIn(new File(home, "a"));
		// With exitonback 3, Back leaves at once.
		key(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void longPressOnBackDoesNothing() throws Exception {
		AMain main = startIn(folder("home"));
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(down);
		// A repeat flagged FLAG_LONG_PRESS, 600 ms after the down event, is sent before the up;
		// the screen must stay open.
		main.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 600, 1, KeyEvent.FLAG_LONG_PRESS));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
	}

	@Test
	public void backFolderUpDoesNothingAtTheRoot() {
		prefs().putString("exitonback", "2").putString("startupfolder", "3").putBoolean("firstrun", false).commit();
		// startupfolder 3 opens the root, shown as "/" on the tree button.
		AMain main = launch(launcher()).get();
		// The root has no parent, so going up does nothing.
		key(main, KeyEvent.KEYCODE_BACK);
		assertEquals(" /", tree(main));
		assertFalse(main.isFinishing());
	}

	@Test
	public void menuKeyOrASwipeTogglesTheSlideMenus() throws Exception {
		AMain main = startIn(folder("home"));
		View newFolder = main.findViewById(R.id.btnSlideNewFolder);
		assertFalse(newFolder.isShown());
		key(main, KeyEvent.KEYCODE_MENU);
		assertTrue(newFolder.isShown());
		key(main, KeyEvent.KEYCODE_MENU);
		assertFalse(newFolder.isShown());

		// A left-to-right swipe opens the slide menu and a right-to-left swipe closes it; a second
		// right-to-left swipe opens the other panel, which holds the show-hidden box.
		swipe(main, 50, 250);
		assertTrue(newFolder.isShown());
		swipe(main, 250, 50);
		assertFalse(newFolder.isShown());
		swipe(main, 250, 50);
		assertTrue(main.findViewById(R.id.cbSlideShowHidden).isShown());
	}

	private static void swipe(AMain main, float fromX, float toX) {
		View window = main.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Down, move and up share a y of 200 and span 100 ms; they go through the decor view so
		// that AMain's touch handling receives them.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
		idle();
	}

	@Test
	public void treePopupListsThePathAndOpensTheChosenFolder() throws Exception {
		File home = folder("home", "a/b/");
		AMain main = startIn(new File(home, "a/b"));
		main.findViewById(R.id.btnTree).performClick();
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		ListAdapter items = popup.getListView().getAdapter();
		assertEquals(new File("/"), items.getItem(0));
		assertEquals(new File(home, "a/b"), items.getItem(items.getCount() - 1));
		// Items run from "/" to a/b, so count minus 3 is home: a/b is last and a comes just before
		// it.
		popup.performItemClick(items.getCount() - 3);
		assertEquals(" home", tree(main));
		assertEquals(Arrays.asList("a"), shown(main, R.id.lvBrowser));
	}

	@Test
	public void homeButtonOpensHomeOrExternalStorageWhenHomeIsGone() throws Exception {
		File home = folder("home", "x.txt");
		AMain main = startIn(home);
		((ListView) main.findViewById(R.id.lvBrowser)).performItemClick(null, 0, 0);
		File other = folder("other", "y.txt");
		// startupfolder 1 reopens the stored current folder, other, instead of home.
		prefs().putString("startupfolder", "1").putString("currentfile", other.getPath()).commit();
		main = launch(launcher()).get();
		assertEquals(" other", tree(main));
		main.findViewById(R.id.btnHome).performClick();
		assertEquals(Arrays.asList("x.txt"), shown(main, R.id.lvBrowser));

		new File(home, "x.txt").delete();
		home.delete();
		main.findViewById(R.id.btnHome).performClick();
		// With home gone, the home button falls back to the external storage folder.
		assertEquals(" " + Environment.getExternalStorageDirectory().getName(), tree(main));
	}

	@Test
	public void slideMenuMakesFoldersSetsHomeOpensPreferencesAndExits() throws Exception {
		File home = folder("home", "a/", "b.txt");
		AMain main = startIn(home);
		key(main, KeyEvent.KEYCODE_MENU);
		main.findViewById(R.id.btnSlideNewFolder).performClick();
		((EditText) dialog().findViewById(R.id.editInput)).setText("new");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(new File(home, "new").isDirectory());
		// The new folder is listed among the folders: a, new, then b.txt.
		assertEquals(Arrays.asList("a", "new", "b.txt"), shown(main, R.id.lvBrowser));
		main.findViewById(R.id.btnSlideNewFolder).performClick();
		((EditText) dialog().findViewById(R.id.editInput)).setText("a");
		press(AlertDialog.BUTTON_POSITIVE);
		// An existing name gives a toast and creates nothing.
		assertEquals(app.getString(R.string.s_folder_already_exists), ShadowToast.getTextOfLatestToast());

		((ListView) main.findViewById(R.id.lvBrowser)).performItemClick(null, 0, 0);
		main.findViewById(R.id.btnSlideSetHome).performClick();
		// Set home stores the current folder, a, as homefile.
		assertEquals(new File(home, "a").getPath(), PreferenceManager.getDefaultSharedPreferences(app).getString("homefile", null));
		key(main, KeyEvent.KEYCODE_BACK);
		main.findViewById(R.id.btnHome).performClick();
		assertEquals(" a", tree(main));

		main.findViewById(R.id.btnSlidePreferences).performClick();
		assertEquals(APreferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btnSlideExit).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void quickSettingsAreStoredAndAppliedAtOnce() throws Exception {
		File home = folder("home", ".hidden", "small.txt", "big.log");
		// small.txt and big.log differ in modification time and size, so the sort types can tell
		// them apart.
		new File(home, "small.txt").setLastModified(2000000000000L);
		// big.log is 5000 bytes, while small.txt and .hidden hold their names as text (9 and 7
		// bytes), so size descending gives big.log, small.txt, .hidden.
		java.nio.file.Files.write(new File(home, "big.log").toPath(), new byte[5000]);
		AMain main = startIn(home);
		// Dot files are hidden by default.
		assertEquals(Arrays.asList("big.log", "small.txt"), shown(main, R.id.lvBrowser));

		((CheckBox) main.findViewById(R.id.cbSlideShowHidden)).setChecked(true);
		assertEquals(Arrays.asList(".hidden", "big.log", "small.txt"), shown(main, R.id.lvBrowser));
		((CheckBox) main.findViewById(R.id.cbSlideShowLarge)).setChecked(false);
		((RadioButton) main.findViewById(R.id.radViewModeGrid)).setChecked(true);
		// Grid mode switches the file view to the grid and is stored as displaymode 2.
		assertEquals(R.id.gvBrowser, ((ViewSwitcher) main.findViewById(R.id.viewswitchFiles)).getCurrentView().getId());
		((RadioButton) main.findViewById(R.id.radSortTypeSize)).setChecked(true);
		((RadioButton) main.findViewById(R.id.radSortModeDesc)).setChecked(true);
		assertEquals(Arrays.asList("big.log", "small.txt", ".hidden"), shown(main, R.id.lvBrowser));
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
		assertTrue(stored.getBoolean("showhidden", false));
		// Unchecking show large stores iconsize as false.
		assertFalse(stored.getBoolean("iconsize", true));
		assertEquals("2", stored.getString("displaymode", null));

		// Each sort type and direction is stored as one mode, and a restart checks the same buttons.
		int[] types = { R.id.radSortTypeName, R.id.radSortTypeType, R.id.radSortTypeSize, R.id.radSortTypeDate };
		int[] modes = { R.id.radSortModeAsc, R.id.radSortModeDesc };
		// Sort type t and direction m are stored as 1 + t + 4 * m; size descending is t 2 and m 1,
		// which gives "7".
		for (int m = 0; m < 2; m++)
			for (int t = 0; t < 4; t++) {
				((RadioButton) main.findViewById(types[t])).setChecked(true);
				((RadioButton) main.findViewById(modes[m])).setChecked(true);
				assertEquals(Integer.toString(1 + t + 4 * m), stored.getString("sortmode", null));
				// A fresh launch reads sortmode back and checks the matching buttons.
				AMain again = launch(launcher()).get();
				assertEquals(types[t], ((RadioGroup) again.findViewById(R.id.radgrpSortType)).getCheckedRadioButtonId());
				assertEquals(modes[m], ((RadioGroup) again.findViewById(R.id.radgrpSortMode)).getCheckedRadioButtonId());
				// The relaunch must leave the stored mode unchanged.
				assertEquals(Integer.toString(1 + t + 4 * m), stored.getString("sortmode", null));
			}
	}
}
