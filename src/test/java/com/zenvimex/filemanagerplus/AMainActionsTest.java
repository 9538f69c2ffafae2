/*
 * Exercises AMain's selection bar and action bar on real files in a temporary home folder. It
 * covers marking entries, delete, rename, copy, cut and paste, sending, and the More popup for
 * archives, Open as and properties. Each step acts through views and dialogs, then checks the
 * files on disk, the list AMain shows or the toast it leaves. Many steps reuse one AMain, so
 * before the next long press the selection must be ended with the confirm button or be consumed by
 * the operation.
 */
package com.zenvimex.filemanagerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The select bar and the action bar's file operations on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AMainActionsTest extends AppTest {

	/**
	 * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
	 */
	private static boolean visible(AMain main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Acts on the latest dialog, so it must be called right after that dialog opens.
	 */
	private static void typeAndConfirm(int inputId, String text) {
		((EditText) dialog().findViewById(inputId)).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void longPressMarksAndTheBarsFitTheSelection() throws Exception {
		AMain main = startIn(folder("home", "dir/", "a.txt", "b.txt"));
		ViewSwitcher toolbar = main.findViewById(R.id.vsToolbar);

		longPress(main, R.id.lvBrowser, "dir");
		// A long press swaps the toolbar switcher to the select bar.
		assertEquals(R.id.linearlayoutMaintoolbarSelectbar_ref, toolbar.getCurrentView().getId());
		assertEquals("1 selected", ((TextView) main.findViewById(R.id.tvSpacer)).getText().toString());
		assertTrue(visible(main, R.id.linearlayoutActions));
		// Send is hidden while a folder is marked; add bookmark is shown for a single folder.
		assertFalse(visible(main, R.id.btnActionSend));
		assertTrue(visible(main, R.id.btnActionAddBookmark));

		longPress(main, R.id.lvBrowser, "a.txt");
		// With two entries marked, rename and add bookmark are hidden.
		assertFalse(visible(main, R.id.btnActionRename));
		assertFalse(visible(main, R.id.btnActionAddBookmark));

		main.findViewById(R.id.btnSelectAll).performClick();
		assertEquals("3 selected", ((TextView) main.findViewById(R.id.tvSpacer)).getText().toString());
		main.findViewById(R.id.btnSelectNone).performClick();
		assertEquals("0 selected", ((TextView) main.findViewById(R.id.tvSpacer)).getText().toString());
		// Clearing the selection hides the action bar, but the select bar stays until it is
		// confirmed.
		assertFalse(visible(main, R.id.linearlayoutActions));
		main.findViewById(R.id.btnSelectConfirm).performClick();
		assertEquals(R.id.linearlayoutToolbar, toolbar.getCurrentView().getId());
	}

	@Test
	public void deleteRemovesTheMarkedEntriesAfterConfirmation() throws Exception {
		File home = folder("home", "dir/sub/x.txt", "a.txt", "keep.txt");
		AMain main = startIn(home);
		// The folder is deleted together with its contents, including dir/sub/x.txt.
		longPress(main, R.id.lvBrowser, "dir", "a.txt");
		main.findViewById(R.id.btnActionDelete).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("keep.txt"), shown(main, R.id.lvBrowser));
		assertFalse(new File(home, "dir").exists());

		longPress(main, R.id.lvBrowser, "keep.txt");
		// The file vanishes after it is marked, so the delete reports that not all files were
		// removed.
		new File(home, "keep.txt").delete();
		main.findViewById(R.id.btnActionDelete).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.s_notallfilesdeleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renameFiltersReservedCharactersAndRefusesEmptyOrExistingNames() throws Exception {
		File home = folder("home", "a.txt", "b.txt");
		AMain main = startIn(home);
		longPress(main, R.id.lvBrowser, "a.txt");
		main.findViewById(R.id.btnActionRename).performClick();
		EditText input = dialog().findViewById(R.id.editInput);
		assertEquals("a.txt", input.getText().toString());
		input.setText("");
		// Appending text that contains a colon is dropped whole, so the emptied field stays empty.
		input.append("x:y");
		assertEquals("", input.getText().toString());
		typeAndConfirm(R.id.editInput, "c.txt");
		assertEquals(Arrays.asList("b.txt", "c.txt"), shown(main, R.id.lvBrowser));

		// An existing name and a blank name both fail with the rename error, and c.txt stays.
		for (String refused : new String[] { "b.txt", " " }) {
			longPress(main, R.id.lvBrowser, "c.txt");
			main.findViewById(R.id.btnActionRename).performClick();
			typeAndConfirm(R.id.editInput, refused);
			assertEquals(app.getString(R.string.s_renameerror), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(new File(home, "c.txt").exists());
	}

	@Test
	public void cutOrCopyThenPasteIntoAnotherFolderAskingBeforeOverwriting() throws Exception {
		File home = folder("home", "src/a.txt", "src/d/e.txt", "src/b.txt", "dst/b.txt");
		AMain main = startIn(home);
		tap(main, R.id.lvBrowser, "src");
		// A file and a folder are copied from src; the paste button appears once something is on
		// the clipboard.
		longPress(main, R.id.lvBrowser, "a.txt", "d");
		main.findViewById(R.id.btnActionCopy).performClick();
		assertTrue(visible(main, R.id.btnPaste));
		main.findViewById(R.id.btnHome).performClick();
		tap(main, R.id.lvBrowser, "dst");
		main.findViewById(R.id.btnPaste).performClick();
		idle();
		// The pasted entries join b.txt in dst with folders first; a copy keeps the source, and
		// the paste clears the clipboard.
		assertEquals(Arrays.asList("d", "a.txt", "b.txt"), shown(main, R.id.lvBrowser));
		assertTrue(new File(home, "dst/d/e.txt").exists());
		assertTrue(new File(home, "src/a.txt").exists());
		assertFalse(visible(main, R.id.btnPaste));

		main.findViewById(R.id.btnHome).performClick();
		tap(main, R.id.lvBrowser, "src");
		longPress(main, R.id.lvBrowser, "b.txt", "a.txt");
		main.findViewById(R.id.btnActionCut).performClick();
		main.findViewById(R.id.btnHome).performClick();
		tap(main, R.id.lvBrowser, "dst");
		main.findViewById(R.id.btnPaste).performClick();
		// b.txt already exists in dst, so the paste asks before overwriting.
		assertEquals(app.getString(R.string.s_confirmoverwite), shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("d"), Arrays.asList(new File(home, "src").list()));
		// Files made by folder hold their relative path as text, so this content shows the moved
		// src/b.txt replaced dst/b.txt.
		assertEquals("src/b.txt", read(new File(home, "dst/b.txt")));

		longPress(main, R.id.lvBrowser, "b.txt");
		main.findViewById(R.id.btnActionCopy).performClick();
		// A long press on paste clears the clipboard without pasting.
		main.findViewById(R.id.btnPaste).performLongClick();
		assertFalse(visible(main, R.id.btnPaste));

		main.findViewById(R.id.btnHome).performClick();
		longPress(main, R.id.lvBrowser, "src");
		main.findViewById(R.id.btnActionCopy).performClick();
		tap(main, R.id.lvBrowser, "src");
		tap(main, R.id.lvBrowser, "d");
		// Pasting src into its own subfolder src/d fails with the copy error instead of recursing.
		main.findViewById(R.id.btnPaste).performClick();
		idle();
		assertEquals(app.getString(R.string.s_erroroncopy), ShadowToast.getTextOfLatestToast());
		assertFalse("a folder is not copied into itself", new File(home, "src/d/src").exists());
	}

	private static String read(File f) throws Exception {
		// Uses the platform default charset, which matches the ASCII text written by folder.
		return new String(java.nio.file.Files.readAllBytes(f.toPath()));
	}

	@Test
	public void sendOneFileOrSeveralThroughAChooser() throws Exception {
		AMain main = startIn(folder("home", "a.jpg", "b.jpg"));
		longPress(main, R.id.lvBrowser, "a.jpg");
		main.findViewById(R.id.btnActionSend).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A single file is sent with ACTION_SEND wrapped in a chooser.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		longPress(main, R.id.lvBrowser, "a.jpg", "b.jpg");
		main.findViewById(R.id.btnActionSend).performClick();
		Intent multiple = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, multiple.getAction());
		// Two files switch to ACTION_SEND_MULTIPLE, with both files as stream extras.
		assertEquals(2, multiple.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	private static ListPopupWindow more(AMain main) {
		main.findViewById(R.id.btnActionMore).performClick();
		// Relies on the More button opening a new ListPopupWindow, since only the latest one is
		// returned.
		return ShadowListPopupWindow.getLatestListPopupWindow();
	}

	private static void choose(ListPopupWindow popup, String item) {
		// Clicks every row equal to item, so an absent item clicks nothing and the caller's later
		// asserts fail instead.
		ListAdapter items = popup.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i).equals(item))
				popup.performItemClick(i);
	}

	private static List<String> items(ListPopupWindow popup) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < popup.getListView().getAdapter().getCount(); i++)
			items.add((String) popup.getListView().getAdapter().getItem(i));
		return items;
	}

	@Test
	public void moreCreatesAndExtractsArchivesOpensAsAndShowsProperties() throws Exception {
		File home = folder("home", "dir/sub/x.txt", "a.txt");
		AMain main = startIn(home);
		longPress(main, R.id.lvBrowser, "dir", "a.txt");
		ListPopupWindow popup = more(main);
		// With a folder and a file marked, only create archive is offered.
		assertEquals(Arrays.asList(app.getString(R.string.context_createarchive)), items(popup));
		choose(popup, app.getString(R.string.context_createarchive));
		EditText name = dialog().findViewById(R.id.editFilename);
		// The suggested name is the first marked entry plus .zip, placed in the current folder.
		assertEquals(new File(home, "dir.zip").getPath(), name.getText().toString());
		typeAndConfirm(R.id.editFilename, "");
		// An empty name is refused with a toast; the selection survives, so More can be opened
		// again.
		assertEquals(app.getString(R.string.s_compressionfilenameerror), ShadowToast.getTextOfLatestToast());
		// Position 0 is create archive, the only entry here.
		more(main).performItemClick(0);
		((RadioButton) dialog().findViewById(R.id.radiobtnBest)).setChecked(true);
		typeAndConfirm(R.id.editFilename, "both.zip");
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(new File(home, "both.zip"))) {
			for (ZipEntry e : Collections.list(zip.entries()))
				entries.add(e.getName());
		}
		// Folders are stored as entries ending in a slash, ahead of their contents, in selection
		// order.
		assertEquals(Arrays.asList("dir/", "dir/sub/", "dir/sub/x.txt", "a.txt"), entries);
		main.findViewById(R.id.btnSelectConfirm).performClick();
		longPress(main, R.id.lvBrowser, "a.txt");
		// a.txt is removed after it is marked, so archiving fails; folder then puts it back for
		// the later steps.
		new File(home, "a.txt").delete();
		choose(more(main), app.getString(R.string.context_createarchive));
		typeAndConfirm(R.id.editFilename, "gone.zip");
		assertEquals("a failed archive is told", app.getString(R.string.s_genericerror), ShadowToast.getTextOfLatestToast());
		folder("home", "a.txt");

		main.findViewById(R.id.btnSelectConfirm).performClick();
		longPress(main, R.id.lvBrowser, "both.zip");
		popup = more(main);
		assertEquals(Arrays.asList(app.getString(R.string.context_openas), app.getString(R.string.context_createarchive),
			app.getString(R.string.context_extractarchive), app.getString(R.string.context_properties)), items(popup));
		new File(home, "a.txt").delete();
		folder("home", "out/a.txt");
		// out/a.txt now exists and home's a.txt is gone, so extraction meets a name collision.
		choose(popup, app.getString(R.string.context_extractarchive));
		typeAndConfirm(R.id.editInput, new File(home, "out/new").getPath());
		// Extracting into a missing folder creates it along with the archive's tree.
		assertTrue(new File(home, "out/new/dir/sub/x.txt").exists());
		main.findViewById(R.id.btnSelectConfirm).performClick();
		longPress(main, R.id.lvBrowser, "both.zip");
		choose(more(main), app.getString(R.string.context_extractarchive));
		typeAndConfirm(R.id.editInput, new File(home, "out").getPath());
		// Without the overwrite box, the existing out/a.txt keeps its own content.
		assertEquals("out/a.txt", read(new File(home, "out/a.txt")));
		main.findViewById(R.id.btnSelectConfirm).performClick();
		longPress(main, R.id.lvBrowser, "both.zip");
		choose(more(main), app.getString(R.string.context_extractarchive));
		((CheckBox) dialog().findViewById(R.id.cbOverwriteFiles)).setChecked(true);
		typeAndConfirm(R.id.editInput, new File(home, "out").getPath());
		// With overwrite checked, the archive's a.txt (whose text is "a.txt") replaces it.
		assertEquals("a.txt", read(new File(home, "out/a.txt")));
		byte[] big = new byte[20000];
		// A fixed seed gives the same bytes on every run, and random data barely compresses, so
		// the entry stays large.
		new java.util.Random(1).nextBytes(big);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(home, "bad.zip")))) {
			out.putNextEntry(new ZipEntry("big.bin"));
			out.write(big);
		}
		// Cutting the archive to 5000 bytes drops its end, including the central directory, so
		// extraction must fail.
		Files.write(new File(home, "bad.zip").toPath(), Arrays.copyOf(Files.readAllBytes(new File(home, "bad.zip").toPath()), 5000));
		// Cleared so the toast asserted below cannot be the one left by the failed archive
		// earlier.
		ShadowToast.reset();
		main.findViewById(R.id.btnSelectConfirm).performClick();
		main.findViewById(R.id.btnHome).performClick();
		longPress(main, R.id.lvBrowser, "bad.zip");
		choose(more(main), app.getString(R.string.context_extractarchive));
		typeAndConfirm(R.id.editInput, new File(home, "out").getPath());
		assertEquals("a failed extraction is told", app.getString(R.string.s_genericerror), ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.btnSelectConfirm).performClick();
		longPress(main, R.id.lvBrowser, "both.zip");
		choose(more(main), app.getString(R.string.context_openas));
		// Item 2 of the Open as list starts a view intent typed audio/mpeg.
		shadowOf(dialog()).clickOnItem(2);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("audio/mpeg", view.getType());

		longPress(main, R.id.lvBrowser, "both.zip");
		choose(more(main), app.getString(R.string.context_properties));
		Intent properties = shadowOf(main).getNextStartedActivity();
		assertEquals(AProperties.class.getName(), properties.getComponent().getClassName());
		// Properties receives the file's path in the CURRENT_FILE extra.
		assertEquals(new File(home, "both.zip").getPath(), properties.getStringExtra("CURRENT_FILE"));
	}
}
