/*
 * Pairs a clipboard with a destination path.
 */
package com.zenvimex.filemanagerplus.helpers;

import com.zenvimex.filemanagerplus.CClipboard;

public class CClipboardHelper
{
	private final CClipboard mCb;
	private final String mDest;
	
	public CClipboardHelper(CClipboard cb, String destination)
	{
		mCb = cb;
		mDest = destination;
	}
	
	/**
	 * Returns true at the first entry whose file reports an overwrite at the destination; an empty
	 * clipboard gives false.
	 */
	public boolean checkOverwrite()
	{
		boolean _return = false;
		
		for (int i=0; i < mCb.length(); i++)
			if (mCb.get(i).getFile().checkOverwrite(mDest))
			{
				_return = true;
				break;
			}			
			
		return _return;
	}

	public CClipboard getClipboard()
	{
		return mCb;
	}
	
	public String getDestination()
	{
		return mDest;
	}
}
