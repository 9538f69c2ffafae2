/*
 * Checks two rules of CBookmark. isValid holds only for a non-empty name on a path that is an
 * existing folder. Saving with an id that is already stored replaces that row: the list reads back
 * two rows, with the replaced row still first.
 */
package com.zenvimex.filemanagerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CBookmarkTest extends AppTest {

	@Test
	public void validOnlyWithANameAndAnExistingFolder() throws Exception {
		File home = folder("home", "dir/", "file.txt");
		String dir = new File(home, "dir").getPath();
		assertTrue(new CBookmark(app, 1, dir, "dir").isValid());
		assertFalse(new CBookmark(app, 1, dir, "").isValid());
		// An existing file is refused even when it has a name, so the path must be a folder.
		assertFalse(new CBookmark(app, 1, new File(home, "file.txt").getPath(), "file").isValid());
		// A path that names nothing is refused.
		assertFalse(new CBookmark(app, 1, new File(home, "none").getPath(), "none").isValid());
	}

	@Test
	public void saveUpdatesTheRowOfAnExistingHash() throws Exception {
		File home = folder("home", "one/", "two/");
		new CBookmark(app, 7, new File(home, "one").getPath(), "one").saveBookmark();
		new CBookmark(app, 8, new File(home, "two").getPath(), "two").saveBookmark();
		// Id 7 comes again with a new path and a new name, and both replace the values stored
		// under 7 instead of adding a third row.
		new CBookmark(app, 7, new File(home, "two").getPath(), "renamed").saveBookmark();

		List<CBookmark> list = new CBookmarkList(app).getBookmarkList();
		assertEquals(2, list.size());
		// Position 0 shows that the row for 7 keeps its place ahead of 8 after the update.
		assertEquals("renamed", list.get(0).getDescr());
		assertEquals(new File(home, "two").getPath(), list.get(0).getPath());
		assertEquals("two", list.get(1).getDescr());
	}
}
