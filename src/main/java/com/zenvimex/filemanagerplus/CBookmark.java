/*
 * Holds one bookmark (path, description and an integer hash) and reads or writes its row in the
 * bookmarks table. The hash is the row key, so deleteBookmark and saveBookmark act on whichever
 * row has mHash, and saveBookmark updates an existing row or inserts a new one. Each database
 * method opens its own CDatabase and closes it before returning.
 */
package com.zenvimex.filemanagerplus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CBookmark {
	
	private final Context mCntxt;
	private String mPath;
	private String mDescr;
	private int mHash;
	
	public CBookmark(final Context context) {
		mCntxt = context;
		mPath = "";
		mDescr = "";
		mHash = 0;
	}
	
	public CBookmark(final Context context, final int hash, final String path, final String descr) {
		mCntxt = context;
		mPath = path;
		mDescr = descr;
		mHash = hash;
	}
	
	/**
	 * Opens a separate connection and selects the constant 'X' for rows with this hash; a found
	 * row yields "X", so the result is true exactly when such a row exists.
	 */
	private boolean bookmarkExistsInDb(final int hash) {
		boolean bookmarkExists = false;
		
		final CDatabase db = new CDatabase(mCntxt);
		db.open();
		final SQLiteDatabase mDb = db.getDatabase();
		final Cursor cur = mDb.rawQuery("select 'X' from "+
										CDatabase.TBL_BOOKMARKS+
										" where "+CDatabase.FLD_HASH+" = "+hash, null);
		if (cur != null) {
			// Return true if entry was found
			if (cur.moveToFirst()) {
				bookmarkExists = cur.getString(0).equalsIgnoreCase("X");
			}
			cur.close();
		}
		db.close();
		
		return bookmarkExists;
	}
	
	public void deleteBookmark() {
		final CDatabase db = new CDatabase(mCntxt);
		db.open();
		final SQLiteDatabase mDb = db.getDatabase();
		
		mDb.delete(CDatabase.TBL_BOOKMARKS, CDatabase.FLD_HASH+" = "+mHash, null);
		
		db.close();
	}
	
	public String getDescr() {
		return mDescr;
	}
	
	public String getPath() {
		return mPath;
	}
	
	/**
	 * Valid only when the description is non-empty and the path exists as a directory; for
	 * example, a description "Music" with a path to an existing regular file gives false.
	 */
	public boolean isValid() {
		
		boolean valid = true;
		if (mDescr.length() == 0)
			valid = false;
		CFile bookmark = new CFile(mPath);
		if (!bookmark.exists())
			valid = false;
		else if (!bookmark.isDirectory())
			valid = false;
		
		return valid;
	}
	
	/**
	 * The hash is the table's primary key, so a plain insert of an existing hash would conflict;
	 * checking first turns a repeated save into an update of the same row.
	 */
	public void saveBookmark() {
			final CDatabase db = new CDatabase(mCntxt);
			db.open();
			final SQLiteDatabase mDb = db.getDatabase();
			final ContentValues initialValues = new ContentValues();
			initialValues.put(CDatabase.FLD_PATH, mPath);
			initialValues.put(CDatabase.FLD_DESCR, mDescr);
			initialValues.put(CDatabase.FLD_HASH, mHash);
			
			// Check if entry exists or not and update or insert accordingly
			if (bookmarkExistsInDb(mHash)) {
				mDb.update(CDatabase.TBL_BOOKMARKS, initialValues, CDatabase.FLD_HASH + " = " + mHash, null);
			} else {
				mDb.insert(CDatabase.TBL_BOOKMARKS, null, initialValues);
			}
			
			db.close();
			
	}
	
	public void setDescr(final String descr) {
		mDescr = descr;
	}
	
	public void setPath(final String path) {
		mPath = path;
	}

	public void setHash(final int hash) {
		mHash = hash;
	}
	
}
