package com.zenvimex.filemanagerplus;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AMainTest extends AppTest {

	@Test
	public void startListsTheHomeFolderFoldersFirstThenFilesByName() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 25, 25);
		File home = folder("home", "beta/", "Alpha/", "c.txt", "a.txt", "B.txt");

		AMain main = startIn(home);

		assertEquals(Arrays.asList("Alpha", "beta", "a.txt", "B.txt", "c.txt"), shown(main, R.id.lvBrowser));
		assertEquals(" home", ((Button) main.findViewById(R.id.btnTree)).getText().toString());
		assertEquals("300 KB used", ((TextView) main.findViewById(R.id.tvPbSDUsed)).getText().toString());
		assertEquals("100 KB free", ((TextView) main.findViewById(R.id.tvPbSDFree)).getText().toString());
		assertEquals(75, ((ProgressBar) main.findViewById(R.id.pbSDUsage)).getProgress());
	}
}
