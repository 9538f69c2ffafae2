/*
 * Covers searching from start to finish. AMain passes its current folder to the system search, the
 * query comes back to AMain as a new intent, and AMain starts ASearch for a result with that
 * folder and query. ASearch lists case-insensitive name matches, skips /proc and /sys, asks before
 * searching from root, resorts through its popup, and acts on tapped or marked results. A
 * SearchManager shadow records the last startSearch call in static fields, which the tests read
 * after pressing the search button.
 */
package com.zenvimex.filemanagerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ASearchTest.SystemSearch.class)
public class ASearchTest extends AppTest {

	/** Robolectric's search manager drops startSearch (no searchable info); this one keeps what it was given. */
	@Implements(SearchManager.class)
	public static class SystemSearch {
		/**
		 * Static, so values persist from one test to the next; the picker-mode test clears caller
		 * before checking that it stays null.
		 */
		static ComponentName caller;
		static Bundle appData;

		@Implementation
		protected void startSearch(String query, boolean select, ComponentName activity, Bundle data, boolean global) {
			caller = activity;
			appData = data;
		}
	}

	private IntentForResult submit(ActivityController<AMain> main, String query) {
		// Delivers ACTION_SEARCH to the running AMain. The activity it starts for a result is then
		// taken from the shadow.
		main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		return shadowOf(main.get()).getNextStartedActivityForResult();
	}

	private static ASearch open(Intent intent) {
		ASearch search = Robolectric.buildActivity(ASearch.class, intent).setup().get();
		idle();
		return search;
	}

	/** ASearch as AMain starts it from the given folder. */
	private ASearch search(File home, String query) {
		// Goes through AMain, so the intent carries the same extras as a real search does.
		return open(submit(launchIn(home), query).intent);
	}

