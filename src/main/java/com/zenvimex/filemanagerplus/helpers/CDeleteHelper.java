/*
 * Bundles a file list, a single file and a selection count.
 */
package com.zenvimex.filemanagerplus.helpers;

import com.zenvimex.filemanagerplus.CFile;

import java.util.ArrayList;

public class CDeleteHelper
{
    private ArrayList<CFile> mArrFiles;
	private final CFile mSingleFile;
	private final int mNbrSelected;
	
	public CDeleteHelper(ArrayList<CFile> arr, CFile sf, int nbrSelected)
	{
		mArrFiles = arr;
		mSingleFile = sf;
		mNbrSelected = nbrSelected;
	}
	
	public ArrayList<CFile> getArrayList()
	{
		// A null list is replaced once with a new empty list, so callers always get a list and
		// later calls share that same instance.
		if (mArrFiles == null)
		{
			mArrFiles = new ArrayList<CFile>();
			mArrFiles.clear();
		}
		
		return mArrFiles;
	}
	
	public int getNbrSelected()
	{
		return mNbrSelected;
	}
	
	public CFile getSingleFile()
	{
		return mSingleFile;
	}
}
