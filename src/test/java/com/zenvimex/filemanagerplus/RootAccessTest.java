/*
 * Runs the main screen and the search screen with the rootaccess preference on. It checks the
 * lists they show and the files left on disk after listing, creating, renaming, copying, moving,
 * deleting and searching. The commands run in real sh or su processes started by the RootTools
 * shell stubs. Names with apostrophes, double quotes, a dollar sign and spaces appear throughout,
 * so a command that lets the shell reinterpret a name would act on the wrong file or miss it. The
 * last test calls CFile directly to check how a shell listing maps to file types.
 */
package com.zenvimex.filemanagerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** With root access on, the screens work through busybox and find in the root shell. */
@RunWith(RobolectricTestRunner.class)
public class RootAccessTest extends AppTest {
	/**
	 * The name holds an apostrophe, double quotes, a $ and spaces. A shell that expanded $HOME or
	 * split at the spaces would name a different file.
	 */
	private static final String QUOTED = "it's \"x\" $HOME.txt";

	/**
	 * Types the text into the latest dialog's input field and presses its positive button, which
	 * also idles.
	 */
	private static void answer(String text) {
		((EditText) dialog().findViewById(R.id.editInput)).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** The resource of the mark a row shows over its icon, or 0 when it shows none. */
	private static int markOf(AMain main, String name) {
		ListView list = main.findViewById(R.id.lvBrowser);
		// The row is built fresh through getView with no recycled view, so the check sees only
		// what the adapter sets.
		ImageView mark = list.getAdapter().getView(position(main, R.id.lvBrowser, name), null, list).findViewById(R.id.ivSymlink);
		// getCreatedFromResId gives the resource the drawable was loaded from.
		return mark.getVisibility() == View.VISIBLE ? shadowOf(mark.getDrawable()).getCreatedFromResId() : 0;
	}

	@Test
	public void mainScreenListsAndChangesFilesThroughTheRootShell() throws Exception {
		File home = folder("home", "dir/in.txt", "run.sh", ".hidden", QUOTED, "other/");
		new File(home, "run.sh").setExecutable(true);
		Files.createSymbolicLink(new File(home, "link").toPath(), new File(home, "dir").toPath());
		prefs().putBoolean("rootaccess", true).commit();
		AMain main = startIn(home);

		// .hidden stays out while showhidden is off. The link to dir sorts among the folders,
		// between dir and other.
		assertEquals(Arrays.asList("dir", "link", "other", QUOTED, "run.sh"), shown(main, R.id.lvBrowser));
		assertEquals(R.drawable.l_executable, markOf(main, "run.sh"));
		assertEquals(R.drawable.symlink, markOf(main, "link"));
		// QUOTED is neither executable nor a link, so its row shows no mark.
		assertEquals(0, markOf(main, QUOTED));

		main.findViewById(R.id.btnSlideNewFolder).performClick();
		answer("new 'one'");
		assertTrue(new File(home, "new 'one'").isDirectory());
		longPress(main, R.id.lvBrowser, QUOTED);
		main.findViewById(R.id.btnActionRename).performClick();
		answer("renamed $x");
		assertTrue(new File(home, "renamed $x").isFile());
		longPress(main, R.id.lvBrowser, "renamed $x");
		main.findViewById(R.id.btnActionCopy).performClick();
		// Tapping a folder opens it, so the paste below lands in other.
		tap(main, R.id.lvBrowser, "other");
		main.findViewById(R.id.btnPaste).performClick();
		// The paste runs as a task, and its result arrives only when the looper idles.
		idle();
		assertEquals(Arrays.asList("renamed $x"), shown(main, R.id.lvBrowser));
		// Back returns to home, where dir is next cut and moved into new 'one'.
		key(main, KeyEvent.KEYCODE_BACK);
		longPress(main, R.id.lvBrowser, "dir");
		main.findViewById(R.id.btnActionCut).performClick();
		tap(main, R.id.lvBrowser, "new 'one'");
		main.findViewById(R.id.btnPaste).performClick();
		idle();
		assertEquals(Arrays.asList("dir"), shown(main, R.id.lvBrowser));
		// The move takes the folder's contents along with it.
		assertTrue(new File(home, "new 'one'/dir/in.txt").exists());
		longPress(main, R.id.lvBrowser, "dir");
		main.findViewById(R.id.btnActionDelete).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Collections.emptyList(), shown(main, R.id.lvBrowser));
		assertFalse(new File(home, "new 'one'/dir").exists());

		prefs().putBoolean("showhidden", true).commit();
		// A fresh launch reads showhidden again, and .hidden is now listed.
		assertTrue(shown(launch(launcher()).get(), R.id.lvBrowser).contains(".hidden"));
	}

	@Test
	public void searchFindsNamesIgnoringCaseAndTakesTheQueryLiterally() throws Exception {
		File home = folder("home", "a/Report.txt", "a/b/REPORTS/", "it's \"$x\".txt", "it's x.txt");
		prefs().putBoolean("rootaccess", true).commit();
		List<String> found = new ArrayList<String>();
		// The second query matches only the name that has the literal $x in it. If $x expanded to
		// nothing and the quotes were dropped, it would become 's and also match it's x.txt.
		for (String query : new String[] { "report", "'s \"$x\"" }) {
			ASearch search = Robolectric.buildActivity(ASearch.class, new Intent(app, ASearch.class)
				.putExtra(SearchManager.QUERY, query).putExtra("SEARCH_PATH", home.getPath())).setup().get();
			idle();
			found.addAll(shown(search, R.id.lvSearch));
		}
		// "report" finds the folder REPORTS two levels down as well as Report.txt, without regard
		// to case.
		assertEquals(Arrays.asList("REPORTS", "Report.txt", "it's \"$x\".txt"), found);
	}

	@Test
	public void rootListingTypesFollowTheMarksOfLsF() throws Exception {
		File dir = folder("types", "sub/", "plain", "tool");
		new File(dir, "tool").setExecutable(true);
		Files.createSymbolicLink(new File(dir, "link").toPath(), new File(dir, "plain").toPath());
		// waitFor makes sure the pipe exists before the listing runs.
		new ProcessBuilder("mkfifo", new File(dir, "pipe").getPath()).start().waitFor();
		CFile folder = new CFile(dir.getPath());
		folder.setUseRoot(true);
		List<String> kinds = new ArrayList<String>();
		for (CFile f : folder.listCFiles(null)) {
			f.setUseRoot(true);
			kinds.add(f.getName() + (f.isDirectory() ? " dir" : "") + (f.isFile() ? " file" : "")
				+ (f.isExecutable() ? " exec" : "") + (f.isSymlink() ? " link" : ""));
		}
		// Sorted because the shell listing has no set order.
		Collections.sort(kinds);
		// In the marks of ls -F, "/" stands for a folder, "*" for an executable, "@" for a link
		// and "|" for a pipe. The expected list counts the pipe as a file and treats the link as
		// neither a file nor a folder.
		assertEquals(Arrays.asList("link link", "pipe file", "plain file", "sub dir", "tool file exec"), kinds);
	}
}