	private ASearch searchIn(String path, String query) {
		// Bypasses AMain, naming the folder to search directly in the SEARCH_PATH extra.
		return open(new Intent(app, ASearch.class).putExtra(SearchManager.QUERY, query).putExtra("SEARCH_PATH", path));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Which of delete, rename, open as, send and properties show: "DROSP" with "-" for a hidden one. */
	private static String actions(Activity activity) {
		int[] ids = { R.id.btnSearchDelete, R.id.btnSearchRename, R.id.btnSearchOpenAs, R.id.btnSearchSend, R.id.btnSearchProperties };
		String all = "DROSP", shown = "";
		for (int i = 0; i < ids.length; i++)
			shown += activity.findViewById(ids[i]).getVisibility() == View.VISIBLE ? all.charAt(i) : '-';
		// When the whole action bar is hidden, the result is an empty string, whatever the
		// buttons' own visibility.
		return activity.findViewById(R.id.linearlayoutSearchActions).getVisibility() == View.VISIBLE ? shown : "";
	}

	@Test
	public void searchButtonStartsTheSystemSearchAndTheQueryOpensASearchOnTheFolder() throws Exception {
		File home = folder("home", "Docs/Report.txt", "notes.txt");
		ActivityController<AMain> main = launchIn(home);

		main.get().findViewById(R.id.btnSearch).performClick();
		assertEquals(new ComponentName(app, AMain.class), SystemSearch.caller);
		assertEquals(home.getPath(), SystemSearch.appData.getString("SEARCH_PATH"));

		IntentForResult started = submit(main, "rEpOrt");
		// AMain starts ASearch with request code 2, and the tests hand the result back under that
		// same request.
		assertEquals(2, started.requestCode);
		assertEquals(ASearch.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("rEpOrt", started.intent.getStringExtra(SearchManager.QUERY));
		assertEquals(home.getPath(), started.intent.getStringExtra("SEARCH_PATH"));

		ASearch search = open(started.intent);
		// The query is shown in quotes exactly as typed, with its case kept.
		assertEquals("'rEpOrt'", text(search, R.id.tvSearchQuery));
		assertEquals("'" + home.getPath() + "'", text(search, R.id.tvSearchLocation));
		assertEquals(Arrays.asList("Report.txt"), shown(search, R.id.lvSearch));
		// The searched folder is also stored as lastsearchpath in the default preferences.
		assertEquals(home.getPath(), PreferenceManager.getDefaultSharedPreferences(app).getString("lastsearchpath", null));
	}

	@Test
	public void inPickerModeSearchIsHiddenAndRefused() {
		prefs().putBoolean("firstrun", false).commit();
		// Reset because the shadow's fields are static and may hold a value left by an earlier
		// test.
		SystemSearch.caller = null;
		AMain main = launch(new Intent(Intent.ACTION_GET_CONTENT).setClass(app, AMain.class)).get();

		assertEquals(View.GONE, main.findViewById(R.id.btnSearch).getVisibility());
		assertFalse(main.onSearchRequested());
		assertNull(SystemSearch.caller);
	}

	@Test
	public void searchIgnoresCaseAndListsMatchingFoldersAndWhatIsInsideThem() throws Exception {
		File home = folder("home", "OldReports/2019.txt", "OldReports/report-a.TXT", "misc/deep/annual_REPORT.pdf", "rep.txt", "notes.txt");

		ASearch search = searchIn(home.getPath(), "RePort");

		// The matching folder is listed itself, but its 2019.txt is not, since files match only on
		// their own names. A match two levels down is found, and rep.txt is too short to contain
		// the query.
		assertEquals(Arrays.asList("OldReports", "annual_REPORT.pdf", "report-a.TXT"), shown(search, R.id.lvSearch));
		assertEquals(View.INVISIBLE, search.findViewById(R.id.tvNoResults).getVisibility());
	}

	@Test
	public void noMatchShowsNoResultsAndProcAndSysAreNotSearched() throws Exception {
		File home = folder("home", "a/b.txt");
		// Each pair is a folder and a query. /proc and /sys must give an empty list, just as a
		// query matching nothing does.
		String[][] searches = { { home.getPath(), "zzz" }, { "/proc", "status" }, { "/sys", "uevent" } };
		for (String[] where : searches) {
			ASearch search = searchIn(where[0], where[1]);
			assertEquals(where[0], 0, ((ListView) search.findViewById(R.id.lvSearch)).getCount());
			assertEquals(View.VISIBLE, search.findViewById(R.id.tvNoResults).getVisibility());
			assertEquals("No results", text(search, R.id.tvNoResults));
		}
	}

	@Test
	public void searchingFromRootAsksFirstAndDecliningCloses() throws Exception {
		ActivityController<AMain> main = launchIn(new File("/"));
		IntentForResult started = submit(main, "report");
		assertEquals("/", started.intent.getStringExtra("SEARCH_PATH"));

		ASearch search = open(started.intent);
		assertEquals("A search from the root folder can take long. Search anyway?", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_NEGATIVE);

		assertTrue(search.isFinishing());
		// No adapter was ever set on the list, showing that declining ended things before any
		// search ran.
		assertNull(((ListView) search.findViewById(R.id.lvSearch)).getAdapter());
	}

	@Test
	public void sortPopupResortsTheResultsEitherWay() throws Exception {
		File home = folder("home", "qdir/");
		// name a b c d; type (bin doc png txt) b d a c; size c b a d; date d b c a
		String[][] files = { { "aq.png", "xxx" }, { "bq.bin", "xx" }, { "cq.txt", "x" }, { "dq.doc", "xxxx" } };
		// Ages in days before a fixed time, so from oldest to newest the order is d, b, c, a.
		long[] ages = { 1, 3, 2, 4 };
		for (int i = 0; i < files.length; i++) {
			File f = new File(home, files[i][0]);
			Files.write(f.toPath(), files[i][1].getBytes());
			f.setLastModified(1600000000000L - ages[i] * 86400000L);
		}
		// Stored sort mode "8" starts the results newest first, giving qacbd. The folder qdir
		// matches "Q" and always leads the list.
		prefs().putString("sortmode", "8").commit();
		ASearch search = search(home, "Q");
		assertEquals("qacbd", initials(search));

		int[] items = { R.id.popupSortNameAsc, R.id.popupSortTypeAsc, R.id.popupSortSizeAsc, R.id.popupSortDateAsc,
			R.id.popupSortNameDesc, R.id.popupSortTypeDesc, R.id.popupSortSizeDesc, R.id.popupSortDateDesc };
		// For example, size ascending is qcbad: the folder first, then c, b, a and d at 1, 2, 3
		// and 4 bytes.
		String[] orders = { "qabcd", "qbdac", "qcbad", "qdbca", "qdcba", "qcadb", "qdabc", "qacbd" };
		for (int i = 0; i < items.length; i++) {
			search.findViewById(R.id.ibSort).performClick();
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			// Calls the popup's click listener with the chosen menu item, as tapping that item
			// would.
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(items[i]));
			assertEquals(popup.getMenu().findItem(items[i]).getTitle().toString(), orders[i], initials(search));
		}
	}

	private static String initials(Activity activity) {
		String s = "";
		for (String name : shown(activity, R.id.lvSearch))
			s += name.charAt(0);
		return s;
	}

	@Test
	public void tappingAFileViewsItAndAFolderOpensItInAMain() throws Exception {
		File home = folder("home", "songs/x.mp3", "song.txt");
		ActivityController<AMain> main = launchIn(home);
		IntentForResult started = submit(main, "song");
		ASearch search = open(started.intent);

		tap(search, R.id.lvSearch, "song.txt");
		Intent view = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(home, "song.txt")), view.getData());
		// The view intent carries the file's URI and a type taken from its .txt extension.
		assertEquals("text/plain", view.getType());

