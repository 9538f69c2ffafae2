/*
 * Drives the bookmark screen from end to end under Robolectric. Bookmarks are stored through
 * CBookmark, and the screen is reached from AMain's bookmarks button. A tapped row's result is fed
 * back into AMain to check which folder it opens. Every check of the list also compares it with
 * what CBookmarkList reads from storage, so the screen and the database must agree after each edit
 * or delete. Dialogs, toasts and file trees come from the shared helpers of AppTest.
 */
package com.zenvimex.filemanagerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ABookmarksTest extends AppTest {

	/**
	 * Set by openBookmarks and kept, so that a later step can deliver the bookmark screen's result
	 * back to the same AMain.
	 */
	private AMain main;
	/**
	 * The intent AMain fired for the bookmark screen; receiveResult needs it to match the result
	 * to its request.
	 */
	private Intent started;

	private void save(File dir, String descr) {
		// The id is the CFile hash of the path, so two bookmarks saved for one folder get the same
		// id.
		new CBookmark(app, new CFile(dir.getPath()).hashCode(), dir.getPath(), descr).saveBookmark();
	}

	/** Starts AMain on home and opens ABookmarks from its bookmarks button. */
	private ABookmarks openBookmarks(File home) {
		main = startIn(home);
		main.findViewById(R.id.btnBookmarks).performClick();
		// Robolectric records started activities instead of launching them, so the bookmark screen
		// is built by hand from the captured intent.
		started = shadowOf(main).getNextStartedActivity();
		assertEquals(ABookmarks.class.getName(), started.getComponent().getClassName());
		ABookmarks bookmarks = Robolectric.buildActivity(ABookmarks.class, started).setup().get();
		idle();
		return bookmarks;
	}

	/** Description and path of each bookmark, as the list shows them and as the database holds them. */
	private List<String> listed(ABookmarks bookmarks) {
		ListView list = bookmarks.findViewById(R.id.lvBookmarks);
		List<String> rows = new ArrayList<String>();
		// Rows are read from the adapter rather than from child views, so rows that are not laid
		// out still count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CBookmark b = (CBookmark) list.getAdapter().getItem(i);
			rows.add(b.getDescr() + "=" + new File(b.getPath()).getName());
		}
		List<String> stored = new ArrayList<String>();
		for (CBookmark b : new CBookmarkList(app).getBookmarkList())
			stored.add(b.getDescr() + "=" + new File(b.getPath()).getName());
		// Fails if the list and storage differ in content or order, so every caller also proves
		// the screen was refreshed after a change.
		assertEquals(stored, rows);
		return rows;
	}

	/** Long-presses a row and chooses an entry of the context menu. */
	private void contextMenu(ABookmarks bookmarks, int pos, int entry) {
		ListView list = bookmarks.findViewById(R.id.lvBookmarks);
		// getChildAt only reaches rows that are laid out, so pos must be one of them; entry 0
		// edits and entry 1 deletes, as the calls below show.
		assertTrue(list.getChildAt(pos).performLongClick());
		dialog().getListView().performItemClick(null, entry, entry);
		idle();
	}

	@Test
	public void addBookmarkForTheMarkedFolder() throws Exception {
		File home = folder("home", "docs/", "old/", "note.txt");
		main = startIn(home);
		ListView list = main.findViewById(R.id.lvBrowser);
		View add = main.findViewById(R.id.btnActionAddBookmark);

		// Marking a file hides the add-bookmark button; only a single folder can be bookmarked.
		longPress(main, R.id.lvBrowser, "note.txt");
		assertEquals(View.GONE, add.getVisibility());
		main.findViewById(R.id.btnSelectNone).performClick();

		longPress(main, R.id.lvBrowser, "old");
		// The folder is removed after it is marked, so the save is refused and nothing is stored.
		new File(home, "old").delete();
		add.performClick();
		assertEquals("Not saved: a bookmark needs a name and an existing folder", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new CBookmarkList(app).getBookmarkList().size());

		longPress(main, R.id.lvBrowser, "docs");
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		assertEquals("Bookmark saved", ShadowToast.getTextOfLatestToast());
		List<CBookmark> saved = new CBookmarkList(app).getBookmarkList();
		assertEquals(1, saved.size());
		assertEquals("docs", saved.get(0).getDescr());
		assertEquals(new File(home, "docs").getPath(), saved.get(0).getPath());
	}

	@Test
	public void tappedBookmarkOpensItsFolderInMain() throws Exception {
		File home = folder("home", "b/x.txt", "a/", "C/");
		save(new File(home, "b"), "beta");
		save(new File(home, "a"), "Alpha");
		save(new File(home, "C"), "Gamma");
		ABookmarks bookmarks = openBookmarks(home);
		assertEquals("Bookmarks", ((Button) bookmarks.findViewById(R.id.btnTitleClose)).getText().toString());
		// Rows are sorted by description ignoring case (Alpha, beta, Gamma), not in the order they
		// were saved.
		assertEquals(Arrays.asList("Alpha=a", "beta=b", "Gamma=C"), listed(bookmarks));

		ListView list = bookmarks.findViewById(R.id.lvBookmarks);
		// Position 1 is beta, whose folder b holds x.txt; the tap finishes the screen with
		// RESULT_OK.
		list.performItemClick(null, 1, 1);
		assertTrue(bookmarks.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bookmarks).getResultCode());
		Intent result = shadowOf(bookmarks).getResultIntent();
		// Robolectric does not route results between activities, so the recorded result is handed
		// to AMain by hand.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
		idle();
		assertEquals(Arrays.asList("x.txt"), shown(main, R.id.lvBrowser));
		// The tree button shows the current folder's name after a leading space.
		assertEquals(" b", ((Button) main.findViewById(R.id.btnTree)).getText().toString());
	}

	@Test
	public void goneFolderBookmarkIsDeletedOnOk() throws Exception {
		File home = folder("home", "gone/", "kept/");
		save(new File(home, "gone"), "gone");
		save(new File(home, "kept"), "kept");
		new File(home, "gone").delete();
		ABookmarks bookmarks = openBookmarks(home);

		((ListView) bookmarks.findViewById(R.id.lvBookmarks)).performItemClick(null, 0, 0);
		// Position 0 is gone, the first by description; a bookmark whose folder is missing asks to
		// be deleted instead of returning a result.
		assertEquals("The folder of this bookmark is gone. Delete the bookmark?", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("kept=kept"), listed(bookmarks));
		// Deleting keeps the screen open; only the title close button finishes it.
		assertTrue(!bookmarks.isFinishing());
		bookmarks.findViewById(R.id.btnTitleClose).performClick();
		assertTrue(bookmarks.isFinishing());
	}

	@Test
	public void contextMenuEditsAndDeletes() throws Exception {
		File home = folder("home", "a/", "b/", "c/", "file.txt");
		save(new File(home, "a"), "A");
		save(new File(home, "b"), "B");
		ABookmarks bookmarks = openBookmarks(home);

		contextMenu(bookmarks, 1, 0); // edit B
		EditText name = dialog().findViewById(R.id.editBookmarkName);
		EditText path = dialog().findViewById(R.id.editBookmarkPath);
		// The edit dialog opens filled with the bookmark's stored path.
		assertEquals(new File(home, "b").getPath(), path.getText().toString());
		name.setText("");
		press(AlertDialog.BUTTON_POSITIVE);
		// An empty name is refused with the same toast as a missing folder.
		assertEquals("Not saved: a bookmark needs a name and an existing folder", ShadowToast.getTextOfLatestToast());

		// Cleared so that the null check after the valid save sees only toasts from that save.
		ShadowToast.reset();
		contextMenu(bookmarks, 1, 0);
		((EditText) dialog().findViewById(R.id.editBookmarkName)).setText("0 first");
		((EditText) dialog().findViewById(R.id.editBookmarkPath)).setText(new File(home, "file.txt").getPath());
		// A path to a file rather than a folder is refused, and the list stays unchanged.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Not saved: a bookmark needs a name and an existing folder", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("A=a", "B=b"), listed(bookmarks));

		ShadowToast.reset();
		contextMenu(bookmarks, 1, 0);
		((EditText) dialog().findViewById(R.id.editBookmarkName)).setText("0 first");
		((EditText) dialog().findViewById(R.id.editBookmarkPath)).setText(new File(home, "c").getPath());
		press(AlertDialog.BUTTON_POSITIVE);
		// A valid save shows no toast at all.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// Changing the path stores the bookmark under the new path's id and drops B; "0 first"
		// sorts before A.
		assertEquals(Arrays.asList("0 first=c", "A=a"), listed(bookmarks)); // B itself is gone

		// After the edit above, row 1 is A; keeping its path renames it in place.
		contextMenu(bookmarks, 1, 0); // rename A, same path
		((EditText) dialog().findViewById(R.id.editBookmarkName)).setText("Alpha");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("0 first=c", "Alpha=a"), listed(bookmarks));

		contextMenu(bookmarks, 1, 1); // delete Alpha
		assertEquals("Delete this bookmark?", shadowOf(dialog()).getMessage().toString());
		// Cancelling the delete question leaves both rows as they were.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("0 first=c", "Alpha=a"), listed(bookmarks));
		contextMenu(bookmarks, 1, 1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("0 first=c"), listed(bookmarks));
	}
}
