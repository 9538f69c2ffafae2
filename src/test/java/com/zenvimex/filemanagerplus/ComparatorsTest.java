/*
 * Sorts the entries of one temporary folder with each comparator and compares the whole order of
 * names. It makes two folders and four files with distinct sizes and times, so each order is
 * decided by its own key. In every order the folders come ahead of the files. Names compare
 * without regard to case: a.zip, b.txt, C.jpg, README rather than C.jpg, README, a.zip. Each
 * descending order is the exact reverse of its ascending order, folders included.
 */
package com.zenvimex.filemanagerplus;

import static org.junit.Assert.assertEquals;

import com.zenvimex.filemanagerplus.comparators.CDateComparatorAsc;
import com.zenvimex.filemanagerplus.comparators.CDateComparatorDesc;
import com.zenvimex.filemanagerplus.comparators.CDirAlphaComparatorAsc;
import com.zenvimex.filemanagerplus.comparators.CDirAlphaComparatorDesc;
import com.zenvimex.filemanagerplus.comparators.CSizeComparatorAsc;
import com.zenvimex.filemanagerplus.comparators.CSizeComparatorDesc;
import com.zenvimex.filemanagerplus.comparators.CTypeComparatorAsc;
import com.zenvimex.filemanagerplus.comparators.CTypeComparatorDesc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The sort orders behind the sort modes: folders always first, then by name, type, size or date. */
public class ComparatorsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private List<String> sorted(Comparator<File> order) {
		// listFiles gives no set order. Collections.sort is stable, so two entries that a
		// comparator called equal would keep whatever order the listing had.
		List<File> files = new ArrayList<File>(Arrays.asList(tmp.getRoot().listFiles()));
		Collections.sort(files, order);
		List<String> names = new ArrayList<String>();
		for (File f : files)
			names.add(f.getName());
		return names;
	}

	private void file(String name, int size, long modified) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), new byte[size]);
		// The time is set after the write, because writing would move the modification time to
		// now.
		f.setLastModified(modified);
	}

	@Test
	public void foldersComeFirstThenEachOrderEitherWay() throws Exception {
		// Zeta is older than alpha, so only the date orders put the folders against their name
		// order: Zeta, alpha in ascending date order.
		tmp.newFolder("Zeta").setLastModified(1000000000000L);
		tmp.newFolder("alpha").setLastModified(1500000000000L);
		file("b.txt", 30, 1300000000000L);
		file("C.jpg", 10, 1100000000000L);
		file("a.zip", 20, 1200000000000L);
		file("README", 40, 1400000000000L);

		assertEquals(Arrays.asList("alpha", "Zeta", "a.zip", "b.txt", "C.jpg", "README"), sorted(new CDirAlphaComparatorAsc()));
		assertEquals(Arrays.asList("Zeta", "alpha", "README", "C.jpg", "b.txt", "a.zip"), sorted(new CDirAlphaComparatorDesc()));
		// By type, README has no dot and sorts between jpg and txt, which is where its whole name
		// would fall (jpg, readme, txt, zip).
		assertEquals(Arrays.asList("alpha", "Zeta", "C.jpg", "README", "b.txt", "a.zip"), sorted(new CTypeComparatorAsc()));
		assertEquals(Arrays.asList("Zeta", "alpha", "a.zip", "b.txt", "README", "C.jpg"), sorted(new CTypeComparatorDesc()));
		// In the size orders the folders fall back to name order: alpha, Zeta going up and Zeta,
		// alpha going down. The files sort by byte count: 10, 20, 30, 40.
		assertEquals(Arrays.asList("alpha", "Zeta", "C.jpg", "a.zip", "b.txt", "README"), sorted(new CSizeComparatorAsc()));
		assertEquals(Arrays.asList("Zeta", "alpha", "README", "b.txt", "a.zip", "C.jpg"), sorted(new CSizeComparatorDesc()));
		assertEquals(Arrays.asList("Zeta", "alpha", "C.jpg", "a.zip", "b.txt", "README"), sorted(new CDateComparatorAsc()));
		assertEquals(Arrays.asList("alpha", "Zeta", "README", "b.txt", "a.zip", "C.jpg"), sorted(new CDateComparatorDesc()));
	}
}
