/*
 * Records a folder together with the scroll state of a list view and a grid view so both can be
 * restored later. The position is the first visible adapter index. The offset is the pixel top of
 * that first child, which is negative when the row is partly scrolled off.
 */
package com.zenvimex.filemanagerplus;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

public class CNavHistory
{
	private CFile mFile;
	private int mListPosition;
	private int mListOffset;

	private int mGridPosition;
	private int mGridOffset;

	public CNavHistory(CFile file, ListView lv, GridView gv)
	{
		// Null arguments leave the matching fields at their defaults: null for the file and 0 for
		// positions and offsets.
		if(file != null) this.mFile = file;
		if(lv != null)
		{
			this.mListPosition = lv.getFirstVisiblePosition();
			View childList = lv.getChildAt(0);
			this.mListOffset = (childList == null) ? 0 : childList.getTop();
		}
		if(gv != null)
		{
			this.mGridPosition = gv.getFirstVisiblePosition();
			View childGrid = gv.getChildAt(0);
			this.mGridOffset = (childGrid == null) ? 0 : childGrid.getTop();
		}
	}

	public CFile getFile() { return this.mFile; }

	public int getGridOffset() { return this.mGridOffset; }

	public int getGridPosition() { return this.mGridPosition; }

	public int getListOffset() { return this.mListOffset; }

	public int getListPosition() { return this.mListPosition; }
}
