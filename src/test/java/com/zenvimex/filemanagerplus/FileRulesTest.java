/*
 * Calls the file helpers directly, with no screen: the file-name input filter, CFile's copy, move,
 * rename and delete, and CZipUtils.unzip. Each test builds its tree in a fresh temporary folder
 * and checks both the returned boolean and what is left on disk. A change to one of these rules
 * therefore shows up as either a wrong return value or a wrong tree.
 */
package com.zenvimex.filemanagerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannedString;

import com.zenvimex.filemanagerplus.helpers.CFileNameInputFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules under the file operations: names, copy, move, rename, delete and unzip. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileNameFilterRefusesAnInsertHoldingAReservedCharacter() {
		CFileNameInputFilter filter = new CFileNameInputFilter();
		// Under the InputFilter contract, returning "" drops the insert and returning null keeps
		// it as typed.
		for (char c : "\\/:*?\"<>|".toCharArray())
			assertEquals("", filter.filter("ab" + c, 0, 3, new SpannedString(""), 0, 0));
		// Here 13 is the whole length of the source, so spaces, dashes, underscores, dots and
		// parentheses are all checked, and all are allowed.
		assertNull(filter.filter("a b-c_d.e (1)", 0, 13, new SpannedString(""), 0, 0));
		// Only characters 2 to 3 of "x/y", that is "y", form the insert, so the slash outside that
		// range is not checked and the insert is kept.
		assertNull(filter.filter("x/y", 2, 3, new SpannedString(""), 0, 0));
	}

	@Test
	public void copyMoveRenameAndDeleteKeepTheirEdgeRules() throws Exception {
		File src = tmp.newFolder("src");
		File dst = tmp.newFolder("dst");
		new File(src, "d/e").mkdirs();
		Files.write(new File(src, "d/e/f.txt").toPath(), "f".getBytes());
		// d is src/d, which holds e/f.txt.
		CFile d = new CFile(src, "d");

		// Copying d into the folder it already lies in returns true and changes nothing, so src
		// still has only its one entry.
		assertTrue("copying into its own folder is a no-op", d.copyTo(src.getPath()));
		assertEquals(1, src.list().length);
		CFile nested = new CFile(src, "d/e/f.txt");
		// src + "/d/e/", with a trailing slash, still names the folder of f.txt, so the copy is
		// skipped and the file keeps its content.
		assertTrue("another spelling of its own folder is a no-op too", nested.copyTo(src.getPath() + "/d/e/"));
		assertEquals("f", new String(Files.readAllBytes(nested.toPath())));
		assertTrue(d.copyTo(dst.getPath()));
		assertEquals("f", new String(Files.readAllBytes(new File(dst, "d/e/f.txt").toPath())));
		// dst/d now exists, so checkOverwrite reports true for dst.
		assertTrue(d.checkOverwrite(dst.getPath()));

		assertFalse("a folder is not moved onto itself", d.moveTo(d.getPath()));
		// dst/d is deleted first so the move has a free target. deleteFile removes the folder
		// along with e and f.txt.
		assertTrue(new CFile(dst, "d").deleteFile());
		assertTrue(d.moveTo(dst.getPath()));
		assertTrue(new File(dst, "d/e/f.txt").exists());
		assertFalse(d.exists());

		CFile f = new CFile(dst, "d/e/f.txt");
		Files.write(new File(dst, "d/e/g.txt").toPath(), "g".getBytes());
		// An empty name is refused.
		assertFalse(f.renameFile(""));
		// The name of an existing sibling is refused, so g.txt is not overwritten.
		assertFalse(f.renameFile("g.txt"));
		assertTrue(f.renameFile("h.txt"));
		// f.txt is now h.txt, so a new CFile for f.txt names nothing.
		assertFalse("a missing entry is not deleted", new CFile(dst, "d/e/f.txt").deleteFile());
		// d still holds e, g.txt and h.txt, and deleting d leaves dst empty.
		assertTrue(new CFile(dst, "d").deleteFile());
		assertEquals(0, dst.list().length);
	}

	@Test
	public void unzipSkipsEntriesOutsideTheTargetAndKeepsFilesUnlessOverwriting() throws Exception {
		File zip = tmp.newFile("a.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Each entry holds its own name as content, which lets the overwrite check tell the
			// old file from the unpacked one.
			for (String name : new String[] { "dir/", "dir/in.txt", "../outside.txt", "dir/../../up.txt", "loose/y.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes());
			}
		}
		// The target is made at t/target, so t is a parent inside the temporary folder where an
		// escaping entry would land.
		File target = tmp.newFolder("t", "target");
		new File(target, "dir").mkdir();
		Files.write(new File(target, "dir/in.txt").toPath(), "old".getBytes());

		// The target path ends in "/", and false means existing files are kept.
		CZipUtils.unzip(new CFile(zip.getPath()), target.getPath() + "/", false);
		assertEquals("old", new String(Files.readAllBytes(new File(target, "dir/in.txt").toPath())));
		// ../outside.txt would resolve to t/outside.txt.
		assertFalse(new File(target.getParentFile(), "outside.txt").exists());
		// dir/../../up.txt normalises to ../up.txt, which is again one level above the target.
		assertFalse(new File(target.getParentFile(), "up.txt").exists());
		assertTrue("a file's folder is made without its own entry", new File(target, "loose/y.txt").exists());

		CZipUtils.unzip(new CFile(zip.getPath()), target.getPath() + "/", true);
		// With overwriting on, in.txt now holds its entry name instead of "old".
		assertEquals("dir/in.txt", new String(Files.readAllBytes(new File(target, "dir/in.txt").toPath())));
	}
}
