package com.zenvimex.filemanagerplus;

import android.os.Environment;

/**
 * Global constants
 */
public final class CConstants {
	// ======================================================= Actions =====================================================================
	// General Integer values returned by Activities
	// =====================================================================================================================================
	public final static int GET_BOOKMARK    = 1; // Get bookmark from Activity request
	/**
	 * Request codes must stay distinct so onActivityResult can tell the replies apart.
	 */
	public final static int GET_SEARCH      = 2; // Get search from Activity request
	public final static int GET_PROPERTIES  = 3; // Get properties from Activity request
	public final static int GET_PREFERENCES = 4; // Get preferences from Activity request

	// =====================================================================================================================================
	// Permanent directories 
	// =====================================================================================================================================
	public final static String EXTCACHEDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + 
		    "//Android//data//"+CConstants.PACKAGENAME+"//cache//";

    // =====================================================================================================================================
    // Other Integer Constants
    // =====================================================================================================================================
	public final static int THEME_LIGHT = 1; // Normal (White) Theme
	public final static int THEME_DARK = 2; // Dark Theme
	public final static int BACK_HISTORY = 1; // Use previous path from history on Back-key
	public final static int BACK_FOLDER_UP = 2; // Move folder up branch on back-key
	public final static int BACK_EXIT = 3; // Exit application on back-key
	/**
	 * Sort types (11-14), sort orders (1-8) and sort modes (21-22) use separate ranges so the
	 * values are not mixed up.
	 */
	public final static int SORTTYPE_NAME = 11; // Use string.compareto to compare filenames
	public final static int SORTTYPE_TYPE = 12; // Use string.compareto to compare extensions
	public final static int SORTTYPE_SIZE = 13; // Use (long) value compare size
	public final static int SORTTYPE_DATE = 14;
	public final static int SORT_NAME_ASC = 1;
	public final static int SORT_TYPE_ASC = 2;
	public final static int SORT_SIZE_ASC = 3;
	public final static int SORT_DATE_ASC = 4;
	/**
	 * Each descending order is its ascending one plus 4, e.g. SORT_SIZE_ASC 3 gives SORT_SIZE_DESC
	 * 7.
	 */
	public final static int SORT_NAME_DESC = 5;
	public final static int SORT_TYPE_DESC = 6;
	public final static int SORT_SIZE_DESC = 7;
	public final static int SORT_DATE_DESC = 8;
	public final static int SORTMODE_ASC = 21; // Sort ascending
	public final static int SORTMODE_DESC = 22; // Sort descending
	public final static int ON_LEFT = 1; // Surface is on left ("Leftie")
	public final static int ON_RIGHT = 2; // Surface is on right ("Rightie")
	/**
	 * Browsing is 0, so it is also the value of an unset int field.
	 */
	public final static int STATE_BROWSE = 0; // Browse for filesystem content
	public final static int STATE_PICK_FILE = 1; // Pick filename(s) to return to a caller-activity
	/**
	 * Decides where browsing begins when the app starts.
	 */
	public final static int STARTUP_LAST = 1; // Started at last directory
	public final static int STARTUP_HOME = 2; // Started at "Home"
	public final static int STARTUP_ROOT = 3; // Started at "/" (root)
	public final static int ACT_MAIN = 1;
	public final static int ACT_SEARCH = 2;
	/**
	 * Default grid column counts per orientation.
	 */
	public final static int COLUMNS_PORTRAIT_DEFAULT = 2; 
	public final static int COLUMNS_LANDSCAPE_DEFAULT = 3; 
	public static final int VIEWMODE_LIST = 1;
	public static final int VIEWMODE_GRID = 2;
	public static final int NOTIF_CHECK_LICENSE = 1; 
	public static final int NOTIF_GENERATE_THUMB = 1; 
	
	public static final int PREFERENCES_HEIGHT = 48;
	
	// =====================================================================================================================================
	// Strings and other non-Integer Constants
	// =====================================================================================================================================
	
	public static final String ACTION_OI_PICK_FILE = "android.intent.action.PICK";
	/**
	 * ACTION_OI_PICK_FILE holds the platform PICK action, while ACTION_PICK_FILE holds the
	 * OpenIntents one; both are matched against incoming intents.
	 */
	public static final String ACTION_GETCONTENT = "android.intent.action.GET_CONTENT";
	public static final String ACTION_PICK_FILE = "org.openintents.action.PICK_FILE";
	/**
	 * Extra keys must match between sender and receiver, e.g. CURRENT_FILE and USE_ROOT are read
	 * back by the properties screen.
	 */
	public static final String EXTRA_PATH = "BOOKMARK_PATH";
	public static final String SEARCHPATH = "SEARCH_PATH";
	public static final String CURRENT_FILE = "CURRENT_FILE";
	public static final String USE_ROOT = "USE_ROOT";
	/**
	 * Compile-time constant, so EXTCACHEDIR above sees its value although it is declared later;
	 * made non-constant it would read as null there.
	 */
	public static final String PACKAGENAME = "com.zenvimex.filemanagerplus";

	
	// ===== INTERNAL ENUM DECLARATIONS ======================================================================================================

	public enum eOpenFileType { TEXT, IMAGE, AUDIO, VIDEO, AUTO }
	
	
	
	// Global tag used for logging
	public static String LOGTAG = "INKAFILEMANAGER"; 
	
	// Whether root access is included
	public static boolean INCLUDEROOTACCESS = true;
	
	// ===== SIZE CONSTANTS =======================================================
	// Keeps constants to be used in layouts and calculations
	public static final int FADINGEDGE = 10;
	
}
