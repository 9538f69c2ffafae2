/*
 * Stand-in for the outside RootTools library, written for this project from its callers (CFile,
 * CUtils, ASearch, APreferences, CCheckRootAccess): shells that run real commands, and the checks
 * and app-store offers for su and busybox.
 */
package com.stericson.RootTools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.stericson.RootTools.execution.Shell;

import java.io.File;

public class RootTools {

	/** A shell that runs each command through su -c when root is asked for, else through sh -c. */
	public static Shell getShell(boolean root) {
		// No process starts here. The library starts its shell at once and can throw when it
		// cannot.
		return new Shell(root);
	}

	public static boolean isRootAvailable() {
		return isOnPath("su");
	}

	public static boolean isBusyboxAvailable() {
		return isOnPath("busybox");
	}

	public static void offerBusyBox(Activity activity) {
		offer(activity, "busybox");
	}

	public static void offerSuperUser(Activity activity) {
		offer(activity, "superuser");
	}

	private static void offer(Activity activity, String tool) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + tool)));
	}

	private static boolean isOnPath(String name) {
		String path = System.getenv("PATH");
		if (path != null) {
			for (String dir : path.split(File.pathSeparator)) {
				if (new File(dir, name).canExecute())
					return true;
			}
		}
		return false;
	}
}