		tap(search, R.id.lvSearch, "songs");
		// Tapping a folder ends the search with RESULT_OK. That result is then handed to AMain,
		// which opens the folder and shows its name with a leading space.
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		idle();
		assertEquals(" songs", ((Button) main.get().findViewById(R.id.btnTree)).getText().toString());
		assertEquals(Arrays.asList("x.mp3"), shown(main.get(), R.id.lvBrowser));
	}

	@Test
	public void markedResultsAreRenamedOrDeletedAndSearchedAgain() throws Exception {
		File home = folder("home", "plans/", "plan.txt", "x/Plan.doc");
		ASearch search = search(home, "plan");
		assertEquals(Arrays.asList("plans", "Plan.doc", "plan.txt"), shown(search, R.id.lvSearch));
		ViewSwitcher title = search.findViewById(R.id.vsPagetitle);

		longPress(search, R.id.lvSearch, "plan.txt");
		// A long press switches the title bar to the selection bar and counts the marked entries.
		assertEquals(R.id.linearlayoutPagetitleSelectbar_ref, title.getCurrentView().getId());
		assertEquals("1 selected", text(search, R.id.tvSpacer));
		assertEquals("DROSP", actions(search));
		search.findViewById(R.id.btnSearchRename).performClick();
		((EditText) dialog().findViewById(R.id.editInput)).setText("plan2.txt");
		press(AlertDialog.BUTTON_POSITIVE);
		// The renamed file takes the old row's place, the list keeps its order, and marking ends,
		// so the title shows the close button again.
		assertEquals(Arrays.asList("plans", "Plan.doc", "plan2.txt"), shown(search, R.id.lvSearch));
		assertEquals(R.id.btnTitleClose, title.getCurrentView().getId());
		assertTrue(new File(home, "plan2.txt").exists());

		longPress(search, R.id.lvSearch, "plans");
		// With only a folder marked, open as and send are hidden.
		assertEquals("DR--P", actions(search));
		tap(search, R.id.lvSearch, "Plan.doc");
		// Tapping while marking adds the entry, and with two marked only delete and send remain.
		assertEquals("D--S-", actions(search));
		search.findViewById(R.id.btnSearchDelete).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("plan2.txt"), shown(search, R.id.lvSearch));
		// Both marked entries are deleted from disk, not just from the list.
		assertFalse(new File(home, "plans").exists() || new File(home, "x/Plan.doc").exists());
	}

	@Test
	public void openAsSendAndPropertiesActOnTheMarkedFile() throws Exception {
		File home = folder("home", "song.dat");
		ASearch search = search(home, "song");
		Uri uri = Uri.fromFile(new File(home, "song.dat"));

		longPress(search, R.id.lvSearch, "song.dat");
		search.findViewById(R.id.btnSearchOpenAs).performClick();
		// Item 2 of the open-as dialog opens the .dat file with the audio/mpeg type.
		shadowOf(dialog()).clickOnItem(2);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(uri, open.getData());
		assertEquals("audio/mpeg", open.getType());

		longPress(search, R.id.lvSearch, "song.dat");
		search.findViewById(R.id.btnSearchSend).performClick();
		// The started intent wraps the send intent under EXTRA_INTENT, so the send intent is read
		// from that extra.
		Intent send = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

		longPress(search, R.id.lvSearch, "song.dat");
		search.findViewById(R.id.btnSearchProperties).performClick();
		Intent props = shadowOf(search).getNextStartedActivity();
		assertEquals(AProperties.class.getName(), props.getComponent().getClassName());
		// AProperties receives the file's path in the CURRENT_FILE extra.
		assertEquals(new File(home, "song.dat").getPath(), props.getStringExtra("CURRENT_FILE"));
		// Starting the properties screen also ends the marking, so the action bar is hidden.
		assertEquals("", actions(search));
	}
}
