package com.zenvimex.filemanagerplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;
import com.stericson.RootTools.execution.CommandCapture;

import java.util.ArrayList;

public class CUtils {	
		
	/**
	 * 
	 * @return Returns the current theme chosen by the user.
	 */
	private static int getCurrentTheme(Context cntxt) 
	{
		int ret = CConstants.THEME_LIGHT;
		
		Resources res = cntxt.getResources();		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);			
		String preferenceKey = res.getString(R.string.p_key_theme);
		// The theme is stored as a string, defaulting to "1". A non-numeric value throws
		// NumberFormatException, which is not caught here.
		String preferenceTheme = settings.getString(preferenceKey, Integer.toString(CConstants.THEME_LIGHT));	
		ret = Integer.parseInt(preferenceTheme);
		
		return ret;
	}
	
	/**
	 * 
	 * @return Returns the system's mount point. This is different between versions.  
	 */
	private static String getSystemMountPoint()
	{
		String mountPoint = "";		
    	final ArrayList<String> result = new ArrayList<String>();
    	// Runs through a root shell with busybox. From a line like "/dev/block/x on /system type
    	// ext4 (ro)", the text before " on /system type" is kept, giving "/dev/block/x".
    	String command = "busybox mount | busybox grep /system";
    						
    	try	{
    		result.clear();
    		Command cmd = new Command(0, new String[] { command })
    		{
				@Override
				public void output(int id, String line) 
				{
					int indexEnd = line.indexOf(" on /system type");
					if(indexEnd != -1)
					{
						String mountpoint = line.substring(0, indexEnd);
						result.add(mountpoint);
						Log.v(CConstants.LOGTAG, "System mount point: " + mountpoint);
					}
					else
					{
						Log.v(CConstants.LOGTAG, "System mount point: not found");
					}
				}
			};
    		RootTools.getShell(true).add(cmd).waitForFinish();
    		
    		// The first match wins. The result is an empty string when nothing matched or any step
    		// failed.
    		mountPoint = result.size() > 0 ? result.get(0) : "";
    	}catch(Exception e) {
    	}
		
    	return mountPoint;
	}
	
	/**
	 * Mounts /system read-write, if true was passed.
	 * A read only, if false was passed.
	 * @param makeWritable
	 */
	public static void mountSystemWritetable(boolean makeWritable)
	{
		String writeMode = makeWritable ? "rw" : "ro";		
		String systemMountPoint = getSystemMountPoint();
		
		// Nothing is run when the mount point couldn't be found.
		if(!systemMountPoint.equalsIgnoreCase(""))
		{			
			String cmdline = "busybox mount -o " + writeMode + ",remount " + systemMountPoint + " /system";
			CommandCapture cmd = new CommandCapture(0, cmdline);
			try {
				Log.v(CConstants.LOGTAG, "Command: " + cmdline );
				RootTools.getShell(true).add(cmd).waitForFinish();
			} catch (Exception e) {
				/// We failed! Avoid crashing.
			}
		}
	}
	
	/**
	 * Updates the media store database.
	 * 
	 * @param cntxt
	 */
	public static void rescanMediaStore(Context cntxt)
	{
		// From KitKat on, apps may not send this broadcast; the storage is handed to the
		// media scanner instead.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			cntxt.sendBroadcast(new Intent(
			Intent.ACTION_MEDIA_MOUNTED, 
			Uri.parse("file://" + Environment.getExternalStorageDirectory())));		
		else
			MediaScannerConnection.scanFile(cntxt, new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
	}
		 
	/**
	 * Apply the current theme.
	 *  
	 * @param activity
	 */
	public static void switchTheme(Activity activity) 
	{
		int theme = getCurrentTheme(activity.getApplicationContext());
		// Values other than 1 or 2 leave the activity's theme unchanged. This takes effect only if
		// called before the activity's views are created.
		switch (theme) {
			case CConstants.THEME_LIGHT:
				activity.setTheme(R.style.Theme_inKaLight);
				break;
			case CConstants.THEME_DARK:
				activity.setTheme(R.style.Theme_inKaDark);
				break;
		}	
	}
}
