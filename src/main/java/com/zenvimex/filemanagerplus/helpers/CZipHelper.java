/*
 * Bundles a file list, the current directory, a zip file path string and a compression level; all
 * four fields are final and are only read through getters.
 */
package com.zenvimex.filemanagerplus.helpers;

import com.zenvimex.filemanagerplus.CFile;

import java.util.ArrayList;

public class CZipHelper
{
	private final ArrayList<CFile> mFiles;
	private final CFile mCurrentDir;
	private final String mZipFile;
	private final int mCompressionLevel;
	
	public CZipHelper(ArrayList<CFile> files, CFile currentDir, String zipFile, int compressionLevel)
	{
		mFiles = files;
		mCurrentDir = currentDir;
		mZipFile = zipFile;
		mCompressionLevel = compressionLevel;
	}
	
	public int getCompressionLevel()
	{
		return mCompressionLevel;
	}
	
	public CFile getCurrentDir()
	{
		return mCurrentDir;
	}
	
	public ArrayList<CFile> getFiles()
	{
		return mFiles;
	}
	
	public String getZipFile()
	{
		return mZipFile;
	}
}
