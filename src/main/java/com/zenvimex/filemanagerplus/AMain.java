/*
 * Lists one folder's entries in a list or a grid, and runs file actions chosen from a selection
 * action bar, two slide menus and a folder-tree popup. Navigation handlers set currentFile,
 * usually push a CNavHistory entry and call refresh(). refresh() relists and sorts the static
 * fileArrayList that one CFileAdapter shows in both views, places the cursor and sets the action
 * bar. Deleting, pasting, zipping, unzipping and thumbnail generation run in AsyncTask subclasses
 * that block with a spinner or post a notification, and most call refresh() when they finish.
 * onCreate must run getPreferences() and getInterfaceObjects() before assignAdapter(), because the
 * adapter and listeners read the fields and views those two set.
 */
package com.zenvimex.filemanagerplus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zenvimex.filemanagerplus.comparators.CDateComparatorAsc;
import com.zenvimex.filemanagerplus.comparators.CDateComparatorDesc;
import com.zenvimex.filemanagerplus.comparators.CDirAlphaComparatorAsc;
import com.zenvimex.filemanagerplus.comparators.CDirAlphaComparatorDesc;
import com.zenvimex.filemanagerplus.comparators.CSizeComparatorAsc;
import com.zenvimex.filemanagerplus.comparators.CSizeComparatorDesc;
import com.zenvimex.filemanagerplus.comparators.CTypeComparatorAsc;
import com.zenvimex.filemanagerplus.comparators.CTypeComparatorDesc;
import com.zenvimex.filemanagerplus.helpers.CClipboardHelper;
import com.zenvimex.filemanagerplus.helpers.CDeleteHelper;
import com.zenvimex.filemanagerplus.helpers.CFileNameInputFilter;
import com.zenvimex.filemanagerplus.helpers.CUnzipHelper;
import com.zenvimex.filemanagerplus.helpers.CZipHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity that shows a list or grid of all files/folders of the current folder.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AMain extends Activity {
	
	// Global references
	/* 
	 * Reference to the Activity of this class, used by the static
	 * action bar methods
	 */
	private static Activity mActivity;
	/**
	 * Scale animation loaded at the end of getInterfaceObjects and played on action bar and select
	 * bar buttons as they appear. It is static because the static setActionBarButtons uses it.
	 */
	private static Animation animScale;
	
	// Global preferences
	private static boolean prefRootAccess = false;
	
	// Global constants
	private static String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	// Arrays
	private static CFileAdapter fileAdapter = null;
	/**
	 * Entries of the folder being shown. refresh() clears and refills this same list object
	 * instead of replacing it, so the adapter built in assignAdapter keeps pointing at current
	 * data. The action handlers read the selection flags from these entries.
	 */
	private static ArrayList<CFile> fileArrayList = new ArrayList<CFile> ();
	
	// Buttons
	private static ImageButton btnActionDelete;
	/**
	 * Action bar buttons are static so that the static showActionBar and setActionBarButtons can
	 * change their visibility without an instance.
	 */
	private static ImageButton btnActionRename;
	private static ImageButton btnActionCut;
	private static ImageButton btnActionCopy;
	private static ImageButton btnActionSend;
	private static ImageButton btnActionAddBookmark;
	private static ImageButton btnActionMore;
	
	/**
	 * Slide menu buttons are wired in getInterfaceObjects. mSlideMenu_OnOpen enables or disables
	 * them each time a menu opens.
	 */
	private static Button btnSlideNewFolder;
	private static Button btnSlideSetHome;
	private static Button btnSlidePreferences;
	private static Button btnSlideExit;
	
	// Checkboxes
	private static CheckBox cbSlideShowHidden;
	private static CheckBox cbSlideShowLarge;
	
	// Radiogroups
	private static RadioGroup radgrpViewMode;
	private static RadioGroup radgrpSortType;
	private static RadioGroup radgrpSortMode;
	
	// Class objects
	private static boolean actionbarIsShowing = false;
	
	// Other
	private NotificationManager mNotificationManager;
	/**
	 * Tree chooser used below Honeycomb. On newer SDKs treePopupWindow is built instead, so only
	 * one of these two fields is set.
	 */
	private AlertDialog.Builder treeAlertDialog;
	private AlertDialog.Builder moreAlertDialog;
	private ListPopupWindow treePopupWindow;
	private ListPopupWindow morePopupWindow;
	private SlidingMenu mSlideMenu;
	/**
	 * Home folder as stored in preferences. getPreferences copies it into homeFile, which menuHome
	 * may later replace for the running session.
	 */
	private CFile prefHomeFile;
	private CFile rootFile;
	/**
	 * currentFile is the folder refresh() lists. previousFile is the entry refresh() tries to put
	 * the cursor on, and null puts the cursor at position 0.
	 */
	private CFile currentFile;
	private CFile previousFile;
	private CFile homeFile;
	
	// Interface objects
	private ViewSwitcher vsFiles;
	private ViewSwitcher vsToolbar;
	private ListView lvBrowser;
	private GridView gvBrowser;
	private ImageButton btnHome;
	private ImageButton btnSearch;
	private ImageButton btnBookmarks;
	private ImageButton btnSelectConfirm;
	private ImageButton btnSelectAll;
	private ImageButton btnDeselectAll;
	private ImageButton btnPaste;
	private Button btnTree;
	private LinearLayout llToolbar;
	private LinearLayout llSelectBar;

	/**
	 * Chain from the root down to currentFile, rebuilt on each tap of the tree button and shown
	 * through treeAdapter.
	 */
	private ArrayList<File> listTree;
	private ArrayList<String> listMore;
	private CTreeAdapter treeAdapter;
	private CMoreAdapter moreAdapter;
	private TextView tvCountSelected;
	
	// Local variables
	private int previousTheme;
	private int currentTheme;
	private int prefDisplayMode;
	/**
	 * Sort direction and sort key are kept apart so each radio group can change one half.
	 * resolveSortingMode joins them into prefSortMode, and setQuickSettings splits prefSortMode
	 * back into them.
	 */
	private int prefSortingModus;
	private int prefSortingType;
	private boolean prefOverrideGridLayout = false;
	private int prefColumnsPortrait = CConstants.COLUMNS_PORTRAIT_DEFAULT;
	private int prefColumnsLandscape = CConstants.COLUMNS_LANDSCAPE_DEFAULT;
	private int prefStartupFolder = CConstants.STARTUP_LAST;
	
	/**
	 * Set just before starting an activity whose return already refreshes, or needs no refresh, so
	 * that the next onResume skips one refresh. onResume clears it again.
	 */
	private boolean noRefreshOnResume = false;
	
	/**
	 * History entry popped by the back key. refresh() reads its list and grid positions while
	 * onKeyBack is true.
	 */
	private CNavHistory navHist;
	/**
	 * Stack of visited folders whose last entry is the folder being shown. Back in history mode
	 * pops it, and an empty stack finishes the activity.
	 */
	private final ArrayList<CNavHistory> historyList = new ArrayList<CNavHistory> ();
	private boolean onKeyBack = false;
	/**
	 * While true, tapping an entry toggles its selection instead of opening it. A long press sets
	 * it, and actionDismissMultiselect clears it.
	 */
	private boolean mMultiSelect = false;
	
	private CClipboard clipboard;
	
	private Resources res;
	
	/**
	 * STATE_BROWSE or STATE_PICK_FILE, chosen in onCreate from the intent action. In pick state,
	 * opening a file returns it to the caller through pickFile instead of viewing it.
	 */
	private int appState;
	
	// Comparators
	private Comparator<File> byDirThenAlphaAsc;
	/**
	 * Built in onCreate. refresh() picks one of the eight according to prefSortMode.
	 */
	private Comparator<File> byDirThenSizeAsc;
	private Comparator<File> byDirThenTypeAsc;
	private Comparator<File> byDirThenDateAsc;
	private Comparator<File> byDirThenAlphaDesc;
	private Comparator<File> byDirThenSizeDesc;
	private Comparator<File> byDirThenTypeDesc;
	private Comparator<File> byDirThenDateDesc;
	
	// Preferences declarations
	private CFile.eIconSize prefIconSize;
	private boolean prefIconLarge = true;
	private boolean prefShowThumb = false;
	private boolean prefShowHiddenFiles = false;
	/**
	 * Back key behaviour read from preferences: history, folder up or exit, as handled in onKeyUp.
	 */
	private int prefExitOnBack = CConstants.BACK_HISTORY;
	private int prefSortMode = CConstants.SORT_NAME_ASC;
	/**
	 * Last folder shown, written by onDestroy and used by getStartupFolder when the startup
	 * preference is "last".
	 */
	private String prefPathCurrentFile;
	
	// Listeners
	private final View.OnLongClickListener btnPaste_OnLongClick = new View.OnLongClickListener() {
	    @Override
	    public boolean onLongClick(View v) {
			hidePasteButton();
	    	return true;
	    }
	};
	
	private final View.OnClickListener btnPaste_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// The helper pairs the clipboard with the folder being shown as destination.
	    	// checkOverwrite decides whether a confirmation dialog comes before the background
	    	// paste.
	    	CClipboardHelper cbh = new CClipboardHelper(clipboard, currentFile.getPath());
	    	if(cbh.checkOverwrite()) {
	    		AlertDialog.Builder builderOverwrite = new AlertDialog.Builder(AMain.this);
	    		builderOverwrite.setMessage(res.getString(R.string.s_confirmoverwite))
	    		       .setTitle(res.getString(R.string.s_overwite))
	    		       .setIcon(R.drawable.ic_action_warning)
	    		       .setCancelable(false)
	    		       .setPositiveButton(R.string.s_yes, new DialogInterface.OnClickListener() {
	    		           public void onClick(DialogInterface dialog, int id) {
	    		        	   // A new helper is built when Yes is pressed, so the destination is
	    		        	   // the folder that is current at that moment.
	    		        	   CClipboardHelper cbh = new CClipboardHelper(clipboard, currentFile.getPath());
	    				       new processClipboard().execute(cbh);
	    		           }
	    		       })
	    		       .setNegativeButton(R.string.s_no, new DialogInterface.OnClickListener() {
	    		           public void onClick(DialogInterface dialog, int id) {
	    		                dialog.cancel();
	    		           }
	    		       });
	    		AlertDialog alertOverwrite = builderOverwrite.create();
	    		alertOverwrite.show();
	    	}
	    	else {
		        new processClipboard().execute(cbh);
	    	}
	    }
	};
	
	private final View.OnClickListener btnHome_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// With no previous entry, refresh() puts the cursor at the top of the home listing.
	    	previousFile = null;
	    	// If the stored home folder has gone, the external storage root is used instead.
	    	if(homeFile.exists())
	    		currentFile = homeFile;
	    	else
	    		currentFile = new CFile(SDCARD);
	    	// The entry is given both views, and back navigation later reads list and grid
	    	// positions from it.
	    	CNavHistory hist = new CNavHistory(currentFile, lvBrowser, gvBrowser);
	    	historyList.add(hist);
	    	Log.v(CConstants.LOGTAG, "Refresh after home click");
			refresh();
	    }
	};
	
	private final View.OnClickListener btnSearch_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	onSearchRequested();
	    }
	};
	
	private final View.OnClickListener btnTree_OnClick = new View.OnClickListener() {
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
	    public void onClick(View v) {
	    	// Walks up from currentFile through getParentFile and inserts each folder at index 0,
	    	// so the list runs from the root down. For /sdcard/Music it becomes [/, /sdcard,
	    	// /sdcard/Music].
	    	listTree.clear();
	    	int position = 0;
			File curr = currentFile;
			while(curr != null) {
				listTree.add(0, curr);
				position++;
				curr = curr.getParentFile();
			}
			treeAdapter.notifyDataSetChanged();
			// ListPopupWindow exists from Honeycomb on. Older builds show the AlertDialog prepared
			// in getInterfaceObjects, which uses the same adapter.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Display display = getWindowManager().getDefaultDisplay();
		    	int width = display.getWidth();
		    	treePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		    	// The popup content is three quarters of the display width, so a 720 pixel wide
		    	// display gives 540.
		    	treePopupWindow.setContentWidth((int)Math.round(width*0.75));
				treePopupWindow.show();
			}
			else
				treeAlertDialog.show();
	    }
	};
	
	private final AdapterView.OnItemClickListener treePopupWindow_OnItemClick = new AdapterView.OnItemClickListener() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// When the folder being shown is the root, which has no parent, a tap only dismisses
			// the popup.
			if(currentFile.getParent() != null) { // Folder up
		        previousFile = currentFile;
		        // The tree item's string form is used as the path of the folder to open.
		        currentFile = new CFile(parent.getItemAtPosition(position).toString());
		    	CNavHistory hist = new CNavHistory(currentFile, lvBrowser, gvBrowser);
		    	historyList.add(hist);
				Log.v(CConstants.LOGTAG, "Refresh tree dropdown click");
		        refresh();
			}
	    	treePopupWindow.dismiss();
		}
	};

	private final DialogInterface.OnClickListener treeAlertDialog_OnClick = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
			if(currentFile.getParent() != null) { // Folder up
		        // The folder's parent becomes previousFile, so refresh() puts the cursor on it if
		        // it appears in the new listing.
		        previousFile = new CFile(currentFile.getParent());
		        currentFile = new CFile(listTree.get(which).toString());
		    	CNavHistory hist = new CNavHistory(currentFile, lvBrowser, gvBrowser);
		    	historyList.add(hist);
				Log.v(CConstants.LOGTAG, "Refresh after tree dialog click");
		        refresh();
			}
	    }
	};
	
	private final View.OnClickListener btnBookmarks_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// The chosen bookmark is handled in onActivityResult, so the resume that follows must
	    	// not refresh first.
	    	noRefreshOnResume = true;
			Intent intentBookmarks = new Intent(AMain.this, ABookmarks.class);
            startActivityForResult(intentBookmarks, CConstants.GET_BOOKMARK);
	    }
	};
	
	private final View.OnClickListener btnSelectConfirm_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	actionDismissMultiselect(true);
	    }
	};
	
	private final View.OnClickListener btnSelectAll_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	actionSelectAll(true);
	    	// The adapter is notified after the flags change so that the rows redraw their
	    	// selection state.
	    	fileAdapter.notifyDataSetChanged();
	    	showActionBar(AMain.this, true);
	    }
	};
	
	private final View.OnClickListener btnDeselectAll_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	actionSelectAll(false);
	    	fileAdapter.notifyDataSetChanged();
	    	showActionBar(AMain.this, false);
	    }
	};

	private final AdapterView.OnItemClickListener lvBrowser_OnClick = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	CFile selectedFile;
	    	// One listener serves both the list and the grid, so the entry is fetched through
	    	// whichever view sent the tap.
	    	if(parent instanceof ListView)
	    		selectedFile = (CFile) ((ListView) parent).getItemAtPosition(position);
	    	else
	    		selectedFile = (CFile) ((GridView) parent).getItemAtPosition(position);
	    	if(selectedFile != null) {
	    		// In multiselect mode a tap flips the entry's flag and updates the count label.
	    		// The action bar stays visible while at least one entry remains selected.
	    		if(mMultiSelect) {
			    	selectedFile.setSelected(!selectedFile.isSelected());
			    	fileAdapter.notifyDataSetChanged();
		    		String filesSelected = getString(R.string.s_x_files_selected, Integer.toString(fileAdapter.countSelected()));
					tvCountSelected.setText(filesSelected);
			    	if(fileAdapter.countSelected() > 0)
			    		showActionBar(AMain.this, true);
			    	else
			    		showActionBar(AMain.this, false);
	    		}
	    		else {
			    	if(selectedFile.isDirectory()) {
			    		// Without root access the folder must be readable. With root access any
			    		// folder may be entered.
			    		if((!prefRootAccess && selectedFile.canRead()) || prefRootAccess) {
			    			try {
						    	currentFile = new CFile(selectedFile.getAbsolutePath());
						    	previousFile = null;
						    	CNavHistory hist = new CNavHistory(currentFile, lvBrowser, gvBrowser);
						    	historyList.add(hist);
								Log.v(CConstants.LOGTAG, "Refresh after click on folder");
						        refresh();
			    			}
			    			catch(Exception e) {
				    			Toast.makeText(AMain.this, R.string.s_notreadable, Toast.LENGTH_SHORT).show();
			    			}
			    		}
			    		else
			    			Toast.makeText(AMain.this, R.string.s_notreadable, Toast.LENGTH_SHORT).show();
			    	}
					else // File
						openFileAs(selectedFile, CConstants.eOpenFileType.AUTO);
	    		}
	    	}
	    	else
	    		Toast.makeText(AMain.this, R.string.s_genericerror, Toast.LENGTH_SHORT).show();
	    }
	};
	
	private final AbsListView.OnScrollListener lvBrowser_OnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
	
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// During touch scrolling and flinging the adapter's scrolling flag is set. At idle it
			// is cleared and both views are invalidated so visible rows redraw with the flag off.
			if(fileAdapter != null) {
				switch(scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					fileAdapter.toggleScrolling(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					fileAdapter.toggleScrolling(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					fileAdapter.toggleScrolling(false);
					lvBrowser.invalidateViews();
					gvBrowser.invalidateViews();
					break;
				default:
					break;
				}
			}
		}
	};
	
	private final AdapterView.OnItemLongClickListener lvBrowser_OnLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
			// Long press toggles the pressed entry and is the way into multiselect mode.
			CFile selectedFile;
			if(av instanceof ListView)
				selectedFile = (CFile) ((ListView) av).getItemAtPosition(pos);
			else
				selectedFile = (CFile) ((GridView) av).getItemAtPosition(pos);
			if(selectedFile != null) {
		    	selectedFile.setSelected(!selectedFile.isSelected());
		    	fileAdapter.notifyDataSetChanged();
		    }
	    	String filesSelected = getString(R.string.s_x_files_selected, Integer.toString(fileAdapter.countSelected()));
			tvCountSelected.setText(filesSelected);
	    	// With something selected, the toolbar switches from the normal bar to the select bar
	    	// if it is not there already. The three select buttons animate, and later taps toggle
	    	// selection.
	    	if(fileAdapter.countSelected() > 0) {
				if(vsToolbar.getCurrentView() == llToolbar)
					vsToolbar.showNext();
				
	            btnSelectConfirm.startAnimation(animScale);
	            btnSelectAll.startAnimation(animScale);
	            btnDeselectAll.startAnimation(animScale);
	            showActionBar(AMain.this, true);
	            mMultiSelect = true;
			}
	    	else
	    		showActionBar(AMain.this, false);
	    	// Returning true consumes the long press so no item click follows it.
	    	return true;
		}
	};
	
	// On buttons longclick, show corresponding description or tooltip in a toast
	private final View.OnLongClickListener actionButton_OnLongClick = new View.OnLongClickListener() {
	    @Override
	    public boolean onLongClick(View v) {
			// The button's content description serves as its tooltip.
			Toast.makeText(AMain.this, v.getContentDescription(), Toast.LENGTH_SHORT).show();
			return true;
	    }
	};
	
	private final View.OnClickListener btnActionDelete_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// The count is captured before the dialog opens and is passed to CDeleteHelper, where
	    	// a value above zero makes the task delete the flagged entries.
	    	final int count = fileAdapter.countSelected();
	    	if(count > 0) {
	    		AlertDialog.Builder builder = new AlertDialog.Builder(AMain.this);
	    		builder.setMessage(res.getString(R.string.s_confirmdelete))
	    		       .setTitle(res.getString(R.string.s_delete))
	    		       .setIcon(R.drawable.ic_action_warning)
	    		       .setCancelable(false)
	    		       .setPositiveButton(R.string.s_yes, new DialogInterface.OnClickListener() {
	    		           public void onClick(DialogInterface dialog, int id) {
	    		    	        // Selection flags are kept because deleteSelectedFiles finds its
	    		    	        // targets by reading them from fileArrayList.
	    		    	        actionDismissMultiselect(false); // keep marked files
								CDeleteHelper dh = new CDeleteHelper(fileArrayList, null, count);
	    		    	    	new deleteSelectedFiles().execute(dh);
	    		    	    	// The clipboard is emptied because it may list entries that are
	    		    	    	// about to be deleted.
	    		    	    	hidePasteButton();
	    		           }
	    		       })
	    		       .setNegativeButton(R.string.s_no, new DialogInterface.OnClickListener() {
	    		           public void onClick(DialogInterface dialog, int id) {
	    		                dialog.cancel();
	    		           }
	    		       });
	    		AlertDialog alert = builder.create();
	    		alert.show();
	    	}
	    }
	};
	
	private final View.OnClickListener btnActionRename_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// getSingleSelectedFile returns a new CFile for the first flagged entry, or null when
	    	// nothing is flagged, in which case no dialog opens.
	    	final CFile selectedFile = getSingleSelectedFile(fileArrayList);
	    	if(selectedFile != null) {
	    		LayoutInflater inflater = getLayoutInflater();
	    		View layout = inflater.inflate(R.layout.inputdialog, (ViewGroup) findViewById(R.id.linearlayoutInputDialog));

	    		// Setup the input field
	    		final EditText input = (EditText) layout.findViewById(R.id.editInput);
	    		CFileNameInputFilter filter = new CFileNameInputFilter(); // Set input filter to limit characters
	    	    input.setFilters(new CFileNameInputFilter[] { filter });
	    		TextView tvRename = (TextView) layout.findViewById(R.id.tvRename);
	    		input.setText(selectedFile.getName());
	    		tvRename.setText(res.getString(R.string.s_rename) + " '" + selectedFile.getName() + "' " + res.getString(R.string.s_to) + ":");
	    		
	    		AlertDialog.Builder alert = new AlertDialog.Builder(AMain.this);
	    		alert.setTitle(res.getString(R.string.s_rename));
	    		alert.setView(layout);
	    		alert.setPositiveButton(R.string.s_ok, new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int whichButton) {
		    			actionDismissMultiselect(false); // keep marked files
	    		    	// The name is trimmed and the root flag is copied to the file before
	    		    	// renameFile runs. On success the clipboard is dropped and the folder
	    		    	// relisted; on failure a toast is shown.
	    		    	String value = input.getText().toString().trim();
	    		    	selectedFile.setUseRoot(prefRootAccess);
	    		    	if(selectedFile.renameFile(value)) {
		    		    	hidePasteButton();
	    		    		Log.v(CConstants.LOGTAG, "Refresh after rename");
	    		    		refresh();
	    		    	}
	    		    	else
	    		    		Toast.makeText(AMain.this, R.string.s_renameerror, Toast.LENGTH_LONG).show();
	    		    }
	    		});
	    		alert.setNegativeButton(R.string.s_cancel, new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int whichButton) {
	    		    }
	    		});
	    		alert.show();
	    	}
	    }
	};
	
	private final View.OnClickListener btnActionCut_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// The clipboard is cleared first, so a new cut replaces any earlier cut or copy.
	    	// Readable flagged entries, or any flagged entries with root access, are added as CUT.
	    	// One unreadable entry shows an error and leaves the paste button hidden, though the
	    	// readable ones stay on the clipboard.
	    	boolean unreadableFileEncountererd = false;
	    	clipboard.clear();
	    	if(fileAdapter.hasSelectedItems()) {
		    	for(int i = 0; i < fileArrayList.size(); i++) {
		    		if(fileArrayList.get(i).isSelected()) {
		    			if((fileArrayList.get(i).canRead() && !prefRootAccess) || prefRootAccess) {
				    		final CFile fl = fileArrayList.get(i);
				    		fl.setUseRoot(prefRootAccess);
				    		clipboard.add(new CClipboardEntry(fl, CClipboardEntry.action.CUT));
		    			}
		    			else
		    				unreadableFileEncountererd = true;
		    		}
		    	}
		    	if(unreadableFileEncountererd)
					Toast.makeText(AMain.this, res.getString(R.string.s_unablereaderror), Toast.LENGTH_LONG).show();
		    	else
		    		btnPaste.setVisibility(View.VISIBLE);
	    	}
	    	actionDismissMultiselect(true); // clear marked files
	    }
	};
	
	private final View.OnClickListener btnActionCopy_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// Same flow as cut, but entries are added as COPY, so processClipboard copies them
	    	// instead of moving them.
	    	boolean unreadableFileEncountererd = false;
	    	clipboard.clear();
	    	if(fileAdapter.hasSelectedItems()) {
		    	for(int i = 0; i < fileArrayList.size(); i++) {
		    		if(fileArrayList.get(i).isSelected()) {
		    			if((fileArrayList.get(i).canRead() && !prefRootAccess) || prefRootAccess) {
		    				final CFile fl = fileArrayList.get(i);
		    				fl.setUseRoot(prefRootAccess);
				    		clipboard.add(new CClipboardEntry(fl, CClipboardEntry.action.COPY));
		    			}
		    			else
		    				unreadableFileEncountererd = true;
		    		}
		    	}
		    	if(unreadableFileEncountererd)
					Toast.makeText(AMain.this, res.getString(R.string.s_unablereaderror), Toast.LENGTH_LONG).show();
		    	else
		    		btnPaste.setVisibility(View.VISIBLE);
	    	}
	    	actionDismissMultiselect(true); // clear marked files
	    }
	};
	
	private final View.OnClickListener btnActionSend_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// The whole list is passed, and sendFile keeps only entries that are flagged, readable
	    	// and not folders.
	    	sendFile(fileArrayList);
	    	actionDismissMultiselect(true); // clear marked files
	    }
	};
	
	private final View.OnClickListener btnActionAddBookmark_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// The bookmark id is the selected file's hashCode. The bookmark is saved only if
	    	// CBookmark reports it valid.
	    	CFile selectedFile = getSingleSelectedFile(fileArrayList);
	    	if(selectedFile != null) {
	    		final Context mContext = getApplicationContext();
	    		CBookmark newBookmark = new CBookmark(mContext, selectedFile.hashCode(), selectedFile.getAbsolutePath(), selectedFile.getName());
	    		if(newBookmark.isValid()) {
	    			newBookmark.saveBookmark();
	    			Toast.makeText(mContext, res.getString(R.string.s_bookmarksaved), Toast.LENGTH_SHORT).show();
	    		}
	    		else
	    			Toast.makeText(mContext, res.getString(R.string.s_unablesavebookmark), Toast.LENGTH_LONG).show();
	    	}
	    	actionDismissMultiselect(true); // clear marked files
	    }
	};
	
	private final View.OnClickListener btnActionMore_OnClick = new View.OnClickListener() {
	    @Override
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onClick(final View v) {
	    	// Items are inserted at index 0, so the menu shows them in reverse order of insertion.
	    	// A single zip that is not a folder gives [Open as, Create archive, Extract archive,
	    	// Properties].
	    	listMore = new ArrayList<String> ();
	    	listMore.clear();
	    	// With more than one entry selected, creating an archive is the only choice offered.
	    	if(fileAdapter.countSelected() > 1) {
		    	listMore.add(0, res.getString(R.string.context_createarchive));
	    	}
	    	else {
		    	final CFile selectedFile = getSingleSelectedFile(fileArrayList);
				final boolean isZip = selectedFile.isZip();
				final boolean isDir = selectedFile.isDirectory();
				if(isZip) {
					listMore.add(0, res.getString(R.string.context_properties));
			    	listMore.add(0, res.getString(R.string.context_extractarchive));
					listMore.add(0, res.getString(R.string.context_createarchive));
				}
				else {
					listMore.add(0, res.getString(R.string.context_properties));
			    	listMore.add(0, res.getString(R.string.context_createarchive));
				}
				if(!isDir)
					listMore.add(0, res.getString(R.string.context_openas));
	    	}
	    	// A new adapter is built over listMore on each click. Both item handlers read listMore
	    	// by position, so this list and the shown adapter must stay in step.
	    	moreAdapter = new CMoreAdapter(AMain.this, android.R.layout.simple_spinner_item, listMore);
	    	moreAdapter.notifyDataSetChanged();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Display display = getWindowManager().getDefaultDisplay();
		    	int width = display.getWidth();
				morePopupWindow = new ListPopupWindow(AMain.this);
				morePopupWindow.setAnchorView(v);
				morePopupWindow.setModal(true);
				morePopupWindow.setOnItemClickListener(morePopupWindow_OnItemClick);
				morePopupWindow.setAdapter(moreAdapter);
				morePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				// The menu content is half the display width, for example 360 on a 720 pixel
				// display.
				morePopupWindow.setContentWidth((int)Math.round(width*0.5));
				morePopupWindow.show();
			}
			else {
		    	// Below Honeycomb the same adapter is shown in a dialog whose clicks go to
		    	// moreAlertDialog_OnClick.
		    	moreAlertDialog = new AlertDialog.Builder(AMain.this);
		    	moreAlertDialog.setAdapter(moreAdapter, moreAlertDialog_OnClick);
		    	moreAlertDialog.create();
				moreAlertDialog.show();
			}
	    }
	};
	
	private final View.OnClickListener btnSlideNewFolder_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	    	// The menu is closed first so the new folder dialog is not drawn behind it.
	    	mSlideMenu.toggle();
	    	menuNewDir();
	    }
	};
	
	private final View.OnClickListener btnSlideSetHome_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	    	mSlideMenu.toggle();
	    	menuHome();
	    }
	};
	
	private final View.OnClickListener btnSlidePreferences_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	    	// The menu stays open here. onActivityResult closes it with toggle(false) when
	    	// preferences return.
	    	menuPreferences();
	    }
	};
	
	private final View.OnClickListener btnSlideExit_OnClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	    	menuExit();
	    }
	};
	
	// When toggling the checkbox, toggle between hidden and non-hidden files
	private final CompoundButton.OnCheckedChangeListener cbSlideShowHidden_OnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The choice is kept in memory for refresh() and committed to shared preferences so a
			// later getPreferences reads the same value.
			prefShowHiddenFiles = isChecked;
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AMain.this);
    		SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(res.getString(R.string.p_key_showhidden), prefShowHiddenFiles);
			editor.commit();
	    	Log.v(CConstants.LOGTAG, "Refresh after enable or disable hidden files");
			refresh();
		}
	};
	
	// When toggling the checkbox, toggle between small and large icons
	private final CompoundButton.OnCheckedChangeListener cbSlideShowLarge_OnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The boolean is mapped to the icon size enum that refresh() and assignAdapter hand to
			// the adapter.
			prefIconLarge = isChecked;
			if(!prefIconLarge) {
	    		prefIconSize = CFile.eIconSize.SMALL;
			}
    		else {
    			prefIconSize = CFile.eIconSize.LARGE;
			}
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AMain.this);
    		SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(res.getString(R.string.p_key_iconsize), prefIconLarge);
			editor.commit();
	    	Log.v(CConstants.LOGTAG, "Refresh after enable or disable large icons");
			// After the relist, the adapter is rebuilt with the new icon size and set on both
			// views.
			refresh();
			assignAdapter();
		}
	};
	
	// Eventlistener for sorting type, name/type/size/date
	private final RadioGroup.OnCheckedChangeListener radgrpSortType_OnCheckedChange = new RadioGroup.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
	        // An unknown id falls back to sorting by name.
	        switch(checkedId) {
	        case R.id.radSortTypeName:
	        	prefSortingType = CConstants.SORTTYPE_NAME;
	        	break;
	        case R.id.radSortTypeType:
	        	prefSortingType = CConstants.SORTTYPE_TYPE;
	        	break;
	        case R.id.radSortTypeSize:
	        	prefSortingType = CConstants.SORTTYPE_SIZE;
	        	break;
	        case R.id.radSortTypeDate:
	        	prefSortingType = CConstants.SORTTYPE_DATE;
	        	break;
	        default:
	        	prefSortingType = CConstants.SORTTYPE_NAME;
	        	break;
	        }
	        // The key is joined with the current direction and stored as a string, the form
	        // getPreferences parses back. For example, size with descending gives SORT_SIZE_DESC.
	        prefSortMode = resolveSortingMode(prefSortingModus, prefSortingType);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AMain.this);
    		SharedPreferences.Editor editor = settings.edit();
			editor.putString(res.getString(R.string.p_key_sortmode), Integer.toString(prefSortMode));
			editor.commit();
	    	Log.v(CConstants.LOGTAG, "Refresh after sort type changed");
			refresh();
	    }
	};
	

	// Event listener for sorting mode, ascending/descending
	private final RadioGroup.OnCheckedChangeListener radgrpSortMode_OnCheckedChange = new RadioGroup.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
	    	// An unknown id falls back to ascending. The stored mode is then rebuilt from this
	    	// direction and the current key.
	    	switch(checkedId) {
		    case R.id.radSortModeAsc:
		    	prefSortingModus = CConstants.SORTMODE_ASC;
		    	break;
		    case R.id.radSortModeDesc:
		    	prefSortingModus = CConstants.SORTMODE_DESC;
		    	break;
		    default:
		    	prefSortingModus = CConstants.SORTMODE_ASC;
		    	break;
		    }
		    prefSortMode = resolveSortingMode(prefSortingModus, prefSortingType);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AMain.this);
    		SharedPreferences.Editor editor = settings.edit();
			editor.putString(res.getString(R.string.p_key_sortmode), Integer.toString(prefSortMode));
			editor.commit();
	    	Log.v(CConstants.LOGTAG, "Refresh after sort mode changed");
			refresh();
	    }
	};
	
	// Event listener for view mode, list/grid
	private final RadioGroup.OnCheckedChangeListener radgrpViewMode_OnCheckedChange = new RadioGroup.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
	        // An unknown id falls back to list mode.
	        switch(checkedId) {
	        case R.id.radViewModeList:
	        	prefDisplayMode = CConstants.VIEWMODE_LIST;
	        	break;
	        case R.id.radViewModeGrid:
	        	prefDisplayMode = CConstants.VIEWMODE_GRID;
	        	break;
	        default:
	        	prefDisplayMode = CConstants.VIEWMODE_LIST;
	        	break;
	        }
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AMain.this);
    		SharedPreferences.Editor editor = settings.edit();
			editor.putString(res.getString(R.string.p_key_displaymode), Integer.toString(prefDisplayMode));
			editor.commit();
			// The switcher holds the list and the grid, and it is flipped only when the shown view
			// does not match the mode. No refresh follows because both views already share the
			// adapter.
			if((prefDisplayMode == CConstants.VIEWMODE_LIST && vsFiles.getCurrentView() == gvBrowser) ||
				(prefDisplayMode == CConstants.VIEWMODE_GRID && vsFiles.getCurrentView() == lvBrowser)) {
				vsFiles.showNext();
			}
	    }
	};
	
	private final AdapterView.OnItemClickListener morePopupWindow_OnItemClick = new AdapterView.OnItemClickListener() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The choice is matched by its label, because the menu's order depends on what is
			// selected.
			CFile selectedFile = getSingleSelectedFile(fileArrayList);
			String item = listMore.get(position);
			
			// Show file properties dialog
			if(item.equalsIgnoreCase(res.getString(R.string.context_properties)))
				actionProperties(selectedFile);

			// Extract zipfile
			if(item.equalsIgnoreCase(res.getString(R.string.context_extractarchive)))
				actionExtractArchive(selectedFile);
			
			// Create zip file
			if(item.equalsIgnoreCase(res.getString(R.string.context_createarchive)))
				actionCreateArchive(selectedFile);
			
			// Open as file
			if(item.equalsIgnoreCase(res.getString(R.string.context_openas)))
				actionOpenAs(selectedFile);
			
	    	// The popup is dismissed after the action has started, which may have opened its own
	    	// dialog.
	    	morePopupWindow.dismiss();
		}
	};
	
	private final DialogInterface.OnClickListener moreAlertDialog_OnClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Same dispatch as the popup handler, for the pre-Honeycomb dialog, which closes
			// itself after a click.
			CFile selectedFile = getSingleSelectedFile(fileArrayList);
			String item = listMore.get(which);
			
			// Show file properties dialog
			if(item.equalsIgnoreCase(res.getString(R.string.context_properties)))
				actionProperties(selectedFile);

			// Extract zipfile
			if(item.equalsIgnoreCase(res.getString(R.string.context_extractarchive)))
				actionExtractArchive(selectedFile);
			
			// Create zip file
			if(item.equalsIgnoreCase(res.getString(R.string.context_createarchive)))
				actionCreateArchive(selectedFile);
			
			// Open as file
			if(item.equalsIgnoreCase(res.getString(R.string.context_openas)))
				actionOpenAs(selectedFile);
			
		}
	};
    
    // Event listener for menu events, will be called when the slide menu gets displayed
    private final SlidingMenu.OnOpenListener mSlideMenu_OnOpen = new SlidingMenu.OnOpenListener() {
    	@Override
    	public void onOpen() {
    		// Without root access, new folder is enabled only when the shown folder is writable.
    		// In pick mode, new folder, set home and preferences are disabled whatever the access.
    		if(!prefRootAccess) {
				if(currentFile.canWrite())
					btnSlideNewFolder.setEnabled(true);
				else
					btnSlideNewFolder.setEnabled(false);
    		}
    		else {
    			btnSlideNewFolder.setEnabled(true);
    			btnSlideNewFolder.setVisibility(View.VISIBLE);
    		}
	    	if(appState == CConstants.STATE_PICK_FILE) {
				btnSlideNewFolder.setEnabled(false);
				btnSlideSetHome.setEnabled(false);
		    	btnSlidePreferences.setEnabled(false);
	    	}
    	}
    };
	
	// Gets a single selected file from the array of files, if no file(s) are selected, return null
    private static CFile getSingleSelectedFile(final ArrayList<CFile> arr) {
    	// Scans in list order and stops at the first flagged entry. It returns a new CFile built
    	// from that entry's path, or null for an empty list or when nothing is flagged.
    	CFile selectedFile = null;
    	boolean found = false;
    	int index = 0;
    	while(!found && index < arr.size()) {
    		CFile file = arr.get(index);
		    if(file.isSelected()) {
		    	found = true;
	    		selectedFile = new CFile(file.getAbsolutePath());
		    }
		    index++;
    	}
		return selectedFile;
    }
    
    // Set action bar buttonstates and show them
    private static void setActionBarButtons(Context cntxt) {
		// Several selected hides rename and bookmark. One folder selected hides send. One file
		// selected hides bookmark. The scale animation plays only when the bar is not already
		// showing, so changing the selection while the bar is up does not replay it.
		if(fileAdapter.countSelected() > 1) {
			btnActionDelete.setVisibility(View.VISIBLE);
			btnActionRename.setVisibility(View.GONE);
			btnActionCut.setVisibility(View.VISIBLE);
			btnActionCopy.setVisibility(View.VISIBLE);
			btnActionSend.setVisibility(View.VISIBLE);
			btnActionAddBookmark.setVisibility(View.GONE);
			btnActionMore.setVisibility(View.VISIBLE);
			if(!actionbarIsShowing) {
	            btnActionDelete.startAnimation(animScale);
	            btnActionCut.startAnimation(animScale);
	            btnActionCopy.startAnimation(animScale);
	            btnActionSend.startAnimation(animScale);
				btnActionMore.startAnimation(animScale);
			}
		}
		else if(fileAdapter.countSelected() == 1) {
			final CFile selectedFile = getSingleSelectedFile(fileArrayList);
			if(selectedFile.isDirectory()) {
				btnActionDelete.setVisibility(View.VISIBLE);
				btnActionRename.setVisibility(View.VISIBLE);
				btnActionCut.setVisibility(View.VISIBLE);
				btnActionCopy.setVisibility(View.VISIBLE);
				btnActionSend.setVisibility(View.GONE);
				btnActionAddBookmark.setVisibility(View.VISIBLE);
				btnActionMore.setVisibility(View.VISIBLE);
				if(!actionbarIsShowing) {
		            btnActionDelete.startAnimation(animScale);
		            btnActionRename.startAnimation(animScale);
		            btnActionCut.startAnimation(animScale);
		            btnActionCopy.startAnimation(animScale);
		            btnActionAddBookmark.startAnimation(animScale);
					btnActionMore.startAnimation(animScale);
				}
			}
			else {
				btnActionDelete.setVisibility(View.VISIBLE);
				btnActionRename.setVisibility(View.VISIBLE);
				btnActionCut.setVisibility(View.VISIBLE);
				btnActionCopy.setVisibility(View.VISIBLE);
				btnActionSend.setVisibility(View.VISIBLE);
				btnActionAddBookmark.setVisibility(View.GONE);
				btnActionMore.setVisibility(View.VISIBLE);
				if(!actionbarIsShowing) {
		            btnActionDelete.startAnimation(animScale);
		            btnActionRename.startAnimation(animScale);
		            btnActionCut.startAnimation(animScale);
		            btnActionCopy.startAnimation(animScale);
		            btnActionSend.startAnimation(animScale);
		            btnActionMore.startAnimation(animScale);
				}
			}
		}
    }
    
    /**
     * Static and public, so it is reached without an instance and finds the bar through mActivity.
     * The buttons are set before actionbarIsShowing becomes true, which lets the first show
     * animate.
     */
    public static void showActionBar(Context cntxt, boolean show) {
        LinearLayout actionBar = (LinearLayout)mActivity.findViewById(R.id.linearlayoutActions);
        if(show) {
        	setActionBarButtons(cntxt);
        	actionbarIsShowing = true;
        	actionBar.setVisibility(View.VISIBLE);
        }
        else {
        	actionBar.setVisibility(View.GONE);
        	actionbarIsShowing = false;
        }
    }
    
    /**
     * Create archive
     * @param selectedFile
     */
	private void actionCreateArchive(final CFile selectedFile) {
		// Offers to zip the flagged entries, or selectedFile when none are flagged, into a name
		// and compression level entered in a dialog.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.zipdialog, (ViewGroup) findViewById(R.id.linearlayoutInputDialog));
		final EditText input = (EditText) layout.findViewById(R.id.editFilename);
		final RadioButton rbBest = (RadioButton) layout.findViewById(R.id.radiobtnBest);
		final RadioButton rbNormal = (RadioButton) layout.findViewById(R.id.radiobtnNormal);
		final RadioButton rbFastest = (RadioButton) layout.findViewById(R.id.radiobtnFastest);

		// The suggested name is the shown folder plus the selected name without extension plus
		// .zip, so /sdcard/Docs/report.pdf suggests /sdcard/Docs/report.zip.
		input.setText(currentFile.getAbsolutePath() + "/" + selectedFile.getNameNoExt() + ".zip");
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(res.getString(R.string.s_createzipfile));
		alert.setView(layout);
		alert.setPositiveButton(R.string.s_ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
				actionDismissMultiselect(false); // keep marked files
		    	String value = input.getText().toString();
		    	// Medium is the default. The checks run in order, so the last checked button read
		    	// decides the level.
		    	int intCompressionLevel = CZipUtils.COMPRESSION_MEDIUM;
		    	if(rbBest.isChecked()) intCompressionLevel = CZipUtils.COMPRESSION_HIGH;
	    		if(rbNormal.isChecked()) intCompressionLevel = CZipUtils.COMPRESSION_MEDIUM;
	    		if(rbFastest.isChecked()) intCompressionLevel = CZipUtils.COMPRESSION_LOW;
		    	if(!value.equalsIgnoreCase("")) {
		    		// A bare name is placed in the shown folder, so "backup.zip" typed in
		    		// /sdcard/Docs becomes /sdcard/Docs/backup.zip.
		    		if(!value.contains("/"))
		    			value = currentFile.getAbsolutePath() + "/" + value;
		    		File targetFile = new File(value);
		    		File targetLocation = null;
		    		// When the target is "/", which has no parent, the root itself is checked for
		    		// write access.
		    		if(targetFile.getAbsolutePath().equalsIgnoreCase(rootFile.getAbsolutePath()))
		    			targetLocation = targetFile;
		    		else
		    			targetLocation = new File(targetFile.getParent());
		    		if(targetLocation.canWrite()) {
			        	ArrayList<CFile> arrFiles = new ArrayList<CFile> ();
			        	// Flags are still set because the dialog kept them. With none flagged, the
			        	// file the archive was requested for is zipped alone.
			        	if(fileAdapter.hasSelectedItems()) {
					    	for(int i = 0; i < fileArrayList.size(); i++) {
					    		if(fileArrayList.get(i).isSelected())
					    			arrFiles.add(fileArrayList.get(i));
					    	}
			        	}
			        	else
			        		arrFiles.add(selectedFile);
			        	
						CZipHelper czh = new CZipHelper(arrFiles, currentFile, value, intCompressionLevel);
						new zipFiles().execute(czh);
		    		}
		    		else
		    			Toast.makeText(AMain.this, res.getString(R.string.s_locationnotwritable), Toast.LENGTH_LONG).show();
		    	}
		    	else
		    		Toast.makeText(AMain.this, res.getString(R.string.s_compressionfilenameerror), Toast.LENGTH_LONG).show();
		    }
		});
		alert.setNegativeButton(R.string.s_cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
		});
		alert.show();
	}
    
	/**
	 * Extract archive
	 * @param selectedFile
	 */
	private void actionExtractArchive(final CFile selectedFile) {
		// Extraction is offered only for zip files that are not folders.
		if(selectedFile.isZip() && !selectedFile.isDirectory()) {
    		LayoutInflater inflater_extract = getLayoutInflater();
    		View layout_extract = inflater_extract.inflate(R.layout.extractdialog, (ViewGroup) findViewById(R.id.linearlayoutInputDialog));
    		final EditText input_extract = (EditText) layout_extract.findViewById(R.id.editInput);
    		TextView tvExtract = (TextView) layout_extract.findViewById(R.id.tvRename);
    		final CheckBox cbOverwriteFiles = (CheckBox) layout_extract.findViewById(R.id.cbOverwriteFiles);
    		// The suggested target is the shown folder with a closing slash.
    		input_extract.setText(currentFile.getAbsolutePath()+"/");
    		tvExtract.setText(R.string.s_extractfolder);

    		AlertDialog.Builder alert_extract = new AlertDialog.Builder(AMain.this);
    		alert_extract.setTitle(res.getString(R.string.s_extractzipfile));
    		alert_extract.setView(layout_extract);
    		alert_extract.setPositiveButton(R.string.s_ok, new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int whichButton) {
    				actionDismissMultiselect(false); // keep marked files
    		    	String value = input_extract.getText().toString();
    		    	boolean overwrite = cbOverwriteFiles.isChecked();
    		    	if(!value.equalsIgnoreCase("")) {
    		    		File targetFile = new File(value);
    		    		// The target is created if missing and then checked again, so a failed
    		    		// mkdirs shows the location error.
    		    		if(!targetFile.exists())
				    		targetFile.mkdirs(); // Create the output location if it not exists already
    		    		if(targetFile.exists() && targetFile.canWrite()) {
    		    			// For example, /sdcard/out becomes /sdcard/out/ before it is handed to
    		    			// CUnzipHelper.
    		    			if(!value.endsWith("/") && !value.equalsIgnoreCase("/"))
    		    				value += "/"; // Add closing slash
					    	CUnzipHelper cuh = new CUnzipHelper(selectedFile, value, overwrite);
    		    			new unzipFiles().execute(cuh);
    		    		}
    		    		else
    		    			Toast.makeText(AMain.this, res.getString(R.string.s_extractlocationerror), Toast.LENGTH_LONG).show();
    		    	}
    		    	else
    		    		Toast.makeText(AMain.this, res.getString(R.string.s_extractnameerror), Toast.LENGTH_LONG).show();
    		    }
    		});
    		alert_extract.setNegativeButton(R.string.s_cancel, new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int whichButton) {
    		    }
    		});
    		alert_extract.show();
		}
	}
	
	private void actionProperties(CFile selectedFile) {
		if(selectedFile != null) {
			// Selection is cleared before leaving. Resume skips its refresh because the properties
			// result refreshes in onActivityResult.
			actionDismissMultiselect(true); // clear marked files
	    	noRefreshOnResume = true;
			Intent intentProperties = new Intent(AMain.this, AProperties.class);
			intentProperties.putExtra(CConstants.CURRENT_FILE, selectedFile.getAbsolutePath());
			intentProperties.putExtra(CConstants.USE_ROOT, prefRootAccess);
			startActivityForResult(intentProperties, CConstants.GET_PROPERTIES);
		}
	}
	
	private void actionOpenAs(final CFile selectedFile) {			
		// The choice is matched by label and mapped to a forced type for openFileAs.
		final CharSequence[] items = { 
    		res.getString(R.string.context_text),
    		res.getString(R.string.context_image),
    		res.getString(R.string.context_audio),
    		res.getString(R.string.context_video)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.context_openas);
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	if(items[item].toString().equalsIgnoreCase(res.getString(R.string.context_text)))
	        		openFileAs(selectedFile, CConstants.eOpenFileType.TEXT);
	        	if(items[item].toString().equalsIgnoreCase(res.getString(R.string.context_image)))
	        		openFileAs(selectedFile, CConstants.eOpenFileType.IMAGE);
	        	if(items[item].toString().equalsIgnoreCase(res.getString(R.string.context_audio)))
	        		openFileAs(selectedFile, CConstants.eOpenFileType.AUDIO);
	        	if(items[item].toString().equalsIgnoreCase(res.getString(R.string.context_video)))
	        		openFileAs(selectedFile, CConstants.eOpenFileType.VIDEO);
				actionDismissMultiselect(true); // clear marked files
	        }
	    });
	    AlertDialog dialog = builder.create();
		dialog.show();		
	}
	
	// Marks all files as selected or deselected, depending the boolean given
	private void actionSelectAll(boolean all) {
    	// Sets the flag on every entry and updates the count label. Callers notify the adapter
    	// themselves.
    	for(int i = 0; i < fileArrayList.size(); i++) {
    		fileArrayList.get(i).setSelected(all);
    	}
		String filesSelected = getString(R.string.s_x_files_selected, Integer.toString(fileAdapter.countSelected()));
		tvCountSelected.setText(filesSelected);
	}
	
	// Deselect or confirm multiselect files
	private void actionDismissMultiselect(boolean deselect) {
		// Switches the toolbar back from the select bar if it is showing, leaves multiselect mode
		// and hides the action bar. With deselect false the flags stay for the action that
		// follows.
		if(vsToolbar.getCurrentView() == llSelectBar)
			vsToolbar.showNext();
		if(deselect) {
			actionSelectAll(false);
	    	fileAdapter.notifyDataSetChanged();
		}
    	mMultiSelect = false;
    	showActionBar(AMain.this, false);
	}
	
	// Adapter
	private void assignAdapter() {
		// One adapter over fileArrayList serves both the list and the grid. It is rebuilt when
		// icon size or preferences change, because those are passed in at construction.
		fileAdapter = new CFileAdapter(AMain.this, R.layout.row, fileArrayList, prefShowThumb, prefIconSize, CConstants.ACT_MAIN, prefRootAccess);
		lvBrowser.setAdapter(fileAdapter);
		gvBrowser.setAdapter(fileAdapter);
	}
    
    // If this is the first run of the application, show help intent
    private void firstRun() {
		// The flag defaults to true, so the first run shows the help activity and then stores
		// false.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isFirstRun = settings.getBoolean(res.getString(R.string.p_key_firstrun), true);
		if(isFirstRun) {
			Intent intentFirstRun = new Intent(AMain.this, AFirstRun.class);
			startActivity(intentFirstRun);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(res.getString(R.string.p_key_firstrun), false);
			editor.commit();
		}
    }
    
    // Initialize and set interface objects
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void getInterfaceObjects() {
    	// The tree list must exist before treeAdapter is built around it, because btnTree_OnClick
    	// fills it in place.
    	listTree = new ArrayList<File> ();
    	listTree.clear();
    	btnTree = (Button) findViewById(R.id.btnTree);
    	btnTree.setOnClickListener(btnTree_OnClick);
		treeAdapter = new CTreeAdapter(this, android.R.layout.simple_spinner_item, listTree);
		// Only one of the popup window and the dialog builder is created, according to the SDK
		// level.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			treePopupWindow = new ListPopupWindow(this);
			treePopupWindow.setAnchorView(btnTree);
			treePopupWindow.setModal(true);
			treePopupWindow.setOnItemClickListener(treePopupWindow_OnItemClick);
			treePopupWindow.setAdapter(treeAdapter);
		}
		else {
			treeAlertDialog = new AlertDialog.Builder(this);
			treeAlertDialog.setAdapter(treeAdapter, treeAlertDialog_OnClick);
			treeAlertDialog.create();
		}
    	
		// Menus on both sides, with full screen swipe, attached to the window. setInterfaceBounds
		// below sets its offset, so it must be created first.
		mSlideMenu = new SlidingMenu(this);
    	mSlideMenu.setMode(SlidingMenu.LEFT_RIGHT);
    	mSlideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    	mSlideMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
    	mSlideMenu.setShadowWidthRes(R.dimen.shadow_width);
    	mSlideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_portrait);
    	mSlideMenu.setFadeDegree(1.0f);
    	mSlideMenu.setOnOpenListener(mSlideMenu_OnOpen);
    	mSlideMenu.setMenu(R.layout.slidemenu_left);
    	mSlideMenu.setShadowDrawable(R.drawable.shadow_left);
    	mSlideMenu.setSecondaryMenu(R.layout.slidemenu_right);
    	mSlideMenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
		
		vsFiles = (ViewSwitcher) findViewById(R.id.viewswitchFiles);
		vsToolbar = (ViewSwitcher) findViewById(R.id.vsToolbar);
		lvBrowser = (ListView) findViewById(R.id.lvBrowser);
		gvBrowser = (GridView) findViewById(R.id.gvBrowser);
		// Sets grid columns and menu offset for the current orientation. It is called again on
		// configuration changes and after preferences return.
		setInterfaceBounds(gvBrowser);
		btnPaste = (ImageButton) findViewById(R.id.btnPaste);
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnBookmarks = (ImageButton) findViewById(R.id.btnBookmarks);
		btnSelectConfirm = (ImageButton) findViewById(R.id.btnSelectConfirm);
		btnSelectAll = (ImageButton) findViewById(R.id.btnSelectAll);
		btnDeselectAll = (ImageButton) findViewById(R.id.btnSelectNone);
		llToolbar = (LinearLayout) findViewById(R.id.linearlayoutToolbar);
		llSelectBar = (LinearLayout) findViewById(R.id.linearlayoutMaintoolbarSelectbar_ref);
		tvCountSelected = (TextView)findViewById(R.id.tvSpacer);
		
	    // The same click and long-press listeners are shared by both views, and each casts by the
	    // type of the sending view.
	    lvBrowser.setOnItemClickListener(lvBrowser_OnClick);
	    gvBrowser.setOnItemClickListener(lvBrowser_OnClick);
	    lvBrowser.setOnItemLongClickListener(lvBrowser_OnLongClickListener);
	    gvBrowser.setOnItemLongClickListener(lvBrowser_OnLongClickListener);
	    btnPaste.setOnClickListener(btnPaste_OnClick);
	    btnPaste.setOnLongClickListener(btnPaste_OnLongClick);
	    btnHome.setOnClickListener(btnHome_OnClick);
	    btnSearch.setOnClickListener(btnSearch_OnClick);
	    btnBookmarks.setOnClickListener(btnBookmarks_OnClick);
	    btnSelectConfirm.setOnClickListener(btnSelectConfirm_OnClick);
	    btnSelectAll.setOnClickListener(btnSelectAll_OnClick);
	    btnDeselectAll.setOnClickListener(btnDeselectAll_OnClick);
	    // The scroll listener is attached only from Honeycomb on.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	lvBrowser.setOnScrollListener(lvBrowser_OnScrollListener);
	    	gvBrowser.setOnScrollListener(lvBrowser_OnScrollListener);
	    }
	    btnHome.setOnLongClickListener(actionButton_OnLongClick);
	    btnSearch.setOnLongClickListener(actionButton_OnLongClick);
	    btnBookmarks.setOnLongClickListener(actionButton_OnLongClick);
	    btnSelectAll.setOnLongClickListener(actionButton_OnLongClick);
	    btnDeselectAll.setOnLongClickListener(actionButton_OnLongClick);
	    
		btnActionDelete = (ImageButton) findViewById(R.id.btnActionDelete);
		btnActionRename = (ImageButton) findViewById(R.id.btnActionRename);
		btnActionCut = (ImageButton) findViewById(R.id.btnActionCut);
		btnActionCopy = (ImageButton) findViewById(R.id.btnActionCopy);
		btnActionSend = (ImageButton) findViewById(R.id.btnActionSend);
		btnActionAddBookmark = (ImageButton) findViewById(R.id.btnActionAddBookmark);
		btnActionMore = (ImageButton) findViewById(R.id.btnActionMore);
		btnActionDelete.setOnClickListener(btnActionDelete_OnClick);
		btnActionRename.setOnClickListener(btnActionRename_OnClick);
		btnActionCut.setOnClickListener(btnActionCut_OnClick);
		btnActionCopy.setOnClickListener(btnActionCopy_OnClick);
		btnActionSend.setOnClickListener(btnActionSend_OnClick);
		btnActionAddBookmark.setOnClickListener(btnActionAddBookmark_OnClick);
		btnActionMore.setOnClickListener(btnActionMore_OnClick);
		btnActionDelete.setOnLongClickListener(actionButton_OnLongClick);
		btnActionRename.setOnLongClickListener(actionButton_OnLongClick);
		btnActionCut.setOnLongClickListener(actionButton_OnLongClick);
		btnActionCopy.setOnLongClickListener(actionButton_OnLongClick);
		btnActionSend.setOnLongClickListener(actionButton_OnLongClick);
		btnActionAddBookmark.setOnLongClickListener(actionButton_OnLongClick);
		
		btnSlideNewFolder = (Button) findViewById(R.id.btnSlideNewFolder);
		btnSlideSetHome = (Button) findViewById(R.id.btnSlideSetHome);
		btnSlidePreferences = (Button) findViewById(R.id.btnSlidePreferences);
		btnSlideExit = (Button) findViewById(R.id.btnSlideExit);
		cbSlideShowHidden = (CheckBox) findViewById(R.id.cbSlideShowHidden);
		cbSlideShowLarge = (CheckBox) findViewById(R.id.cbSlideShowLarge);
		radgrpViewMode = (RadioGroup) findViewById(R.id.radgrpViewMode);
		radgrpSortType = (RadioGroup) findViewById(R.id.radgrpSortType);
		radgrpSortMode = (RadioGroup) findViewById(R.id.radgrpSortMode);
		btnSlideNewFolder.setOnClickListener(btnSlideNewFolder_OnClick);
		btnSlideSetHome.setOnClickListener(btnSlideSetHome_OnClick);
		btnSlidePreferences.setOnClickListener(btnSlidePreferences_OnClick);
		btnSlideExit.setOnClickListener(btnSlideExit_OnClick);
		cbSlideShowHidden.setOnCheckedChangeListener(cbSlideShowHidden_OnCheckedChange);
		cbSlideShowLarge.setOnCheckedChangeListener(cbSlideShowLarge_OnCheckedChange);
		radgrpViewMode.setOnCheckedChangeListener(radgrpViewMode_OnCheckedChange);
		radgrpSortType.setOnCheckedChangeListener(radgrpSortType_OnCheckedChange);
		radgrpSortMode.setOnCheckedChangeListener(radgrpSortMode_OnCheckedChange);
		
		lvBrowser.setVerticalFadingEdgeEnabled(false);
		gvBrowser.setVerticalFadingEdgeEnabled(false);
		
        animScale = AnimationUtils.loadAnimation(this, R.anim.scale);
    }
    
	// Get all stored preferences and put them in local variables
	private void getPreferences() {
		// Several values are stored as strings and parsed with Integer.parseInt, so a non-numeric
		// stored value would throw here.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		prefIconLarge = settings.getBoolean(res.getString(R.string.p_key_iconsize), true);
		prefShowThumb = settings.getBoolean(res.getString(R.string.p_key_showthumbnails), false);
		prefDisplayMode = Integer.parseInt(settings.getString(res.getString(R.string.p_key_displaymode), Integer.toString(CConstants.VIEWMODE_LIST)));
		prefExitOnBack = Integer.parseInt(settings.getString(res.getString(R.string.p_key_exitonback), Integer.toString(CConstants.BACK_HISTORY)));
		// The home folder defaults to the external storage path.
		prefHomeFile = new CFile(settings.getString(res.getString(R.string.p_key_homefile), SDCARD));
		prefPathCurrentFile = settings.getString(res.getString(R.string.p_key_currentfile), SDCARD);
		prefShowHiddenFiles = settings.getBoolean(res.getString(R.string.p_key_showhidden), false);
		prefSortMode = Integer.parseInt(settings.getString(res.getString(R.string.p_key_sortmode), Integer.toString(CConstants.SORT_NAME_ASC)));
		prefOverrideGridLayout = settings.getBoolean(res.getString(R.string.p_key_gridlayout), false);
		prefColumnsPortrait = Integer.parseInt(settings.getString(res.getString(R.string.p_key_columnsportrait), "2"));
		prefColumnsLandscape = Integer.parseInt(settings.getString(res.getString(R.string.p_key_columnslandscape), "3"));
		prefStartupFolder = Integer.parseInt(settings.getString(res.getString(R.string.p_key_startupfolder), Integer.toString(CConstants.STARTUP_LAST)));
		currentTheme = Integer.parseInt(settings.getString(res.getString(R.string.p_key_theme), Integer.toString(CConstants.THEME_LIGHT)));
		prefRootAccess = settings.getBoolean(res.getString(R.string.p_key_rootaccess), false);
		// homeFile is reset to the stored home, which drops a home set by menuHome if it was not
		// saved.
		homeFile = prefHomeFile;
		if(!prefIconLarge) {
    		prefIconSize = CFile.eIconSize.SMALL;
		}
		else {
			prefIconSize = CFile.eIconSize.LARGE;
		}
	}
	
	// 1 = remembered folder, 2 = home, 3 = root
	private CFile getStartupFolder() {
		// For example, STARTUP_LAST with /sdcard/Old deleted falls back to the home folder. An
		// unknown setting opens the root.
		CFile file;
		if(prefStartupFolder == CConstants.STARTUP_LAST) {
			file = new CFile(prefPathCurrentFile);
			// The remembered folder must exist, be readable and be a folder. Otherwise the home
			// folder is used.
			if(!file.exists() || !file.canRead() || !file.isDirectory())
				file = prefHomeFile;
		}
		else if(prefStartupFolder == CConstants.STARTUP_HOME)
			file = prefHomeFile;
		else if(prefStartupFolder == CConstants.STARTUP_ROOT)
			file = rootFile;
		else
			file = rootFile;
		return file;
	}
	
	private void handleIntent(final Intent intent) {
	    // A search intent is forwarded to ASearch along with the path of the folder being shown.
	    // The chosen result comes back through onActivityResult.
	    if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
	        String query = intent.getStringExtra(SearchManager.QUERY);
	        String path = currentFile.getAbsolutePath();
	        Intent searchIntent = new Intent(getApplicationContext(), ASearch.class);
	        searchIntent.putExtra(SearchManager.QUERY, query);
	        searchIntent.putExtra(CConstants.SEARCHPATH, path);
	        startActivityForResult(searchIntent, CConstants.GET_SEARCH);
	    }
	}
	
	/**
	 * Dropping the clipboard and hiding the button go together, so a hidden paste button never
	 * leaves a pending paste.
	 */
	private void hidePasteButton() {
	    clipboard.clear();
	    btnPaste.setVisibility(View.GONE);
	}
	
	/**
	 * Returns true if the device has a large or larger screen.
	 * @return
	 */
    private boolean isTabletDevice() {
        int screenLayout = getResources().getConfiguration().screenLayout;
        // The size bits are masked and compared to LARGE, so both large and xlarge screens count
        // as tablets.
        return ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
	
	// Exit
	private void menuExit() {
        finish();
	}
	
	// Set home
	private void menuHome() {
		// If currentFile is not a folder, its parent becomes home. The new home is shown in a
		// toast and committed.
		if(currentFile.isDirectory())
			homeFile = new CFile(currentFile.getPath());
		else
			homeFile = new CFile(currentFile.getParent());
		Toast.makeText(AMain.this, res.getString(R.string.s_newhome) + " " + homeFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(res.getString(R.string.p_key_homefile), homeFile.getAbsolutePath());
		editor.commit();
	}
	
	// Create a new directory
	private void menuNewDir() {
		// Without root access the dialog opens only in a writable folder. With root access it
		// opens anywhere.
		if((!prefRootAccess && currentFile.canWrite()) || prefRootAccess) { // Only show option when file location is writable
		    LayoutInflater inflater = getLayoutInflater();
		    View layout = inflater.inflate(R.layout.inputdialog, (ViewGroup) findViewById(R.id.linearlayoutInputDialog));

		    // Setup the input field
		    final EditText input = (EditText) layout.findViewById(R.id.editInput);
		    CFileNameInputFilter filter = new CFileNameInputFilter(); // Set input filter to limit characters
		    input.setFilters(new CFileNameInputFilter[] { filter });
		    TextView tvNew = (TextView) layout.findViewById(R.id.tvRename);
		    tvNew.setText(res.getString(R.string.s_namenewdirectory) + ":");
		    
		    AlertDialog.Builder alert = new AlertDialog.Builder(AMain.this);
		    alert.setTitle(R.string.s_createdirectory);
		    alert.setView(layout);
		    alert.setPositiveButton(R.string.s_ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
			    	String value = input.getText().toString().trim();
			    	if(!value.equalsIgnoreCase("")) {
			    		// The folder is created as a child of the shown folder. An existing name
			    		// shows a toast, and a failed mkdir shows nothing and skips the refresh.
			    		CFile newDir = new CFile(currentFile, value);
			    		newDir.setUseRoot(prefRootAccess);
			    		if(newDir.exists()) {
					    	Toast.makeText(AMain.this, R.string.s_folder_already_exists, Toast.LENGTH_SHORT).show();
			    		}
			    		else {
			    			if(newDir.mkdir()) { // Create a new directory with the entered filename in the current folder
					    		Log.v(CConstants.LOGTAG, "Refresh after new folder");
						    	refresh();
			    			}
			    		}
			    	}
		        }
		    });
		    alert.setNegativeButton(R.string.s_cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) { }
		    });
		    alert.show();
		}
	}
	
	// Go to preferences activity
	private void menuPreferences() {
		// The theme is read before preferences open so that onActivityResult can tell whether it
		// changed.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		previousTheme = Integer.parseInt(settings.getString(res.getString(R.string.p_key_theme), Integer.toString(CConstants.THEME_LIGHT)));
		Intent intentPreferences = new Intent(AMain.this, APreferences.class);
	    startActivityForResult(intentPreferences, CConstants.GET_PREFERENCES);
	}
	
	// Handles events from called activities (Preferences, Properties, Bookmarks, Search)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Preferences are reloaded and mirrored into the slide menu, the view mode and grid bounds
		// are applied, and the adapter is rebuilt with the new settings.
		if(requestCode == CConstants.GET_PREFERENCES) { // Preferences
			getPreferences();
			setQuickSettings();
			if((prefDisplayMode == CConstants.VIEWMODE_LIST && vsFiles.getCurrentView() == gvBrowser) ||
				(prefDisplayMode == CConstants.VIEWMODE_GRID && vsFiles.getCurrentView() == lvBrowser)) {
				vsFiles.showNext();
			}
			setInterfaceBounds(gvBrowser);
			if(!prefIconLarge)
				prefIconSize = CFile.eIconSize.SMALL;
	    	else
	    		prefIconSize = CFile.eIconSize.LARGE;
			assignAdapter();
			mSlideMenu.toggle(false);

			// A changed theme restarts the activity with its own intent. The theme is applied in
			// onCreate, so a restart is needed for it to take effect.
			if(currentTheme != previousTheme) {
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
		}
		// Properties may have renamed or changed the file, so the folder is relisted.
		if(requestCode == CConstants.GET_PROPERTIES) { // Properties
			refresh();
		}
		// The bookmarked path opens as a new history entry, and refresh() relists it.
		if(requestCode == CConstants.GET_BOOKMARK && resultCode == Activity.RESULT_OK) { // Bookmark tapped
			String path = data.getExtras().getString(CConstants.EXTRA_PATH);
			currentFile = new CFile(path);
	    	CNavHistory hist = new CNavHistory(currentFile, lvBrowser, gvBrowser);
	    	historyList.add(hist);
	    	Log.v(CConstants.LOGTAG, "Refresh after return from bookmark activity");
			refresh();
		}
		if(requestCode == CConstants.GET_SEARCH && resultCode == Activity.RESULT_OK) { // Search activity returned
			String path = data.getExtras().getString(CConstants.EXTRA_PATH);
			currentFile = new CFile(path);
	    	CNavHistory hist = new CNavHistory(currentFile, lvBrowser, gvBrowser);
	    	historyList.add(hist);
	    	Log.v(CConstants.LOGTAG, "Refresh after return from search activity");
			refresh();
		}
	}
	
	// Adjusts the interface objects sizes to the device dimensions
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rotation is handled here without a restart, so grid columns and menu offset are
		// recomputed for the new orientation.
		super.onConfigurationChanged(newConfig);
		setInterfaceBounds(gvBrowser);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is switched before setContentView, because a theme set after inflation does
		// not restyle views already built.
		super.onCreate(savedInstanceState);
		
		// Checks preferences and sets theme accordingly
		CUtils.switchTheme(this);
		
        res = getResources();
		// Stored statically so that the static showActionBar can find the action bar view.
		mActivity = this;
		setContentView(R.layout.main);
		setTitle(R.string.app_fullname);
		
		// Loads notification manager for the generate thumbnails method
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Get program preferences
		getPreferences();
		
		// Setup interface elements and detect device type
		getInterfaceObjects();
		
		// Set application state to normal (0), or picker (1) when started to pick a file
		appState = CConstants.STATE_BROWSE;
		// A pick action, or the standard pick or get-content action, puts the activity in pick
		// mode and hides search.
		Intent intent = getIntent();
		String action = intent.getAction();
		if(action != null) {
			if(action.equalsIgnoreCase(CConstants.ACTION_PICK_FILE) ||
				action.equalsIgnoreCase(Intent.ACTION_PICK) ||
				action.equalsIgnoreCase(Intent.ACTION_GET_CONTENT)) {
				appState = CConstants.STATE_PICK_FILE;
				btnSearch.setVisibility(View.GONE);
			}
		}
        
		// An empty storage path becomes the root so that later paths built from it are valid.
		if(SDCARD.length() == 0)
			SDCARD = "/"; // Prevent null locations if there's no sdcard available
		
        byDirThenAlphaAsc = new CDirAlphaComparatorAsc();
        byDirThenSizeAsc = new CSizeComparatorAsc();
        byDirThenTypeAsc = new CTypeComparatorAsc();
        byDirThenDateAsc = new CDateComparatorAsc();
        byDirThenAlphaDesc = new CDirAlphaComparatorDesc();
        byDirThenSizeDesc = new CSizeComparatorDesc();
        byDirThenTypeDesc = new CTypeComparatorDesc();
        byDirThenDateDesc = new CDateComparatorDesc();
        
		// Create a clipboard object
		clipboard = new CClipboard();
		
		// Switch to the viewmode selected in preferences
		if((prefDisplayMode == CConstants.VIEWMODE_LIST && vsFiles.getCurrentView() == gvBrowser) ||
			(prefDisplayMode == CConstants.VIEWMODE_GRID && vsFiles.getCurrentView() == lvBrowser)) {
			// The switcher starts on one child and is flipped once when the stored mode needs the
			// other.
			vsFiles.showNext();
		}
		
		// Set initial folder to either home, root or the remebered location, depending on the user's preferences
		rootFile = new CFile("/");
		homeFile = prefHomeFile;
		currentFile = getStartupFolder();
    	// Pick mode starts at home whatever the startup setting.
    	if(appState == CConstants.STATE_PICK_FILE)
    		currentFile = homeFile;
    	
    	// Set up file array and assign it to the file adapter
		assignAdapter();
		// History starts with the startup folder as its single entry, so back from it finishes the
		// activity.
		historyList.clear();
	    CNavHistory hist = new CNavHistory(currentFile, lvBrowser, gvBrowser);
	    historyList.add(hist);
		// The listeners are already attached, so checking a control whose state changes runs its
		// listener, which commits the value back and may refresh.
		setQuickSettings();
		firstRun();
	}
	
	@Override
	public void onDestroy() {
	    // Cancels the licence check and thumbnail notifications (both id 1), then persists the
	    // current folder for the remembered-folder startup mode.
	    mNotificationManager.cancel(CConstants.NOTIF_CHECK_LICENSE);
        mNotificationManager.cancel(CConstants.NOTIF_GENERATE_THUMB);

	    // Store current folder location in preferences
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		// Saved so that STARTUP_LAST reopens this folder on the next start.
		editor.putString(res.getString(R.string.p_key_currentfile), currentFile.getAbsolutePath());
		editor.commit();
		
	    super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Tracking the back press lets the system report a long press. The key is consumed here
		// and acted on in onKeyUp.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			event.startTracking();
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean result;
		// A long press on back is consumed. The system then marks the up event as canceled, so
		// onKeyUp ignores it.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
		}
		else {
			result = super.onKeyLongPress(keyCode, event);
		}
		return result;
	}
	
	// Back button behaviour: 1 = history, 2 = folder up, 3 = exit
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    boolean result;
	    if(keyCode == KeyEvent.KEYCODE_MENU) { // Toggle slidemenu
	    	mSlideMenu.toggle();
	    	result = true;
	    }
	    else if(keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) { // canceled after a long press
	    	// Exit mode leaves back to the default handling, which finishes the activity.
	    	if(prefExitOnBack == CConstants.BACK_EXIT) {
			    result = super.onKeyUp(keyCode, event);
	    	}
	    	else {
		    	// Folder up moves to the parent and puts the cursor on the folder just left. At
		    	// the root nothing happens.
		    	if(prefExitOnBack == CConstants.BACK_FOLDER_UP && !currentFile.getAbsolutePath().equalsIgnoreCase(rootFile.getAbsolutePath())) { // Folder up
			        previousFile = currentFile;
			        currentFile = new CFile(currentFile.getParent());
					Log.v(CConstants.LOGTAG, "Refresh after back button (folder up)");
			        refresh();
		    	}
		    	// The top entry, the folder being shown, is popped into navHist, and the new top
		    	// becomes currentFile. For [/sdcard, /sdcard/DCIM], /sdcard is shown and the
		    	// activity finishes only when the stack empties.
		    	if((prefExitOnBack == CConstants.BACK_HISTORY) && (historyList.size() > 0)) {
		    		navHist = historyList.get(historyList.size()-1);
			    	historyList.remove(historyList.size()-1); // Remove the last entry as this is our current folder
		    		if(historyList.size() > 0) {
		    			previousFile = currentFile;
			    		currentFile = historyList.get(historyList.size()-1).getFile();
			    		// refresh() uses this flag to scroll both views to the positions kept in
			    		// navHist, and then clears it.
			    		onKeyBack = true; // Needed to set the scroll position of the listview or gridview
						Log.v(CConstants.LOGTAG, "Refresh after back button (history)");
		    			refresh();
		    		}
		    		else {
		    	        finish();
		    		}
		    	}
		    	result = true;
	    	}
	    }
	    else {
		    result = super.onKeyUp(keyCode, event);
	    }
	    return result;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is stored so that later getIntent calls return it.
		setIntent(intent);
		handleIntent(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// One resume is skipped after activities whose return is handled elsewhere. Every other
		// resume relists the folder, which picks up changes made while away.
		if(noRefreshOnResume)
			noRefreshOnResume = false;
		else {
			Log.v(CConstants.LOGTAG, "Refresh after resume");
			refresh();
		}
    }
	
	@Override
	public boolean onSearchRequested() {
		boolean result = true;
		// Search is refused in pick mode, and false tells the system no search started.
		if(appState != CConstants.STATE_PICK_FILE) {
			Bundle appData = new Bundle();
	        appData.putString(CConstants.SEARCHPATH, currentFile.getAbsolutePath());
			// The shown folder's path travels in the search's app data.
			startSearch("", false, appData, false);
		}
		else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Open or return a file. Unless a file type is forced, the mimetype is resolved
	 * by the CFile getMIMEtype method.
	 * @param file The file to be opened or returned
	 * @param fileType The type to open the file as: auto, text, image, audio or video
	 */
	private void openFileAs(final CFile file, CConstants.eOpenFileType fileType) {
		// The file must exist, be a regular file and be readable. Anything else, null included,
		// shows the not-readable toast.
		if(file != null && file.exists() && file.isFile() && file.canRead()) {
			// Returning from the viewer app skips one refresh.
			noRefreshOnResume = true;
			if(appState == CConstants.STATE_BROWSE) {
	    		Uri data = file.getUri();
	    		String type = file.getMIMEtype();
	    		// A forced type replaces the MIME type derived from the file. AUTO keeps
	    		// getMIMEtype's result.
	    		if(fileType != CConstants.eOpenFileType.AUTO) {
	    			switch(fileType) {
	    			case TEXT:
	    				type = "text/plain";
	    				break;
	    			case IMAGE:
	    				type = "image/jpeg";
	    				break;
	    			case AUDIO:
	    				type = "audio/mpeg";
	    				break;
	    			case VIDEO:
	    				type = "video/mp4";
	    				break;
	    			default:
	    				type = "text/plain";
	    				break;
	    			}
	    		}
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	            intent.setDataAndType(data, type);
	    		// When no app handles the type, a toast is shown instead of a crash.
	    		try {
	    			startActivity(intent);
	    		}
	    		catch(ActivityNotFoundException e) {
	    			Toast.makeText(this, R.string.s_noapplicationavailable, Toast.LENGTH_SHORT).show();
	    		}
			}
			else
				pickFile(file); // Return this file to the requesting program
		}
		else
    		Toast.makeText(AMain.this, R.string.s_notreadable, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Return this file to the requesting program.
	 * @param file The file to be picked
	 */
	private void pickFile(CFile file) {
		if(file != null) {
			Intent intent = getIntent();
			// The result is the starting intent with the file's URI as data. Pick state is left
			// before finishing.
			intent.setData(file.getUri());
	    	setResult(RESULT_OK, intent);
	    	appState = CConstants.STATE_BROWSE;
	    	finish();
	    }
	}
	
	// Refresh listview
	private void refresh() {
		// The list is cleared first, so a null currentFile gives an empty list and a hidden file
		// view.
		fileArrayList.clear();
		if(currentFile != null) {
			// The root flag is passed to the folder before listing. Hidden entries are filtered
			// out unless the preference shows them.
			currentFile.setUseRoot(prefRootAccess);
			if(prefShowHiddenFiles)
				fileArrayList.addAll(currentFile.listCFiles(null));
			else
				fileArrayList.addAll(currentFile.listCFiles(new CHiddenFilesFilter()));
		}
		
		// Sort failures are caught, so a comparator exception does not stop the refresh.
		try {
			switch(prefSortMode) {
			case CConstants.SORT_NAME_ASC:
				Collections.sort(fileArrayList, byDirThenAlphaAsc);
				break;
			case CConstants.SORT_TYPE_ASC:
				Collections.sort(fileArrayList, byDirThenTypeAsc);
				break;
			case CConstants.SORT_SIZE_ASC:
				Collections.sort(fileArrayList, byDirThenSizeAsc);
				break;
			case CConstants.SORT_DATE_ASC:
				Collections.sort(fileArrayList, byDirThenDateAsc);
				break;
			case CConstants.SORT_NAME_DESC:
				Collections.sort(fileArrayList, byDirThenAlphaDesc);
				break;
			case CConstants.SORT_TYPE_DESC:
				Collections.sort(fileArrayList, byDirThenTypeDesc);
				break;
			case CConstants.SORT_SIZE_DESC:
				Collections.sort(fileArrayList, byDirThenSizeDesc);
				break;
			case CConstants.SORT_DATE_DESC:
				Collections.sort(fileArrayList, byDirThenDateDesc);
				break;
			default:
				Collections.sort(fileArrayList, byDirThenAlphaAsc);
				break;
			}
		}
		catch(Exception e) { /* Sorting errors are ignored */ }

		// The adapter's icon size and thumbnail setting are updated before it is notified, so the
		// redraw uses the current preferences.
		fileAdapter.setIconSize(prefIconSize);
		fileAdapter.showThumbnails(prefShowThumb);
		setTree();
        fileAdapter.notifyDataSetChanged();
        
        // Sets the cursor to the previous opened file
        // If no previous file is recorded, select the 0 position
        int pos = fileAdapter.getPosition(previousFile); 
        // getPosition returns a negative value when previousFile is null or not in the list, and
        // the cursor then goes to the top.
        if(pos < 0)
        	pos = 0;
        lvBrowser.setSelection(pos);
        gvBrowser.setSelection(pos);
        // After a history back, the saved scroll positions replace the cursor position set above.
        if(onKeyBack) {
    		lvBrowser.setSelectionFromTop(navHist.getListPosition(), navHist.getListOffset());
    		gvBrowser.setSelection(navHist.getGridPosition());
    		onKeyBack = false;
        }
        // An empty folder hides both views.
        if(fileArrayList.size() > 0)
        	vsFiles.setVisibility(View.VISIBLE);
        else
        	vsFiles.setVisibility(View.GONE);
        // Thumbnail work starts only when the generator reports that this folder needs it.
        if(prefShowThumb) {
        	CThumbnailGenerator tng = new CThumbnailGenerator(fileArrayList, this);
        	if(tng.folderNeedsThumbs())
        		new generateThumbnails().execute(tng);
        }
        
        // Set the actionbar
        showActionBar(getApplicationContext(), fileAdapter.hasSelectedItems());
            
       	// Shows the current state of the external storage
        setExtStorageIndicator();
	}
	
	// Type: 11 = name, 12 = type, 13 = size, 14 = date; modus: 21 = ascending, 22 = descending
	private int resolveSortingMode(final int modus, final int type) {
		// Returns -1 when the pair matches no mode, and refresh() then sorts by name ascending.
		// For example, SORTTYPE_DATE with SORTMODE_DESC gives SORT_DATE_DESC.
		int mode = -1;
		if(type == CConstants.SORTTYPE_NAME && modus == CConstants.SORTMODE_ASC)
			mode = CConstants.SORT_NAME_ASC;
		else if(type == CConstants.SORTTYPE_NAME && modus == CConstants.SORTMODE_DESC)
			mode = CConstants.SORT_NAME_DESC;
		else if(type == CConstants.SORTTYPE_TYPE && modus == CConstants.SORTMODE_ASC)
			mode = CConstants.SORT_TYPE_ASC;
		else if(type == CConstants.SORTTYPE_TYPE && modus == CConstants.SORTMODE_DESC)
			mode = CConstants.SORT_TYPE_DESC;
		else if(type == CConstants.SORTTYPE_SIZE && modus == CConstants.SORTMODE_ASC)
			mode = CConstants.SORT_SIZE_ASC;
		else if(type == CConstants.SORTTYPE_SIZE && modus == CConstants.SORTMODE_DESC)
			mode = CConstants.SORT_SIZE_DESC;
		else if(type == CConstants.SORTTYPE_DATE && modus == CConstants.SORTMODE_ASC)
			mode = CConstants.SORT_DATE_ASC;
		else if(type == CConstants.SORTTYPE_DATE && modus == CConstants.SORTMODE_DESC)
			mode = CConstants.SORT_DATE_DESC;
		return mode;
	}
	
	// Send the selected files, using the send dialog
	private void sendFile(final ArrayList<CFile> selectedFiles) {
		// Only flagged, readable entries that are not folders are sent. Nothing left shows the
		// not-readable toast.
		final ArrayList<Uri> uris = new ArrayList<Uri> ();
		for(int i = 0; i < selectedFiles.size(); i++) {
			if(selectedFiles.get(i).isSelected() && selectedFiles.get(i).canRead() && !selectedFiles.get(i).isDirectory()) {
				uris.add(selectedFiles.get(i).getUri());
			}
		}
		// The MIME type comes from a string resource and is used for both single and multiple
		// sends.
		String mimetype = res.getString(R.string.s_mime_imagejpg);
		if(uris.size() > 0) {
			// One file goes out as ACTION_SEND with a single stream. Several go as
			// ACTION_SEND_MULTIPLE with a URI list, and both open through a chooser.
			if(uris.size() == 1) { // Single file
				Intent sendFileIntent = new Intent(Intent.ACTION_SEND);
	            sendFileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	            sendFileIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
	            sendFileIntent.setType(mimetype);
	            startActivity(Intent.createChooser(sendFileIntent, res.getString(R.string.s_sendfile)));
			}
			else { // Multiple files
				Intent sendFileIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
	            sendFileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sendFileIntent.setType(mimetype);
	            sendFileIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	            startActivity(Intent.createChooser(sendFileIntent, res.getString(R.string.s_sendfile)));
			}
		}
		else
    		Toast.makeText(AMain.this, R.string.s_notreadable, Toast.LENGTH_SHORT).show();
	}
	
	// Check which state storage is in
	private void setExtStorageIndicator() {
		// The usage bar is filled from CStorageInfo as a percentage out of 100. The free-space
		// label shows only when storage is mounted, read-only included.
		final String extState = Environment.getExternalStorageState();
		
		TextView tvPbSDFree = (TextView) findViewById(R.id.tvPbSDFree);
		TextView tvPbSDUsed = (TextView) findViewById(R.id.tvPbSDUsed);
		ProgressBar pbSDUsage = (ProgressBar) findViewById(R.id.pbSDUsage);
		final CStorageInfo storageinfo = new CStorageInfo(this);
		pbSDUsage.setMax(100);
		pbSDUsage.setProgress(storageinfo.getExternalPercentageUsed());
		tvPbSDFree.setText(storageinfo.getTotalExternalAvailableNoPct());
		tvPbSDUsed.setText(storageinfo.getTotalExternalUsedNoPct());
		if(extState.equals(Environment.MEDIA_MOUNTED) || extState.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			tvPbSDFree.setVisibility(View.VISIBLE);
		else
			tvPbSDFree.setVisibility(View.GONE);
	}
	
	// Scaling code, checks if the grid layout is overridden
	private void setInterfaceBounds(GridView gv) {
		// With the override set, the stored column counts are used. The menu offset follows
		// orientation and tablet size either way.
		final int orientation = getResources().getConfiguration().orientation;
    	if(prefOverrideGridLayout) {
		    if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    		gv.setNumColumns(prefColumnsLandscape);
	    		if(isTabletDevice())
	    			mSlideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_tablet_landscape);
	    		else
	    			mSlideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_landscape);
		    }
		    else {
		    	gv.setNumColumns(prefColumnsPortrait);
	    		if(isTabletDevice())
	    			mSlideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_tablet_portrait);
	    		else
	    			mSlideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_portrait);
		    }
    	}
    	else { // System automatically resolves grid size
    		// Without the override, tablets get 4 columns in landscape and 3 in portrait. Phones
    		// get the default column constants.
    		if(isTabletDevice()) {
			    if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    		gv.setNumColumns(4);
	    			mSlideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_tablet_landscape);
			    }
			    else {
			    	gv.setNumColumns(3);
	    			mSlideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_tablet_portrait);
			    }
    		}
    		else {
            	if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            		gv.setNumColumns(CConstants.COLUMNS_LANDSCAPE_DEFAULT);
            		mSlideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_landscape);
            	}
            	else {
            		gv.setNumColumns(CConstants.COLUMNS_PORTRAIT_DEFAULT);
    	    		mSlideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_portrait);
            	}
    		}
    	}
	}
	
	//  Set quick settings checkbox layout
	private void setQuickSettings() {
		// Copies the loaded preferences into the slide menu controls, and for sorting also sets
		// the two halves that the radio listeners recombine.
		cbSlideShowHidden.setChecked(prefShowHiddenFiles);
		cbSlideShowLarge.setChecked(prefIconLarge);
		switch(prefDisplayMode) {
		case CConstants.VIEWMODE_LIST:
			radgrpViewMode.check(R.id.radViewModeList);
			break;
		case CConstants.VIEWMODE_GRID:
			radgrpViewMode.check(R.id.radViewModeGrid);
			break;
		default:
			radgrpViewMode.check(R.id.radViewModeList);
			break;
		}
		// An unknown sort mode shows name ascending and sets the halves to match.
		switch(prefSortMode) {
		case CConstants.SORT_NAME_ASC:
			radgrpSortType.check(R.id.radSortTypeName);
			radgrpSortMode.check(R.id.radSortModeAsc);
			prefSortingModus = CConstants.SORTMODE_ASC;
			prefSortingType = CConstants.SORTTYPE_NAME;
			break;
		case CConstants.SORT_TYPE_ASC:
			radgrpSortType.check(R.id.radSortTypeType);
			radgrpSortMode.check(R.id.radSortModeAsc);
			prefSortingModus = CConstants.SORTMODE_ASC;
			prefSortingType = CConstants.SORTTYPE_TYPE;
			break;
		case CConstants.SORT_SIZE_ASC:
			radgrpSortType.check(R.id.radSortTypeSize);
			radgrpSortMode.check(R.id.radSortModeAsc);
			prefSortingModus = CConstants.SORTMODE_ASC;
			prefSortingType = CConstants.SORTTYPE_SIZE;
			break;
		case CConstants.SORT_DATE_ASC:
			radgrpSortType.check(R.id.radSortTypeDate);
			radgrpSortMode.check(R.id.radSortModeAsc);
			prefSortingModus = CConstants.SORTMODE_ASC;
			prefSortingType = CConstants.SORTTYPE_DATE;
			break;
		case CConstants.SORT_NAME_DESC:
			radgrpSortType.check(R.id.radSortTypeName);
			radgrpSortMode.check(R.id.radSortModeDesc);
			prefSortingModus = CConstants.SORTMODE_DESC;
			prefSortingType = CConstants.SORTTYPE_NAME;
			break;
		case CConstants.SORT_TYPE_DESC:
			radgrpSortType.check(R.id.radSortTypeType);
			radgrpSortMode.check(R.id.radSortModeDesc);
			prefSortingModus = CConstants.SORTMODE_DESC;
			prefSortingType = CConstants.SORTTYPE_TYPE;
			break;
		case CConstants.SORT_SIZE_DESC:
			radgrpSortType.check(R.id.radSortTypeSize);
			radgrpSortMode.check(R.id.radSortModeDesc);
			prefSortingModus = CConstants.SORTMODE_DESC;
			prefSortingType = CConstants.SORTTYPE_SIZE;
			break;
		case CConstants.SORT_DATE_DESC:
			radgrpSortType.check(R.id.radSortTypeDate);
			radgrpSortMode.check(R.id.radSortModeDesc);
			prefSortingModus = CConstants.SORTMODE_DESC;
			prefSortingType = CConstants.SORTTYPE_DATE;
			break;
		default:
			radgrpSortType.check(R.id.radSortTypeName);
			radgrpSortMode.check(R.id.radSortModeAsc);
			prefSortingModus = CConstants.SORTMODE_ASC;
			prefSortingType = CConstants.SORTTYPE_NAME;
			break;
		}
    }
	
	// Set tree button text and icon
	private void setTree() {
		// The root has an empty name, so "/" is shown instead.
		String name = currentFile.getName();
		if(name.equalsIgnoreCase(""))
			name = "/";
		btnTree.setText(" " + name);
		btnTree.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_action_folder_open), null, null, null);
	}
    
    /**
     * Deletes in the background behind a non-cancelable spinner, then relists. A false result
     * means at least one deletion failed.
     */
    private class deleteSelectedFiles extends AsyncTask<CDeleteHelper, Integer, Boolean> {
        private ProgressDialog pdDeleteFiles;
        
		@Override
		protected Boolean doInBackground(CDeleteHelper... params) {
			final ArrayList<CFile> toBeDeleted = params[0].getArrayList();
			final int nbrSelected = params[0].getNbrSelected();
			Boolean allFilesDeleted = true;
			// A count above zero deletes every flagged entry in the helper's list. Otherwise the
			// helper's single file is deleted, and a null one counts as a failure.
			if(nbrSelected > 0) { // multiple files
		    	for(int i = 0; i < toBeDeleted.size(); i++) {
		    		if(toBeDeleted.get(i).isSelected()) {
		    			toBeDeleted.get(i).setUseRoot(prefRootAccess);
		    			if(!toBeDeleted.get(i).deleteFile())
		    				allFilesDeleted = false;
		    		}
		    	}
			}
			else { // single file
				if(params[0].getSingleFile() != null)
					allFilesDeleted = params[0].getSingleFile().deleteFile();
				else
					allFilesDeleted = false;
			}
	    	return allFilesDeleted;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The spinner is dismissed before the relist, and the failure toast follows it.
			pdDeleteFiles.dismiss();
	    	Log.v(CConstants.LOGTAG, "Refresh after delete");
	        refresh();
	        if(!result)
	        	Toast.makeText(AMain.this, res.getString(R.string.s_notallfilesdeleted), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        pdDeleteFiles = new ProgressDialog(AMain.this);
	        pdDeleteFiles.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pdDeleteFiles.setTitle(res.getString(R.string.s_pleasewait));
	        pdDeleteFiles.setMessage(res.getString(R.string.s_deleteselectedfiles));
	        pdDeleteFiles.setMax(clipboard.length());
	        pdDeleteFiles.setProgress(0);
	        pdDeleteFiles.setCancelable(false);
	        pdDeleteFiles.show();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) { }
    }
    
    /**
     * Creates missing small thumbnails in the background while an ongoing notification is shown,
     * then cancels the notification.
     */
    private class generateThumbnails extends AsyncTask<CThumbnailGenerator, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(CThumbnailGenerator... params) {
	    	final ArrayList<CFile> imageList = params[0].getImageList();
	    	for(int i = 0; i < imageList.size(); i++) {
				CThumbnail tn = new CThumbnail(imageList.get(i), getApplicationContext(), CFile.eIconSize.SMALL);
				// Files that already have a small thumbnail are skipped.
				if(!tn.fileHasThumbnail()) {
					params[0].generateThumbnail(imageList.get(i));
					// Each thumbnail made triggers an adapter notify on the UI thread, so
					// thumbnails appear as they are made.
					publishProgress();
				}
	    	}
	    	return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			mNotificationManager.cancel(CConstants.NOTIF_GENERATE_THUMB);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			int icon = R.drawable.stat_notify_old;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				icon = R.drawable.stat_notify_new;
			
			CharSequence tickerText = res.getString(R.string.s_generatethumbnails);
			long when = System.currentTimeMillis();
	
			Context context = getApplicationContext();
			CharSequence contentTitle = res.getString(R.string.s_generatethumbnails);
			CharSequence contentText = res.getString(R.string.s_pleasewait);
			Intent notificationIntent = new Intent(AMain.this, AMain.class);
			PendingIntent contentIntent = PendingIntent.getActivity(AMain.this, 0, notificationIntent, 0);

			// FLAG_NO_CLEAR keeps the notification from being swiped away. It is removed in
			// onPostExecute, or in onDestroy if the activity goes first.
			Notification notification = new Notification(icon, tickerText, when);
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			
			mNotificationManager.notify(CConstants.NOTIF_GENERATE_THUMB, notification);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
	        fileAdapter.notifyDataSetChanged();
	    }
    }
    
    /**
     * Copies or moves the clipboard entries into the destination behind a spinner that counts
     * processed files.
     */
    private class processClipboard extends AsyncTask<CClipboardHelper, Integer, Boolean> {
        private ProgressDialog pdClipboard;
        
		@Override
		protected Boolean doInBackground(CClipboardHelper... params) {
			// Unlike the other tasks, true here means at least one copy or move failed.
			Boolean errorEncountered = false;
			CClipboard cb = params[0].getClipboard();
        	String dest = params[0].getDestination();
	    	for(int i = 0; i < cb.length(); i++) {
	    		if(cb.get(i).getAction() == CClipboardEntry.action.COPY) {
	    			if(!cb.get(i).getFile().copyTo(dest))
	    				errorEncountered = true;
	    			// The zero-based index is published, and onProgressUpdate shows it plus one,
	    			// so index 2 of 5 reads as 3 of 5.
	    			publishProgress(i);
	    		}
	    		if(cb.get(i).getAction() == CClipboardEntry.action.CUT) {
		    		if(!cb.get(i).getFile().moveTo(dest))
		    			errorEncountered = true;
		    		publishProgress(i);
	    		}
			}
	        // The clipboard is emptied once all entries are processed.
	        cb.clear();
	    	return errorEncountered;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			pdClipboard.dismiss();
	    	Log.v(CConstants.LOGTAG, "Refresh after processing clipboard");
	        refresh();
	        // The paste button is hidden after the relist, because the clipboard has been used.
	        hidePasteButton();
	        if(result) {
	    		Toast.makeText(AMain.this, res.getString(R.string.s_erroroncopy), Toast.LENGTH_SHORT).show();
	        }
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        pdClipboard = new ProgressDialog(AMain.this);
	        pdClipboard.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pdClipboard.setTitle(res.getString(R.string.s_pleasewait));
	        pdClipboard.setMessage("Processed 0 of " + clipboard.length() + " file(s)");
	        String procFiles = getString(R.string.s_processing_files, "0", Integer.toString(clipboard.length()));
	        pdClipboard.setMessage(procFiles);
	        pdClipboard.setMax(clipboard.length());
	        pdClipboard.setProgress(0);
	        pdClipboard.setCancelable(false);
	        pdClipboard.show();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Converts the published zero-based index into a one-based count for the message.
			int nbr = progress[0] + 1;
	        String procFiles = getString(R.string.s_processing_files, Integer.toString(nbr), Integer.toString(clipboard.length()));
	        pdClipboard.setMessage(procFiles);
	    }
    }
    
    /**
     * Unzips behind a non-cancelable spinner, then refreshes. A false result, a failed extraction,
     * is told with a toast.
     */
    private class unzipFiles extends AsyncTask<CUnzipHelper, Integer, Boolean> {
        private ProgressDialog pdDecompress;
        
		@Override
		protected Boolean doInBackground(CUnzipHelper... params) {
			// Extracts the zip into the target folder, which ends with a slash, and overwrites
			// existing files only when the dialog's box was checked.
			return CZipUtils.unzip(params[0].getFile(), params[0].getLocation(), params[0].getOverwrite());
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			pdDecompress.dismiss();
	    	Log.v(CConstants.LOGTAG, "Refresh after unzip files");
	        refresh();
	        if(!result)
	        	Toast.makeText(AMain.this, res.getString(R.string.s_genericerror), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        pdDecompress = new ProgressDialog(AMain.this);
	        pdDecompress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pdDecompress.setTitle(res.getString(R.string.s_pleasewait));
	        pdDecompress.setMessage(res.getString(R.string.s_decompressfiles));
	        pdDecompress.setCancelable(false);
	        pdDecompress.show();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) { }
    }
    
    /**
     * Zips behind a non-cancelable spinner, then refreshes. A false result, a failed compression,
     * is told with a toast.
     */
    private class zipFiles extends AsyncTask<CZipHelper, Integer, Boolean> {
        private ProgressDialog pdCompress;
        
		@Override
		protected Boolean doInBackground(CZipHelper... params) {
			// Zips the chosen files into the target path at the chosen level, with the shown
			// folder passed as the base directory.
			return CZipUtils.zip(params[0].getFiles(), params[0].getCurrentDir(), params[0].getZipFile(), params[0].getCompressionLevel());
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			pdCompress.dismiss();
	    	Log.v(CConstants.LOGTAG, "Refresh after zip files");
	        refresh();
	        if(!result)
	        	Toast.makeText(AMain.this, res.getString(R.string.s_genericerror), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        pdCompress = new ProgressDialog(AMain.this);
	        pdCompress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pdCompress.setTitle(res.getString(R.string.s_pleasewait));
	        pdCompress.setMessage(res.getString(R.string.s_compressfiles));
	        pdCompress.setCancelable(false);
	        pdCompress.show();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) { }
    }
	
}
