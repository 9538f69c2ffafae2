/*
 * Bundles a file, the TextView that shows its size and the resources used for text, and is passed
 * to CGetFileSize as its first parameter.
 */
package com.zenvimex.filemanagerplus.helpers;

import android.content.res.Resources;
import android.widget.TextView;

import com.zenvimex.filemanagerplus.CFile;

public class CGetFileSizeHelper
{
	private final CFile mFile;
	private final Resources mRes;
	private final TextView tvFilesize;
	
	public CGetFileSizeHelper(CFile file, TextView filesize, Resources res)
	{
		mFile = file;
		tvFilesize = filesize;
		mRes = res;
	}
	
	public CFile getFile()
	{
		return mFile;
	}

	public Resources getResources()
	{
		return mRes;
	}
	
	public TextView getTextViewFileSize()
	{
		return tvFilesize;
	}
}
