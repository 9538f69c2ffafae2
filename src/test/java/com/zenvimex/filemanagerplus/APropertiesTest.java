/*
 * Reaches AProperties through AMain's More menu for a file, a folder and the external storage
 * root, and checks the values and sections each one shows. A second test ticks permission boxes
 * and reads the resulting mode back from disk. A third calls CFilePermissions and CFile directly
 * to check mask parsing and size formatting. properties() keeps the started intent in a field so
 * the first test can deliver a result back to AMain.
 */
package com.zenvimex.filemanagerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

@RunWith(RobolectricTestRunner.class)
public class APropertiesTest extends AppTest {

	/**
	 * The intent AMain last started for AProperties, handed back through receiveResult when the
	 * screen closes.
	 */
	private Intent started;

	/** Marks the entry, then More and Properties, and starts the screen AMain asked for. */
	private AProperties properties(AMain main, String name) {
		// A long press marks the entry. The More popup is then taken from Robolectric's most
		// recent ListPopupWindow.
		longPress(main, R.id.lvBrowser, name);
		main.findViewById(R.id.btnActionMore).performClick();
		ListView more = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// Matches rows by their displayed label against the properties string and clicks each row
		// that matches.
		for (int i = 0; i < more.getCount(); i++)
			if (more.getItemAtPosition(i).equals(app.getString(R.string.context_properties)))
				more.performItemClick(null, i, i);
		started = shadowOf(main).getNextStartedActivity();
		assertEquals(AProperties.class.getName(), started.getComponent().getClassName());
		AProperties props = Robolectric.buildActivity(AProperties.class, started).setup().get();
		idle();
		return props;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The marker at the right of a hidden/readable/writable label: the theme's checked one or not. */
	private static boolean marked(Activity a, int id) {
		Drawable d = ((TextView) a.findViewById(id)).getCompoundDrawables()[2];
		// Index 2 of the compound drawables is the right-hand one. The marker is identified by the
		// resource id it was created from.
		return shadowOf(d).getCreatedFromResId() == R.drawable.btn_check_on_holo_light;
	}

	@Test
	public void moreMenuShowsAFileAFolderAndTheStorageRootAndClosesToARefresh() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		// The shadow reports 100 blocks with 25 free and 25 available. At Robolectric's 4096-byte
		// blocks that is 400 KB in total, 100 KB (25%) free and 300 KB (75%) used, as asserted
		// below.
		ShadowStatFs.registerStats(sd, 100, 25, 25);
		File home = folder("home", "docs/a.txt", "docs/sub/bb.txt", "notes.txt");
		AMain main = startIn(home);

		AProperties file = properties(main, "notes.txt");
		assertEquals("File properties", text(file, R.id.btnTitleClose));
		assertEquals("notes.txt", text(file, R.id.tvPropFileName));
		assertEquals("text/plain", text(file, R.id.tvPropFileMimeType));
		assertEquals(home.getPath(), text(file, R.id.tvPropFileLocation));
		assertEquals(new CFile(home, "notes.txt").getLastModDateTime(), text(file, R.id.tvPropFileDateTime));
		// The size appears twice: a readable form, then the exact byte count in brackets.
		assertEquals("9 bytes  (9 bytes)", text(file, R.id.tvPropFileSize));
		assertTrue(visible(file, R.id.linearlayoutFileSize) && !visible(file, R.id.linearlayoutStorageSize));
		assertEquals(R.drawable.l_file_unknown, shadowOf(((ImageView) file.findViewById(R.id.ivPropIcon)).getDrawable()).getCreatedFromResId());
		assertTrue(!marked(file, R.id.tvPropLabelHidden) && marked(file, R.id.tvPropLabelReadable) && marked(file, R.id.tvPropLabelWritable));
		assertTrue(visible(file, R.id.tablelayoutProperties) && !visible(file, R.id.tablelayoutRootPermissions));

		file.findViewById(R.id.btnTitleClose).performClick();
		assertTrue(file.isFinishing());
		// A file is added while the properties are open. Delivering the cancelled result must make
		// AMain list the folder again, so the new file appears.
		folder("home", "new.txt");
		shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertTrue(shown(main, R.id.lvBrowser).contains("new.txt"));

		AProperties dir = properties(main, "docs");
		assertEquals("Folder properties", text(dir, R.id.btnTitleClose));
		assertEquals("folder", text(dir, R.id.tvPropFileMimeType));
		// A folder's size is the total of the files beneath it, including those in subfolders.
		assertEquals("25 bytes  (25 bytes)", text(dir, R.id.tvPropFileSize));

		prefs().putBoolean("rootaccess", true).commit();
		// With root access stored as on, the storage root still gets the plain property table, but
		// shows storage figures in place of a file size.
		AProperties root = properties(startIn(sd.getParentFile()), sd.getName());
		assertTrue(visible(root, R.id.tablelayoutProperties) && !visible(root, R.id.tablelayoutRootPermissions));
		assertTrue(!visible(root, R.id.linearlayoutFileSize) && visible(root, R.id.linearlayoutStorageSize));
		assertEquals("400 KB", text(root, R.id.tvPropStorageSizeValue));
		assertEquals("100 KB  (25%)", text(root, R.id.tvPropStorageFreeValue));
		assertEquals("300 KB  (75%)", text(root, R.id.tvPropStorageUsedValue));
	}

