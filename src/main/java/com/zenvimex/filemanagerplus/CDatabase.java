/*
 * Wraps the app's SQLite database, which holds one bookmarks table keyed by an integer hash. A
 * caller creates a CDatabase, calls open to get a writable connection, uses getDatabase, then
 * calls close. The nested helper creates the table on first use and, when the stored schema
 * version is older, drops and recreates it.
 */
package com.zenvimex.filemanagerplus;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CDatabase 
{
	// Global database constants
	public static final String TBL_BOOKMARKS = "bookmarks";
	public static final String FLD_HASH = "hash";
	public static final String FLD_PATH = "path";
	public static final String FLD_DESCR = "descr";

	// Private constants
	private static final String DATABASE_NAME = "FileManager";
	/**
	 * Raising this makes onUpgrade run on existing installs, which deletes every stored bookmark.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String TAG = "FileManagerDB";
	
	// Private instance declarations
	private final Context mCtx;
	/**
	 * Set only by open, so close must follow a successful open.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	// ===== DATABASE TABLE DEFINITIONS =================================================================

	private static final String TABLE_DEFINE_BOOKMARKS =
		    "create table bookmarks (hash integer not null, path text not null, descr text not null, PRIMARY KEY (hash));";
	
	// ===== CONSTRUCTOR =================================================================================
	public CDatabase(final Context ctx) {
		this.mCtx = ctx;
	}
	
	// ==== PUBLIC METHODS ===============================================================================
	public void close() {
		mDbHelper.close();
	}

    public SQLiteDatabase getDatabase() {
    	return mDb;
    }
    
	/**
	 * Builds a new helper on every call and opens the database writable, creating or upgrading it
	 * first when needed.
	 */
	public CDatabase open() throws SQLException {
	    mDbHelper = new DatabaseHelper(mCtx);
	    mDb = mDbHelper.getWritableDatabase();
	    return this;
	}

	// ===== INTERNAL CLASSES ===============================================================================

	private static class DatabaseHelper extends SQLiteOpenHelper {
	    DatabaseHelper(final Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
	    public void onCreate(final SQLiteDatabase db) {
	    	
	    	db.execSQL(TABLE_DEFINE_BOOKMARKS);
	    	
	    }

	    @Override
	    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
	                + newVersion + ", which will destroy all old data");
	        // Dropping and recreating the table discards all bookmarks rather than migrating them.
	        db.execSQL("DROP TABLE IF EXISTS "+TBL_BOOKMARKS);
	        onCreate(db);
	    }
	}
	
}
