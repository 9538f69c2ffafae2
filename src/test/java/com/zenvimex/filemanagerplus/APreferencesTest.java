/*
 * Drives the preferences screen the way a user does. AMain is launched on a home folder, and its
 * slide menu's preferences button starts APreferences. The test then taps rows or picks list
 * entries, and back returns it to AMain. The fields main, screen and opened are shared by start,
 * open and leave, so a test must call them in that order. The checks cover summaries and stored
 * values, fallback column counts and the grid that uses them, the cache and rescan actions, the
 * about entries, the root-only rows, and theme changes that restart AMain.
 */
package com.zenvimex.filemanagerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class APreferencesTest extends AppTest {
	/**
	 * Set by start; open and leave then drive its lifecycle around the preferences screen.
	 */
	private ActivityController<AMain> main;
	private ActivityController<APreferences> screen;
	/**
	 * The intent AMain started for the preferences. leave hands it back to receiveResult so AMain
	 * sees its own request returning.
	 */
	private Intent opened;

	/** Starts AMain on this home folder, keeping its controller. */
	private AMain start(File home) {
		main = launchIn(home);
		return main.get();
	}

	/** Opens the preferences as the user does, with the slide menu's preferences button. */
	private APreferences open() {
		main.get().findViewById(R.id.btnSlidePreferences).performClick();
		opened = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(APreferences.class.getName(), opened.getComponent().getClassName());
		// AMain is paused and stopped before the preferences are built, as when a new screen
		// covers it. This lets leave restart and resume it in the usual order.
		main.pause().stop();
		screen = Robolectric.buildActivity(APreferences.class, opened).setup();
		idle();
		return screen.get();
	}

	/** Leaves the preferences with back; AMain comes back with their result. */
	private void leave() {
		screen.get().onBackPressed();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		main.restart();
		// Back yields RESULT_CANCELED with no data, so this delivers the same result the running
		// app would get. What the tests check afterwards must therefore come from what AMain reads
		// back itself.
		shadowOf(main.get()).receiveResult(opened, Activity.RESULT_CANCELED, null);
		main.resume();
		idle();
	}

	/** Taps the row of the preference with this key in a preference list. */
	private static void tap(ListView list, String key) {
		// Walks the adapter rows, which in a preference list are Preference objects, and clicks
		// the first row whose key matches. Rows of other types are skipped, and fail ends the test
		// if no row matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail("no row " + key);
	}

	/** Taps a row of the nested screen "other", opening it first. */
	private static void tapOther(APreferences p, String key) {
		// A nested screen's rows live in its own dialog, not in the activity's list, so that
		// dialog has to be open before a row inside it can be tapped.
		PreferenceScreen other = (PreferenceScreen) p.findPreference("other");
		if (other.getDialog() == null || !other.getDialog().isShowing())
			tap(p.getListView(), "other");
		tap((ListView) other.getDialog().findViewById(android.R.id.list), key);
	}

	/** Taps a list preference and picks the entry at this position in its dialog. */
	private static void choose(APreferences p, String key, int entry) {
		tap(p.getListView(), key);
		// The entry is a zero-based position in the dialog's list, not the stored value. Position
		// 6 of sortmode stores "7" in the first test.
		dialog().getListView().performItemClick(null, entry, entry);
		idle();
	}

	/** Taps an EditTextPreference, types the text and presses OK. */
	private static void type(APreferences p, String key, String text) {
		tap(p.getListView(), key);
		((TextView) dialog().findViewById(android.R.id.edit)).setText(text);
		// OK commits whatever was typed. An empty string is what triggers the column-count
		// fallbacks tested below.
		press(AlertDialog.BUTTON_POSITIVE);
	}

	private static String summary(APreferences p, String key) {
		// String.valueOf turns a null summary into "null", so a missing summary fails the
		// comparison instead of throwing.
		return String.valueOf(p.findPreference(key).getSummary());
	}

	private SharedPreferences stored() {
		// The default shared preferences the screen writes to, so the assertions see exactly what
		// it committed.
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void listSummariesShowTheChosenLabelAndFollowAChange() throws Exception {
		start(folder("home"));
		APreferences p = open();

		assertEquals("Light", summary(p, "theme"));
		assertEquals("List", summary(p, "displaymode"));
		assertEquals("Name, A to Z", summary(p, "sortmode"));
		assertEquals("Home", summary(p, "startupfolder"));
		assertEquals("Back through history", summary(p, "exitonback"));

		// Picks position 6, "Size, largest first"; the stored string is "7", one more than the
		// position.
		choose(p, "sortmode", 6);
		assertEquals("Size, largest first", summary(p, "sortmode"));
		assertEquals("7", stored().getString("sortmode", null));
	}

	@Test
	public void emptiedColumnCountsFallBackToTwoAndThreeAndTheGridUsesThem() throws Exception {
		AMain m = start(folder("home", "a/", "b/", "c/", "d/", "e/"));
		APreferences p = open();
		assertEquals("2 columns in portrait", summary(p, "columnsportrait"));

		// Emptying the landscape count stores "3", and the summary follows the stored value rather
		// than the empty text.
		type(p, "columnslandscape", "");
		assertEquals("3", stored().getString("columnslandscape", null));
		assertEquals("3 columns in landscape", summary(p, "columnslandscape"));
		// Emptying the portrait count likewise stores "2".
		type(p, "columnsportrait", "");
		assertEquals("2", stored().getString("columnsportrait", null));
		assertEquals("2 columns in portrait", summary(p, "columnsportrait"));

		type(p, "columnsportrait", "4");
		assertEquals("4 columns in portrait", summary(p, "columnsportrait"));
		tap(p.getListView(), "gridlayout");
		// Position 1 switches the display mode to the grid, as the view switcher check after leave
		// confirms.
		choose(p, "displaymode", 1);
		leave();

		GridView grid = m.findViewById(R.id.gvBrowser);
		assertEquals(grid, ((ViewSwitcher) m.findViewById(R.id.viewswitchFiles)).getCurrentView());
		View decor = m.getWindow().getDecorView();
		// GridView only works out its column count during measuring, so the window is measured and
		// laid out at a fixed 480 by 800 before getNumColumns is read.
		decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		assertEquals(4, grid.getNumColumns());
	}

	@Test
	public void clearCacheDeletesTheThumbnailFolderAndRescanScansExternalStorage() throws Exception {
		// The thumbnail cache folder is made to exist with one file in it, so clear cache has
		// something to delete.
		File cache = new File(CConstants.EXTCACHEDIR);
		cache.mkdirs();
		new File(cache, "TN1").createNewFile();
		start(folder("home"));
		APreferences p = open();

		tapOther(p, "clearcache");
		assertFalse(cache.exists());
		assertEquals("The cache is cleared", ShadowToast.getTextOfLatestToast());
		// A second clear, with the folder already gone, reports failure instead.
		tapOther(p, "clearcache");
		assertEquals("The cache could not be cleared", ShadowToast.getTextOfLatestToast());

		tapOther(p, "rescansd");
		// The media scanner must receive exactly one path, the external storage directory.
		assertEquals(Collections.singleton(Environment.getExternalStorageDirectory().getPath()), ShadowMediaScannerConnection.getSavedPaths());
		// Checks every broadcast the application sent, so the rescan may go only through the
		// scanner.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			assertFalse("the platform refuses this broadcast from apps", Intent.ACTION_MEDIA_MOUNTED.equals(sent.getAction()));
		assertEquals("Rescanning media…", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void releaseNotesCreditsAndVersionShowWhatTheAppShips() throws Exception {
		start(folder("home"));
		APreferences p = open();

		tapOther(p, "releasenotes");
		// The dialog text must equal the raw resource byte for byte. The resource is read from the
		// source tree relative to the working directory.
		String notes = new String(Files.readAllBytes(Paths.get("src/main/res/raw/releasenotes.txt")), "UTF-8");
		assertEquals(notes, ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);

		tapOther(p, "aboutcredits");
		ViewGroup credits = dialog().findViewById(R.id.svCredits);
		assertEquals("Made by Zenvimex.", ((TextView) credits.getChildAt(0)).getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);

		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		// The version summary must appear verbatim as the manifest's versionName attribute.
		assertTrue(manifest.contains("android:versionName=\"" + summary(p, "aboutversion") + "\""));
	}

	@Test
	public void busyBoxAndSuperuserAreEnabledByTheRootCheckAndOfferTheStore() throws Exception {
		start(folder("home"));
		APreferences p = open();
		assertTrue(p.findPreference("busybox").isEnabled());
		assertTrue(p.findPreference("superuser").isEnabled());

		tapOther(p, "busybox");
		// Only the data string of the started intent is checked, not which app would handle it.
		assertEquals("market://search?q=busybox", shadowOf(p).getNextStartedActivity().getDataString());
		tapOther(p, "superuser");
		assertEquals("market://search?q=superuser", shadowOf(p).getNextStartedActivity().getDataString());
	}

	@Test
	public void leavingWithRootAccessOnAppliesTheMountChoiceWithoutFailing() throws Exception {
		AMain m = start(folder("home", "x.txt"));
		APreferences p = open();
		// Root access is switched on before the mount option, so leave runs with both set.
		tapOther(p, "rootaccess");
		tapOther(p, "mountsystem");
		assertTrue(stored().getBoolean("mountsystem", false));
		// /proc/mounts is read before and after leave. Equal contents show that leaving neither
		// changed the mount table nor failed.
		String mounts = new String(Files.readAllBytes(Paths.get("/proc/mounts")));

		leave();

		assertEquals(mounts, new String(Files.readAllBytes(Paths.get("/proc/mounts"))));
		assertEquals(Arrays.asList("x.txt"), shown(m, R.id.lvBrowser));
	}

	@Test
	public void aThemeChangeRestartsTheMainScreenDarkAndItsChoicesApply() throws Exception {
		AMain m = start(folder("home", "big/", "small/", ".hidden", "a.txt", "bb.txt", "photo.jpg"));
		File cache = new File(CConstants.EXTCACHEDIR);
		// Removes the thumbnail cache first, so the later isDirectory check shows the folder was
		// created again after leaving.
		new CFile(cache.getPath()).deleteFile();
		APreferences p = open();
		choose(p, "theme", 1);
		assertEquals("Dark", summary(p, "theme"));
		choose(p, "sortmode", 6);
		choose(p, "startupfolder", 2);
		choose(p, "exitonback", 2);
		tap(p.getListView(), "showhidden");
		tap(p.getListView(), "iconsize");
		tap(p.getListView(), "showthumbnails");
		leave();

		// Hidden entries now appear, and the list follows the new descending size order chosen
		// above.
		assertEquals(Arrays.asList("small", "big", "photo.jpg", ".hidden", "bb.txt", "a.txt"), shown(m, R.id.lvBrowser));
		assertFalse(((CheckBox) m.findViewById(R.id.cbSlideShowLarge)).isChecked());
		// The slide menu's sort radio reflects the descending choice made on the preferences
		// screen.
		assertEquals(R.id.radSortModeDesc, ((RadioGroup) m.findViewById(R.id.radgrpSortMode)).getCheckedRadioButtonId());
		assertTrue(cache.isDirectory());
		// A theme change finishes AMain and starts a fresh one. The restart intent is captured and
		// launched by hand.
		assertTrue(m.isFinishing());
		Intent restart = shadowOf(m).getNextStartedActivity();
		assertEquals(AMain.class.getName(), restart.getComponent().getClassName());

		AMain again = launch(restart).get();
		assertEquals(R.color.DarkListBackground, themed(again));
		// The restarted screen opens at the startup folder chosen above, shown as " /" with a
		// leading space.
		assertEquals(" /", ((TextView) again.findViewById(R.id.btnTree)).getText().toString());
		// With the exit-on-back choice made above, back finishes the activity at once.
		key(again, KeyEvent.KEYCODE_BACK);
		assertTrue(again.isFinishing());
	}

	/** The colour resource behind the list background of the activity's theme. */
	private static int themed(Activity activity) {
		TypedValue value = new TypedValue();
		// With resolveRefs false, a reference is not followed, so value.data holds the colour
		// resource id rather than the colour itself.
		activity.getTheme().resolveAttribute(R.attr.ListBackgroundColor, value, false);
		return value.data;
	}

	@Test
	public void theStoredThemeIsWhatEveryScreenTakesAndOtherValuesLeaveItsOwn() {
		// A stored "2" gives the dark list background and "1" gives the light one, each taken when
		// the screen is set up.
		prefs().putString("theme", "2").commit();
		assertEquals(R.color.DarkListBackground, themed(Robolectric.buildActivity(ABookmarks.class).setup().get()));
		prefs().putString("theme", "1").commit();
		assertEquals(R.color.LightListBackground, themed(Robolectric.buildActivity(ABookmarks.class).setup().get()));

		// Built without setup, so nothing applies the stored theme. The dark theme is set by hand,
		// and switchTheme with the value "3" leaves it dark.
		Activity bookmarks = Robolectric.buildActivity(ABookmarks.class).get();
		bookmarks.setTheme(R.style.Theme_inKaDark);
		prefs().putString("theme", "3").commit();
		CUtils.switchTheme(bookmarks);
		assertEquals(R.color.DarkListBackground, themed(bookmarks));
	}

	@Test
	public void withoutRootAccessIncludedTheRootCategoryIsGoneAndRootIsOff() throws Exception {
		prefs().putBoolean("rootaccess", true).commit();
		start(folder("home"));
		// INCLUDEROOTACCESS is static, so it is switched off only after AMain has started and
		// restored in finally, keeping later tests unaffected.
		CConstants.INCLUDEROOTACCESS = false;
		try {
			APreferences p = open();
			assertNull(p.findPreference("rootcategory"));
			assertNull(p.findPreference("busybox"));
			// Opening the screen without the root category also clears the stored rootaccess that
			// was set to true before start.
			assertFalse(stored().getBoolean("rootaccess", true));
			leave();
		} finally {
			CConstants.INCLUDEROOTACCESS = true;
		}
	}
}