	@Test
	public void withRootOffExternalStorageTheBoxesShowAndApplyTheMode() throws Exception {
		File home = folder("home", "mode.txt");
		File file = new File(home, "mode.txt");
		// The mode rw-r----- should tick the boxes as xx-x----- in owner, group, other order.
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r-----"));
		prefs().putBoolean("rootaccess", true).commit();

		AProperties props = properties(startIn(home), "mode.txt");
		assertTrue(visible(props, R.id.tablelayoutRootPermissions) && !visible(props, R.id.tablelayoutProperties));
		int[] boxes = { R.id.cbPermReadOwner, R.id.cbPermWriteOwner, R.id.cbPermExecOwner, R.id.cbPermReadGroup,
				R.id.cbPermWriteGroup, R.id.cbPermExecGroup, R.id.cbPermReadOther, R.id.cbPermWriteOther, R.id.cbPermExecOther };
		String ticks = "";
		for (int id : boxes)
			ticks += ((CheckBox) props.findViewById(id)).isChecked() ? "x" : "-";
		assertEquals("xx-x-----", ticks);

		// Each click writes to the file at once: owner execute adds x, giving rwxr-----, and group
		// read then removes r, giving rwx------.
		props.findViewById(R.id.cbPermExecOwner).performClick();
		assertEquals("rwxr-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
		props.findViewById(R.id.cbPermReadGroup).performClick();
		assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
	}

	@Test
	public void permissionsParseTheStatModeIntoAnOctalMaskAndSizesSumFoldersInWordsAndBytes() throws Exception {
		// The leading type character is dropped, and each triad becomes one octal digit: rwx is 7,
		// r-x is 5 and --x is 1, giving 751.
		CFilePermissions dir = new CFilePermissions("drwxr-x--x");
		assertEquals("rwxr-x--x", dir.getPermissionString());
		assertEquals("751", dir.getUMask());
		assertEquals("000", new CFilePermissions("----------").getUMask());
		assertEquals("777", new CFilePermissions("-rwxrwxrwx").getUMask());

		File home = folder("sizes", "sub/deeper/");
		Files.write(new File(home, "a.bin").toPath(), new byte[1536]);
		Files.write(new File(home, "sub/deeper/b.bin").toPath(), new byte[1000000]);
		// 1536 bytes divided by 1024 is 1.5 KB. It is shown with a decimal comma, and the byte
		// count is grouped with dots.
		assertEquals("1,5 KB  (1.536 bytes)", new CFile(home, "a.bin").getPropertiesDisplaySize());
		// The folder total is 1536 plus 1000000, which is 1001536 bytes, including the file two
		// levels down; divided by 1024 that is 978.0625, shown as 978,06 KB.
		assertEquals("978,06 KB  (1.001.536 bytes)", new CFile(home.getPath()).getPropertiesDisplaySize());
	}
}
