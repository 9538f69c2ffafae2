/*
 * Loads every stored bookmark into an in-memory list, sorted by description ignoring case. Loading
 * happens in the constructor and again on Refresh, and getBookmarkList returns the same list
 * object each time, so a caller holding it sees the reloaded contents.
 */
package com.zenvimex.filemanagerplus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CBookmarkList {
	
	private final ArrayList<CBookmark> mArrBookmarkList;
	private final Context mCntxt;
	
	public CBookmarkList(final Context context) {
		mCntxt = context;
		mArrBookmarkList = new ArrayList<CBookmark>();
		getBookmarksFromDB();
	}
	
	public ArrayList<CBookmark> getBookmarkList() {
		return mArrBookmarkList;
	}

	private void getBookmarksFromDB() {
		final CDatabase db = new CDatabase(mCntxt);
		db.open();
		final SQLiteDatabase mDb = db.getDatabase();

		// Cleared first so a reload replaces the entries instead of appending duplicates.
		mArrBookmarkList.clear();

		// Retrieve data for all selected bookmarks
		final Cursor cur = mDb.rawQuery("select "+
				CDatabase.FLD_HASH+", "+
				CDatabase.FLD_PATH+", "+
				CDatabase.FLD_DESCR+" from "+CDatabase.TBL_BOOKMARKS+
				" order by UPPER("+CDatabase.FLD_DESCR+") asc", null);
		
		final int colHash = cur.getColumnIndex(CDatabase.FLD_HASH);
		final int colPath = cur.getColumnIndex(CDatabase.FLD_PATH);
		final int colDescr = cur.getColumnIndex(CDatabase.FLD_DESCR);

		if (cur != null) {

			// Rows arrive ordered by UPPER(descr), so descriptions "b" and "A" are added as "A",
			// then "b".
			for (int i=0; i<cur.getCount(); i++) {
				cur.moveToPosition(i);
				final int valHash = cur.getInt(colHash);
				final String valPath = cur.getString(colPath);
				final String valDescr = cur.getString(colDescr);
				final CBookmark bookmark = new CBookmark(mCntxt, valHash, valPath, valDescr);
				mArrBookmarkList.add(bookmark);
			}
			cur.close();

		}

		db.close();
	}
	
	public void Refresh() {
		getBookmarksFromDB();
	}
				

}
