/*
 * Gives the Robolectric screen tests one shared setup: a fresh temporary folder for each test,
 * background tasks that run inline, and helpers that write the default preferences, build folder
 * trees and launch AMain. A test usually builds files with folder, opens AMain on them with
 * launchIn or startIn, drives it with tap, longPress, key or press, and reads the list back with
 * shown. key and press idle the main looper afterwards so that posted results are on screen before
 * the next check. tap and longPress do not idle, so the test idles itself where it needs to.
 */
package com.zenvimex.filemanagerplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What the screen tests share: a folder tree to work on, the app's preferences and its screens. */
public abstract class AppTest {
	/**
	 * JUnit makes this folder before each test and deletes it afterwards, so no tree from one test
	 * shows up in another.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The application Robolectric builds for the running test; prefs writes its default
	 * preferences.
	 */
	protected final Context app = RuntimeEnvironment.getApplication();

	/** Background tasks run at once; their results reach the screen when the main looper idles. */
	@Before
	public void runTasksInline() {
		// With Runnable::run, each task's background part runs on the calling thread before
		// execute returns, so no test races a pool thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected SharedPreferences.Editor prefs() {
		// Each call returns a new editor, and nothing is stored until the caller commits, as
		// launchIn does.
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	/** Makes a folder below the temporary one; a child name ending in "/" is a folder, any other a file holding its name. */
	protected File folder(String name, String... children) throws IOException {
		File dir = new File(tmp.getRoot(), name);
		// The result of mkdirs is ignored, so passing a name that was used before reuses that
		// folder and adds the new children to it.
		dir.mkdirs();
		for (String child : children) {
			File f = new File(dir, child);
			if (child.endsWith("/"))
				f.mkdirs();
			else {
				// A nested name such as "dir/in.txt" needs its parent folder made first. The file
				// then holds its own relative path, so dir/in.txt contains the text "dir/in.txt".
				f.getParentFile().mkdirs();
				try (FileWriter w = new FileWriter(f)) { w.write(child); }
			}
		}
		return dir;
	}

	/** The launcher intent into AMain, as the system starts the app. */
	protected Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, AMain.class);
	}

	protected ActivityController<AMain> launch(Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the screen is laid out, and
		// its first listing has been asked for, when this returns.
		return Robolectric.buildActivity(AMain.class, intent).setup();
	}

	/** Starts AMain on the given folder as home, past the first-run intro, and keeps its controller. */
	protected ActivityController<AMain> launchIn(File home) {
		// commit returns only after the write, so these values are in place before the launch
		// reads them.
		prefs().putString("startupfolder", "2").putString("homefile", home.getPath()).putBoolean("firstrun", false).commit();
		return launch(launcher());
	}

	protected AMain startIn(File home) {
		// The controller is dropped here, so the caller cannot move the activity through later
		// lifecycle steps.
		return launchIn(home).get();
	}

	/** A key pressed and released on the screen. */
	protected static void key(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// Idling lets whatever the key posted, such as a new listing, reach the screen before the
		// caller checks it.
		idle();
	}

	/**
	 * Names come straight from the adapter, so off-screen rows count as well. Every item must be a
	 * File, or the cast fails.
	 */
	protected static List<String> shown(Activity activity, int listId) {
		AdapterView<?> list = activity.findViewById(listId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((File) list.getAdapter().getItem(i)).getName());
		return names;
	}

	protected static int position(Activity activity, int listId, String name) {
		// Gives -1 when the name is not listed, and tap and longPress pass that value on without
		// checking it.
		return shown(activity, listId).indexOf(name);
	}

	/** A tap on the named entry of a list. */
	protected static void tap(Activity activity, int listId, String name) {
		AdapterView<?> list = activity.findViewById(listId);
		int pos = position(activity, listId, name);
		// The row view is null here, so performItemClick calls the listener with the position as
		// both position and id.
		list.performItemClick(null, pos, pos);
	}

	/** A long press on each named entry of a list, which marks it. */
	protected static void longPress(Activity activity, int listId, String... names) {
		AdapterView<?> list = activity.findViewById(listId);
		for (String name : names) {
			int pos = position(activity, listId, name);
			// The long-click listener is called directly, with no press timing. A list that has no
			// such listener throws a NullPointerException.
			list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		}
	}

	protected static void idle() {
		// Runs every message already due on the paused main looper, where posted task results and
		// screen updates arrive.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog dialog() {
		// Only the most recently shown dialog is returned, so once a second dialog opens the first
		// can no longer be reached.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog, such as AlertDialog.BUTTON_POSITIVE. */
	protected static void press(int which) {
		// Idling after the click lets the dialog's action, and anything it posts back, finish
		// before the test checks.
		dialog().getButton(which).performClick();
		idle();
	}
}
