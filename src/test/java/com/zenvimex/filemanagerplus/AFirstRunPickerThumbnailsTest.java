/*
 * Covers three startup paths of AMain: the one-time intro screen, the pick mode started by
 * GET_CONTENT, PICK and the PICK_FILE action, and thumbnail generation for image folders.
 * Preferences are written before each launch because AMain reads them at start. The first
 * thumbnail test holds back AsyncTask work so the progress notification and the placeholder icon
 * can be seen while generation is pending. It then checks the cached files, named from each
 * CFile's hash.
 */
package com.zenvimex.filemanagerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AFirstRunPickerThumbnailsTest extends AppTest {

	@Test
	public void firstStartShowsTheIntroOnceAndOnlyItsButtonClosesIt() throws Exception {
		// firstrun is not set to false here, so this launch starts AFirstRun.
		prefs().putString("startupfolder", "2").putString("homefile", folder("home").getPath()).commit();
		Intent intro = shadowOf(launch(launcher()).get()).getNextStartedActivity();
		assertEquals(AFirstRun.class.getName(), intro.getComponent().getClassName());

		AFirstRun firstRun = Robolectric.buildActivity(AFirstRun.class, intro).setup().get();
		// Back is ignored; only the dismiss button finishes the intro.
		key(firstRun, KeyEvent.KEYCODE_BACK);
		assertFalse(firstRun.isFinishing());
		firstRun.findViewById(R.id.btnIntroDismiss).performClick();
		assertTrue(firstRun.isFinishing());

		// A second launch starts nothing, so the dismissal has been remembered.
		assertNull(shadowOf(launch(launcher()).get()).getNextStartedActivity());
	}

	@Test
	public void getContentOpensHomeWithoutSearchAndReturnsTheTappedFile() throws Exception {
		File home = folder("home", "sub/b.txt", "a.txt");
		// Startup folder 3 is the root: the picker opens home all the same.
		prefs().putString("startupfolder", "3").putString("homefile", home.getPath()).putBoolean("firstrun", false).commit();
		AMain main = launch(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").setClass(app, AMain.class)).get();
		// Folders come first, so sub is at position 0.
		assertEquals(Arrays.asList("sub", "a.txt"), shown(main, R.id.lvBrowser));
		assertEquals(View.GONE, main.findViewById(R.id.btnSearch).getVisibility());
		// Search is hidden and refused while picking.
		assertFalse(main.onSearchRequested());

		// The first menu press opens the slide menu so its buttons can be checked, and the second
		// press closes it.
		key(main, KeyEvent.KEYCODE_MENU);
		assertFalse(main.findViewById(R.id.btnSlideNewFolder).isEnabled());
		assertFalse(main.findViewById(R.id.btnSlideSetHome).isEnabled());
		assertFalse(main.findViewById(R.id.btnSlidePreferences).isEnabled());
		assertTrue(main.findViewById(R.id.btnSlideExit).isEnabled());
		key(main, KeyEvent.KEYCODE_MENU);

		ListView list = main.findViewById(R.id.lvBrowser);
		// Tapping a folder opens it; only tapping a file ends the pick.
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("b.txt"), shown(main, R.id.lvBrowser));
		assertFalse(main.isFinishing());
		list.performItemClick(null, 0, 0);
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		// The result carries a file URI of the tapped file.
		assertEquals(Uri.fromFile(new File(home, "sub/b.txt")), shadowOf(main).getResultIntent().getData());
	}

	@Test
	public void pickAndPickFileStartThePickerToo() throws Exception {
		File home = folder("home", "a.txt");
		prefs().putString("startupfolder", "2").putString("homefile", home.getPath()).putBoolean("firstrun", false).commit();
		// Each pick action is checked the same way on a fresh AMain, with the action name as the
		// failure message.
		for (String action : new String[] { Intent.ACTION_PICK, "org.openintents.action.PICK_FILE" }) {
			AMain main = launch(new Intent(action).setClass(app, AMain.class)).get();
			assertEquals(action, View.GONE, main.findViewById(R.id.btnSearch).getVisibility());
			((ListView) main.findViewById(R.id.lvBrowser)).performItemClick(null, 0, 0);
			assertEquals(action, Activity.RESULT_OK, shadowOf(main).getResultCode());
			assertEquals(action, Uri.fromFile(new File(home, "a.txt")), shadowOf(main).getResultIntent().getData());
		}
	}

	/**
	 * Writes a solid red image in the given format; the quality of 90 only affects JPEG.
	 */
	private static void image(File file, Bitmap.CompressFormat format, int width, int height) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) { bmp.compress(format, 90, out); }
	}

	private static Drawable icon(ListView list, int pos) {
		// Builds the row view afresh from the adapter, so it shows the adapter's data at the time
		// of the call.
		return ((ImageView) list.getAdapter().getView(pos, null, list).findViewById(R.id.ivIcon)).getDrawable();
	}

	@Test
	public void openingAFolderOfImagesMakesThumbnailsUnderANotificationAndShowsThem() throws Exception {
		File home = folder("pics", "notes.txt");
		image(new File(home, "a.png"), Bitmap.CompressFormat.PNG, 200, 150);
		image(new File(home, "b.jpg"), Bitmap.CompressFormat.JPEG, 200, 150);
		prefs().putBoolean("showthumbnails", true).commit();
		List<Runnable> held = new ArrayList<Runnable>();
		// Queued AsyncTask runnables are stored instead of run, so the state before any thumbnail
		// exists can be asserted.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		AMain main = startIn(home);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Notification id 1 is showing while generation is pending.
		assertNotNull(notifications.getNotification(1));
		ListView list = main.findViewById(R.id.lvBrowser);
		// Before generation, a.png at position 0 shows the photo placeholder icon.
		assertEquals(R.drawable.l_file_photo, shadowOf(icon(list, 0)).getCreatedFromResId());

		// The held tasks run first and then the pending main-thread work, so the notification is
		// gone and the icons are updated before the asserts.
		held.forEach(Runnable::run);
		idle();
		assertNull(notifications.getNotification(1));
		File thumb = null;
		for (String name : new String[] { "a.png", "b.jpg" }) {
			// Cached thumbnails are named TN plus the CFile hash of the image; the loop leaves
			// thumb pointing at b.jpg's file for the final check.
			thumb = new File(CConstants.EXTCACHEDIR, "TN" + new CFile(home, name).hashCode());
			assertTrue(name, thumb.isFile());
		}
		// Files that are not images get no thumbnail.
		assertFalse(new File(CConstants.EXTCACHEDIR, "TN" + new CFile(home, "notes.txt").hashCode()).exists());
		Bitmap shown = ((BitmapDrawable) icon(list, position(main, R.id.lvBrowser, "a.png"))).getBitmap();
		int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		// A red centre pixel shows the row now uses the generated bitmap rather than the
		// placeholder.
		assertTrue(Color.red(middle) > 200 && Color.green(middle) < 50);

		assertTrue(CThumbnailGenerator.clearCache());
		assertFalse(thumb.exists());
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void lowDensityThumbnailsAreCutFromImagesJustNarrowerThanTheirShape() throws Exception {
		File home = folder("pics");
		image(new File(home, "c.png"), Bitmap.CompressFormat.PNG, 66, 50);
		prefs().putBoolean("showthumbnails", true).commit();
		startIn(home);
		Bitmap thumb = BitmapFactory.decodeFile(new File(CConstants.EXTCACHEDIR, "TN" + new CFile(home, "c.png").hashCode()).getPath());
		// At ldpi the 66 by 50 source (ratio 1.32) gives a 42 by 32 thumbnail (ratio 1.3125), as
		// asserted.
		assertEquals(42, thumb.getWidth());
		assertEquals(32, thumb.getHeight());
	}
}
