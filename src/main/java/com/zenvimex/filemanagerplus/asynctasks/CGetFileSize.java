/*
 * Reads a file's display size on a background thread and then writes it into a TextView on the UI
 * thread, with the fields carrying the values between the two steps.
 */
package com.zenvimex.filemanagerplus.asynctasks;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.TextView;

import com.zenvimex.filemanagerplus.R;
import com.zenvimex.filemanagerplus.helpers.CGetFileSizeHelper;

public class CGetFileSize extends AsyncTask<CGetFileSizeHelper, Integer, Boolean>
{
	private String strFileSize;
	private TextView tvFileSize;
	private Resources mRes;
	
    @Override
    protected Boolean doInBackground(CGetFileSizeHelper... params)
    {
    	// get information from helper
    	tvFileSize = params[0].getTextViewFileSize();
    	strFileSize = params[0].getFile().getPropertiesDisplaySize();
    	mRes = params[0].getResources();
    	
    	return false;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
    	// set size information
    	tvFileSize.setText(strFileSize.replace("<files>", mRes.getString(R.string.s_files)));
    }
}
