/*
 * Launches AMain through Robolectric as the launcher would, then prints the text of the folder
 * button, each listed entry (with a slash after folders), and the first activity AMain started, if
 * any. It checks nothing, so it fails only when the launch itself throws. Unlike AppTest.launchIn,
 * it does not set firstrun, so whatever AMain does on a first run shows in the printed result.
 */
package com.zenvimex.filemanagerplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app under Robolectric as the launcher does and prints what its main screen shows:
 * mvn -q test -Dtest=StartApp [-Dfolder=/some/folder]. With a folder, it is set as home and as the
 * startup folder first, as the preferences would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		String folder = System.getProperty("folder");
		// Without the property, the app starts from whatever startup preferences it already has.
		if (folder != null)
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("startupfolder", "2").putString("homefile", folder).commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setClass(RuntimeEnvironment.getApplication(), AMain.class);
		AMain main = Robolectric.buildActivity(AMain.class, launcher).setup().get();

		System.out.println("Folder:" + ((Button) main.findViewById(R.id.btnTree)).getText());
		ListView list = main.findViewById(R.id.lvBrowser);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item is taken to be a File, as AppTest.shown does.
			File f = (File) list.getAdapter().getItem(i);
			System.out.println("  " + f.getName() + (f.isDirectory() ? "/" : ""));
		}
		// getNextStartedActivity returns the next started intent and removes it, or null when
		// there is none, so only the first one is printed.
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null)
			System.out.println("Also started: " + next.getComponent().getShortClassName());
	}
}
