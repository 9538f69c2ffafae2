/*
 * Holds the inputs of a search, namely the start path, query, sort mode and root flag, together
 * with a result list.
 */
package com.zenvimex.filemanagerplus.helpers;

import com.zenvimex.filemanagerplus.CFile;

import java.util.ArrayList;

public class CSearchHelper
{	
	private final String mSearchPath;
	private final String mSearchQuery;
	private final boolean mUseRoot;
	private final ArrayList<CFile> mSearchResult;
	private final int mSortMode;
	
	public CSearchHelper(ArrayList<CFile> searchresult, String searchpath, String query, int sortmode, boolean useRoot)
	{
		mSearchPath = searchpath;
		mSearchQuery = query;
		// The result list is stored by reference, so anything added through getSearchResult is
		// visible to the caller that supplied it.
		mSearchResult = searchresult;
		mSortMode = sortmode;
		mUseRoot = useRoot;
	}
	
	public String getSearchPath()
	{
		return mSearchPath;
	}
	
	public String getSearchQuery()
	{
		return mSearchQuery;
	}
	
	public boolean getUseRoot()
	{
		return mUseRoot;
	}
	
	public ArrayList<CFile> getSearchResult()
	{
		return mSearchResult;
	}
	
	public int getSortMode()
	{
		return mSortMode;
	}
}
