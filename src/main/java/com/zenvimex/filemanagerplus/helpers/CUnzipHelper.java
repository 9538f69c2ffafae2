/*
 * Bundles a file, a target location string and an overwrite flag into one value object whose three
 * fields are fixed at construction.
 */
package com.zenvimex.filemanagerplus.helpers;

import com.zenvimex.filemanagerplus.CFile;

public class CUnzipHelper
{
	private final CFile mFile;
	private final String mlocation;
	private final boolean mOverWrite;
	
	public CUnzipHelper(CFile file, String location, boolean overwrite)
	{
		mFile = file;
		mlocation = location;
		mOverWrite = overwrite;
	}
	
	public CFile getFile()
	{
		return mFile;
	}
	
	public String getLocation()
	{
		return mlocation;
	}
	
	public boolean getOverwrite()
	{
		return mOverWrite;
	}
}
