/*
 * Checks on a background thread whether root and BusyBox are available, then enables or disables
 * the two preferences taken from the CCheckRootHelper on the UI thread.
 */
package com.zenvimex.filemanagerplus.asynctasks;

import android.os.AsyncTask;
import android.preference.Preference;

import com.zenvimex.filemanagerplus.helpers.CCheckRootHelper;
import com.stericson.RootTools.RootTools;

public class CCheckRootAccess extends AsyncTask<CCheckRootHelper, Integer, Boolean>
{	
	private Preference prefBB;
	private Preference prefSU;
	private boolean rootAvailable = false;
	private boolean busyboxAvailable = false;
	
	@Override
	protected Boolean doInBackground(CCheckRootHelper... params)
	{
		prefBB = params[0].getPrefBB();
		prefSU = params[0].getPrefSU();
		rootAvailable = RootTools.isRootAvailable();
		busyboxAvailable = RootTools.isBusyboxAvailable();

		return rootAvailable & busyboxAvailable;
	}
	
    @Override
    protected void onPostExecute(Boolean result)
    {
    	// Each preference follows its own flag rather than the combined result, so the BusyBox
    	// preference can stay enabled without root.
    	prefBB.setEnabled(busyboxAvailable);
    	prefSU.setEnabled(rootAvailable);
    }
}
