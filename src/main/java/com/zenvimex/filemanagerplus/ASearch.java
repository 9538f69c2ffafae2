/*
 * Runs a file-name search below a start path passed in by Intent and shows the hits in a list
 * where the user can open, rename, delete, send or inspect them. onCreate wires views and
 * listeners, builds the eight comparators and reads preferences before calling doSearch. doSearch
 * hands a fresh result list to the asyncSearch task, which walks the tree (or runs find through a
 * root shell), sorts and fills that list, then binds a new adapter in onPostExecute. Long-pressing
 * a row enters a multi-select mode whose state lives in mMultiSelect, the view switcher and static
 * action-bar fields. The action buttons act on whichever entries carry the selected flag.
 */
package com.zenvimex.filemanagerplus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.zenvimex.filemanagerplus.comparators.CDateComparatorAsc;
import com.zenvimex.filemanagerplus.comparators.CDateComparatorDesc;
import com.zenvimex.filemanagerplus.comparators.CDirAlphaComparatorAsc;
import com.zenvimex.filemanagerplus.comparators.CDirAlphaComparatorDesc;
import com.zenvimex.filemanagerplus.comparators.CSizeComparatorAsc;
import com.zenvimex.filemanagerplus.comparators.CSizeComparatorDesc;
import com.zenvimex.filemanagerplus.comparators.CTypeComparatorAsc;
import com.zenvimex.filemanagerplus.comparators.CTypeComparatorDesc;
import com.zenvimex.filemanagerplus.helpers.CDeleteHelper;
import com.zenvimex.filemanagerplus.helpers.CFileNameInputFilter;
import com.zenvimex.filemanagerplus.helpers.CSearchHelper;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ASearch extends Activity {
	
	/**
	 * Chooses the search strategy in walkin: true runs find through a root shell, false walks the
	 * tree with java.io.File.
	 */
	private boolean mUseRoot 					= false;
	private CFile.eIconSize mIconSize 			= CFile.eIconSize.SMALL;
	private int mTheme						 	= CConstants.THEME_LIGHT;
	private boolean mShowThumbnails 			= false;
	/**
	 * Seeded from preferences in getPreferences, then replaced in onCreate by the Intent's path;
	 * the confirm dialog compares it against rootFile.
	 */
	private String mSearchPath;
	private String mQuery;
	private Resources mRes;
	private Button btnTitle;
	private ImageButton btnSort;
	private ImageButton btnSelectConfirm;
	private ImageButton btnSelectAll;
	
	/**
	 * Numeric sort constant from preferences; asyncSearch maps it to a comparator and falls back
	 * to name-ascending for unknown values.
	 */
	private int mSortMode;
	private ImageButton btnDeselectAll;
	private CClipboard clipboard;
	private ProgressDialog mPdSearch;
	private Context mCntxt;
	private TextView tvNoResult;
	private TextView tvSearchQuery;
	private TextView tvSearchLocation;
	
	private CFile rootFile;
	private ListView lvSearch;
	/**
	 * Static so that the static action-bar helpers and onCreate's actionBar lookup can reach the
	 * current instance.
	 */
	private static Activity mActivity;
	private ViewSwitcher vsPageTitle;
	private LinearLayout llSelectBar;
	private TextView tvCountSelected;
	/**
	 * Static because the static showActionBar/setActionBarButtons read its selection count; it is
	 * replaced with a new adapter after every finished search.
	 */
	private static CFileAdapter fileAdapter;
	private static LinearLayout actionBar;
	private static ImageButton btnSearchDelete;
	private static ImageButton btnSearchRename;
	private static ImageButton btnSearchOpenAs;
	private static ImageButton btnSearchSend;
	private static ImageButton btnSearchProperties;
	
	/**
	 * Shared result list: doSearch assigns a new list, asyncSearch fills it, the adapter displays
	 * it and every action scans it for selected entries.
	 */
	private static ArrayList<CFile> mSearchResult;

	private static Animation animScale;

	
// functions ===================================================================
	private static CFile getSingleSelectedFile(ArrayList<CFile> arr) {
		// Returns a new CFile built from the path of the first entry whose selected flag is set,
		// or null when none is selected or the list is empty; later selected entries are ignored.
		CFile oSelectedFile = null;
		boolean bFound = false;
		int i = 0;
		
		CFile oFile = null;

		// Stops at the first match; for [a, b(selected), c(selected)] the loop ends after index 1
		// and returns a CFile for b.
		while (bFound == false && i < arr.size()) {
			oFile = arr.get(i);
			if (oFile.isSelected() == true) {
				bFound = true;
				oSelectedFile = new CFile(oFile.getAbsolutePath());
			}
			i++;
		}
		
		return oSelectedFile;
	}

	/**
	 * Shows only the buttons that make sense for the current selection: several entries allow
	 * delete and send only, one directory allows delete, rename and properties, one file allows
	 * all five. With zero selected nothing is changed.
	 */
	private static void setActionBarButtons() {
		if (fileAdapter.countSelected() > 1) {
			btnSearchDelete.setVisibility(View.VISIBLE);
			btnSearchRename.setVisibility(View.GONE);
			btnSearchOpenAs.setVisibility(View.GONE);
			btnSearchSend.setVisibility(View.VISIBLE);
			btnSearchProperties.setVisibility(View.GONE);

			// The scale animation plays only when the bar is appearing; showActionBar sets the
			// flag after this call, so a bar already visible does not re-animate.
			if (actionbarIsShowing == false) {
				btnSearchDelete.startAnimation(animScale);
				btnSearchSend.startAnimation(animScale);
			}
		}
		else if (fileAdapter.countSelected() == 1) {
			// Count is 1 here, so this returns that single entry; the null check covers a list
			// changed in between.
			CFile oFile = getSingleSelectedFile(mSearchResult);
			if (oFile != null) {
				if (oFile.isDirectory() == true) {
					btnSearchDelete.setVisibility(View.VISIBLE);
					btnSearchRename.setVisibility(View.VISIBLE);
					btnSearchOpenAs.setVisibility(View.GONE);
					btnSearchSend.setVisibility(View.GONE);
					btnSearchProperties.setVisibility(View.VISIBLE);
					
					if (actionbarIsShowing == false) {
						btnSearchDelete.startAnimation(animScale);
						btnSearchRename.startAnimation(animScale);
						btnSearchProperties.startAnimation(animScale);
					}
				}
				else {
					btnSearchDelete.setVisibility(View.VISIBLE);
					btnSearchRename.setVisibility(View.VISIBLE);
					btnSearchOpenAs.setVisibility(View.VISIBLE);
					btnSearchSend.setVisibility(View.VISIBLE);
					btnSearchProperties.setVisibility(View.VISIBLE);
					
					if (actionbarIsShowing == false) {
						btnSearchDelete.startAnimation(animScale);
						btnSearchRename.startAnimation(animScale);
						btnSearchOpenAs.startAnimation(animScale);
						btnSearchSend.startAnimation(animScale);
						btnSearchProperties.startAnimation(animScale);
					}
				}
			}
		}		
	}

	/**
	 * Tracks whether the action bar is currently visible so setActionBarButtons can tell an
	 * appearing bar from one being refreshed.
	 */
	private static boolean actionbarIsShowing = false;
	/**
	 * Callers must have run onCreate first, since actionBar, the buttons and fileAdapter are
	 * static fields set there and in onPostExecute.
	 */
	public static void showActionBar(Context cntxt, boolean val) {
		if (val == true) {
			// Buttons are configured before the bar becomes visible and before the flag flips,
			// which is what lets the animation check see the old state.
			setActionBarButtons();
			actionBar.setVisibility(View.VISIBLE);
			actionbarIsShowing = true;
		}
		else {
			actionBar.setVisibility(View.GONE);
			actionbarIsShowing = false;
		}
	}

	/**
	 * Sets every result's selected flag and refreshes the "x files selected" label from the
	 * adapter's count; callers must still call notifyDataSetChanged to redraw the rows.
	 */
	private void actionSelectAll(boolean all) {
		for (int i = 0; i < mSearchResult.size(); i++) {
			mSearchResult.get(i).setSelected(all);
		}
		String filesSelected = getString(R.string.s_x_files_selected, Integer.toString(fileAdapter.countSelected()));
		tvCountSelected.setText(filesSelected);
	}
	
	/**
	 * Leaves multi-select mode: flips the title switcher back from the select bar, optionally
	 * clears all flags, and hides the action bar. Pass false when a following action still needs
	 * the selected flags, as delete does.
	 */
	private void actionDismissMultiselect(boolean deselect) {
		if (vsPageTitle.getCurrentView() == llSelectBar) vsPageTitle.showNext();
		
		if (deselect == true) { 
			actionSelectAll(false);
			fileAdapter.notifyDataSetChanged();
		}
		mMultiSelect = false;
		showActionBar(ASearch.this, false);
	}
	
	
	/**
	 * Starts a search over mSearchPath for mQuery into a fresh static result list; the list is
	 * passed to CSearchHelper by reference and filled by the background task. Searching from "/"
	 * first asks for confirmation.
	 */
	private void doSearch() {
		mSearchResult = new ArrayList<CFile>();
		mSearchResult.clear();
		
		tvSearchQuery.setText("'" + mQuery + "'");
		tvSearchLocation.setText("'" +mSearchPath + "'");
		
		// Only the exact root path "/" triggers the warning; a path such as "/sdcard" starts the
		// search at once.
		if (mSearchPath.equals(rootFile.getAbsolutePath())) {
			// user searching from root --> confirm!
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(mRes.getString(R.string.s_confirmsearch))
			       .setTitle(mRes.getString(R.string.s_searchwarning))
			       .setIcon(R.drawable.ic_action_warning)
			       .setCancelable(false)
			       .setPositiveButton(R.string.s_search,
			    		   new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int id) {
			    	        	   // The helper carries the same mSearchResult reference, so the
			    	        	   // task's addAll lands in the list later bound to the adapter.
			    	        	   CSearchHelper sh = new CSearchHelper(mSearchResult, mSearchPath, mQuery, mSortMode, mUseRoot);
			    	              	new asyncSearch().execute(sh);
			    	           }
			    	       }
			       )
			       .setNegativeButton(android.R.string.no,
			    		   new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int id) {
			    	                dialog.cancel();
			    	                // Declining a root-wide search closes the activity rather than
			    	                // leaving an empty screen.
			    	                ASearch.this.finish();
			    	           }
			    	       }
			       );
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			// user searching from deeper --> search!
    	   CSearchHelper sh = new CSearchHelper(mSearchResult, mSearchPath, mQuery, mSortMode, mUseRoot);
		   new asyncSearch().execute(sh);
		}		
	}

	/**
	 * Loads display and search settings. It sets btnSort's icon, so it must run after btnSort is
	 * looked up in onCreate.
	 */
	private void getPreferences() {
		mRes = getResources();
		
		// ***********************************************************
		// read settings from preferences
		// ***********************************************************
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Default true, so with no stored value the icons come out LARGE.
		boolean bIconSize = settings.getBoolean(mRes.getString(R.string.p_key_iconsize), true);
		mShowThumbnails = settings.getBoolean(mRes.getString(R.string.p_key_showthumbnails), false);
		// The sort mode and theme are stored as strings; parseInt throws NumberFormatException if
		// a stored value is not numeric.
		mSortMode = Integer.parseInt(settings.getString(mRes.getString(R.string.p_key_sortmode), Integer.toString(CConstants.SORT_NAME_ASC)));
		// Fallback is external storage's root; onCreate overwrites this with the Intent's path
		// anyway.
		mSearchPath = settings.getString(mRes.getString(R.string.p_key_lastsearchpath), Environment.getExternalStorageDirectory().getAbsolutePath());
		mUseRoot = settings.getBoolean(mRes.getString(R.string.p_key_rootaccess), false);
		mTheme = Integer.parseInt(settings.getString(mRes.getString(R.string.p_key_theme), Integer.toString(CConstants.THEME_LIGHT)));
		
		if (bIconSize == false) mIconSize = CFile.eIconSize.SMALL;
		else mIconSize = CFile.eIconSize.LARGE;

		if (mTheme == CConstants.THEME_LIGHT) {
			 btnSort.setImageResource(R.drawable.ic_action_sort_dark);
		 }
		else {
			 btnSort.setImageResource(R.drawable.ic_action_sort_2);
		 }
	}
	
	/**
	 * Long-pressing an action button shows its content description as a short toast, acting as a
	 * tooltip.
	 */
	private final View.OnLongClickListener actionButton_OnLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			Toast.makeText(ASearch.this, v.getContentDescription(), Toast.LENGTH_SHORT).show();
			return true;
		}
	};

	private final View.OnClickListener btnTitleClose_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ASearch.this.finish();
		}
	};
	
	/**
	 * Re-sorts the current results in place from a popup menu; PopupMenu needs Honeycomb, and
	 * below that onCreate hides this button.
	 */
	private final View.OnClickListener btnSort_OnClick = new View.OnClickListener() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(View v) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				PopupMenu popup = new PopupMenu(ASearch.this, btnSort);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.sort_menu, popup.getMenu());
	          
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						// Each item id matches at most one of these branches, so exactly one
						// comparator is applied, or none for an unknown id.
						if (item.getItemId() == R.id.popupSortNameAsc) {
							Collections.sort(mSearchResult, byDirThenAlphaAsc);
						}
						if (item.getItemId() == R.id.popupSortTypeAsc) {
							Collections.sort(mSearchResult, byDirThenTypeAsc);
						}
						if (item.getItemId() == R.id.popupSortSizeAsc) {
							Collections.sort(mSearchResult, byDirThenSizeAsc);
						}
						if (item.getItemId() == R.id.popupSortDateAsc) {
							Collections.sort(mSearchResult, byDirThenDateAsc);
						}
						if (item.getItemId() == R.id.popupSortNameDesc) {
							Collections.sort(mSearchResult, byDirThenAlphaDesc);
						}
						if (item.getItemId() == R.id.popupSortTypeDesc) {
							Collections.sort(mSearchResult, byDirThenTypeDesc);
						}
						if (item.getItemId() == R.id.popupSortSizeDesc) {
							Collections.sort(mSearchResult, byDirThenSizeDesc);
						}
						if (item.getItemId() == R.id.popupSortDateDesc) {
							Collections.sort(mSearchResult, byDirThenDateDesc);
						}
						// Sorting reorders the list the adapter holds, so only a redraw is needed,
						// not a new adapter.
						fileAdapter.notifyDataSetChanged();
						return false;
					}
				});
        
				popup.show();
			}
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
			// Selecting all also shows the action bar; with several entries that means the
			// delete/send layout.
			actionSelectAll(true);
			fileAdapter.notifyDataSetChanged();
			showActionBar(ASearch.this, true);
		}
	};

	private final View.OnClickListener btnDeselectAll_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			actionSelectAll(false);
			fileAdapter.notifyDataSetChanged();
			showActionBar(ASearch.this, false);
		}
	};
	
	/**
	 * A tap toggles selection while in multi-select mode and otherwise opens the entry, letting
	 * the file type decide how.
	 */
	private final AdapterView.OnItemClickListener lvSearch_OnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			CFile f = (CFile) ((ListView) parent).getItemAtPosition(position);
			if (f != null) {
				if (mMultiSelect == true) {
					f.setSelected(!f.isSelected());	// toggled
					fileAdapter.notifyDataSetChanged();
					
					String filesSelected = getString(R.string.s_x_files_selected, Integer.toString(fileAdapter.countSelected()));
					tvCountSelected.setText(filesSelected);					
					// Deselecting the last entry by tap hides the action bar but keeps
					// multi-select mode on until dismissed.
					if (fileAdapter.countSelected() > 0) showActionBar(ASearch.this, true);
					else showActionBar(ASearch.this, false);
				}
				else {
				    openFileAs(f, CConstants.eOpenFileType.AUTO);
				}
			}
		}
	};
	
	/**
	 * A long press toggles the entry and, when at least one entry is then selected, switches the
	 * title to the select bar, animates its buttons and turns multi-select on. Returning true
	 * consumes the event so no ordinary click follows.
	 */
	private final AdapterView.OnItemLongClickListener lvSearch_OnLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) { 
			CFile f = (CFile) ((ListView) av).getItemAtPosition(pos);
			if (f != null) {
				f.setSelected(!f.isSelected());	// toggled
				fileAdapter.notifyDataSetChanged();
				
				String filesSelected = getString(R.string.s_x_files_selected, Integer.toString(fileAdapter.countSelected()));
				tvCountSelected.setText(filesSelected);
			}
		
			if (fileAdapter.countSelected() > 0) {
				// Only switches when the title button is showing, so a second long press does not
				// flip back to the title.
				if (vsPageTitle.getCurrentView() == btnTitle) vsPageTitle.showNext();
				
				btnSelectConfirm.startAnimation(animScale);
				btnSelectAll.startAnimation(animScale);
				btnDeselectAll.startAnimation(animScale);
				
				showActionBar(ASearch.this, true);
				mMultiSelect = true; 
			}
			else {
				showActionBar(ASearch.this, false);
			}
			return true;
		}
	};
	
	/**
	 * Confirms, then deletes every selected entry in the background; the count is read at click
	 * time and handed to the task.
	 */
	private final View.OnClickListener btnSearchDelete_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			final int count = fileAdapter.countSelected();
			
			if (count > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ASearch.this);
				builder.setMessage(mRes.getString(R.string.s_confirmdelete))
					   .setTitle(mRes.getString(R.string.s_delete))
				       .setIcon(R.drawable.ic_action_warning)
				       .setCancelable(false)
				       .setPositiveButton(R.string.s_yes,
				    		   new DialogInterface.OnClickListener() {
				    		   		public void onClick(DialogInterface dialog, int id) {
				    		   			// false keeps the selected flags, because
				    		   			// deleteSelectedFiles finds its targets by those flags.
				    		   			actionDismissMultiselect(false);
				    		   			// The null single file with a positive count sends the
				    		   			// task down its "delete every selected entry" branch.
				    		   			CDeleteHelper dh = new CDeleteHelper(mSearchResult, null, count);
										new deleteSelectedFiles().execute(dh);
				    		   		}
				    			}
				       )
				       .setNegativeButton(R.string.s_no,
				    		   new DialogInterface.OnClickListener() {
				    	           public void onClick(DialogInterface dialog, int id) {
				    	        	   	dialog.cancel();
				    	           }
				    	       }
				       );
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	};

	/**
	 * Renames the single selected entry through a dialog prefilled with its current name; the
	 * input filter restricts which characters can be typed.
	 */
	private final View.OnClickListener btnSearchRename_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final CFile oFile = getSingleSelectedFile(mSearchResult);
			if (oFile != null) {

				LayoutInflater factory = getLayoutInflater();

				final View view = factory.inflate(R.layout.inputdialog,(ViewGroup) findViewById(R.id.linearlayoutInputDialog));
				final EditText input = (EditText) view.findViewById(R.id.editInput);
				CFileNameInputFilter filter = new CFileNameInputFilter();
				input.setFilters(new CFileNameInputFilter[]{filter});
				TextView tvRename = (TextView) view.findViewById(R.id.tvRename);
				input.setText(oFile.getName());
				String msg = mRes.getString(R.string.s_rename) + " '" + oFile.getName() + "' " + mRes .getString(R.string.s_to) + ":";
				tvRename.setText(msg);

				AlertDialog.Builder alert = new AlertDialog.Builder(ASearch.this);

				alert.setTitle(mRes.getString(R.string.s_rename));
				alert.setView(view);
				alert.setPositiveButton(R.string.s_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								actionDismissMultiselect(false);
								// The new name is trimmed, so " a.txt " becomes "a.txt".
								String value = input.getText().toString().trim();
								if (oFile.renameFile(value) == true) {
									// A successful rename reruns the whole search so the list
									// shows the new name; from "/" that means the confirm dialog
									// appears again.
									doSearch();
								} else {
									Toast.makeText(ASearch.this, R.string.s_renameerror, Toast.LENGTH_LONG).show();
								}
							}
						});

				alert.setNegativeButton(R.string.s_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) { }
						});
				
				alert.show();
			}
		}
	};
	
	/**
	 * Lets the user force how a single selected file is opened; each choice is mapped back by
	 * comparing its label text, then maps to an eOpenFileType for openFileAs.
	 */
	private final View.OnClickListener btnSearchOpenAs_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final CFile oFile = getSingleSelectedFile(mSearchResult);
			if (oFile != null) {
				final CharSequence[] items = {
						mRes.getString(R.string.context_text), 
						mRes.getString(R.string.context_image), 
						mRes.getString(R.string.context_audio), 
						mRes.getString(R.string.context_video)
						};

				AlertDialog.Builder builder = new AlertDialog.Builder(ASearch.this);
				builder.setTitle(R.string.context_openas);

				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (items[item].toString().equalsIgnoreCase(mRes.getString(R.string.context_text)) ) {
							openFileAs(oFile, CConstants.eOpenFileType.TEXT);
						}
						if (items[item].toString().equalsIgnoreCase(mRes.getString(R.string.context_image))) {
							openFileAs(oFile, CConstants.eOpenFileType.IMAGE);	
						}
						if (items[item].toString().equalsIgnoreCase(mRes.getString(R.string.context_audio))) {
							openFileAs(oFile, CConstants.eOpenFileType.AUDIO);
						}
						if (items[item].toString().equalsIgnoreCase(mRes.getString(R.string.context_video))) {
							openFileAs(oFile, CConstants.eOpenFileType.VIDEO);
						}
						// Runs after any choice, clearing the selection whether or not a viewer
						// was found.
						actionDismissMultiselect(true);
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	};
	
	private final View.OnClickListener btnSearchSend_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// sendFile picks the selected entries itself, so deselection must come after it.
			sendFile(mSearchResult);
			actionDismissMultiselect(true);
		}
	};
	
	private final View.OnClickListener btnSearchProperties_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Properties is only shown for a single selection, so the first selected entry is the
			// one the user meant.
			CFile file = getSingleSelectedFile(mSearchResult);
			if (file != null) {
				actionDismissMultiselect(true);
				
				Intent intentProperties = new Intent(ASearch.this, AProperties.class);
				intentProperties.putExtra(CConstants.CURRENT_FILE, file.getAbsolutePath());
				// The path travels as a string extra; the request code lets the result be told
				// apart from other requests.
				startActivityForResult(intentProperties, CConstants.GET_PROPERTIES);  
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is switched before setContentView so the inflated layout picks it up.
		CUtils.switchTheme(this);
		setContentView(R.layout.search);		
		Intent intent = getIntent();
		
		mActivity = ASearch.this;
		mCntxt = getApplicationContext();
		
		vsPageTitle = (ViewSwitcher) findViewById(R.id.vsPagetitle);
		lvSearch = (ListView) findViewById(R.id.lvSearch);
		lvSearch .setFadingEdgeLength(CConstants.FADINGEDGE);
        lvSearch .setVerticalFadingEdgeEnabled(false);
        
		tvNoResult = (TextView) findViewById(R.id.tvNoResults);

		tvSearchQuery = (TextView) findViewById(R.id.tvSearchQuery);
		tvSearchLocation = (TextView) findViewById(R.id.tvSearchLocation);

		btnSort = (ImageButton) findViewById(R.id.ibSort);
		btnSearchDelete = (ImageButton) findViewById(R.id.btnSearchDelete);
		btnSearchRename = (ImageButton) findViewById(R.id.btnSearchRename);
		btnSearchOpenAs = (ImageButton) findViewById(R.id.btnSearchOpenAs);
		btnSearchSend = (ImageButton) findViewById(R.id.btnSearchSend);
		btnSearchProperties = (ImageButton) findViewById(R.id.btnSearchProperties);

		btnSelectConfirm = (ImageButton) findViewById(R.id.btnSelectConfirm);
		btnSelectAll = (ImageButton) findViewById(R.id.btnSelectAll);
		btnDeselectAll = (ImageButton) findViewById(R.id.btnSelectNone);
		
		// Looked up through mActivity because actionBar is static; mActivity is set a few lines
		// above for this reason.
		actionBar = (LinearLayout) mActivity.findViewById(R.id.linearlayoutSearchActions);
		llSelectBar = (LinearLayout) findViewById(R.id.linearlayoutPagetitleSelectbar_ref);
		tvCountSelected = (TextView) findViewById(R.id.tvSpacer);

		btnSort.setOnClickListener(btnSort_OnClick);
		btnSearchDelete.setOnClickListener(btnSearchDelete_OnClick);
		btnSearchRename.setOnClickListener(btnSearchRename_OnClick);
		btnSearchOpenAs.setOnClickListener(btnSearchOpenAs_OnClick);
		btnSearchSend.setOnClickListener(btnSearchSend_OnClick); 
		btnSearchProperties.setOnClickListener(btnSearchProperties_OnClick);
		btnSelectConfirm.setOnClickListener(btnSelectConfirm_OnClick);
		btnSelectAll.setOnClickListener(btnSelectAll_OnClick);
		btnDeselectAll.setOnClickListener(btnDeselectAll_OnClick);

		btnSearchDelete.setOnLongClickListener(actionButton_OnLongClick);
		btnSearchRename.setOnLongClickListener(actionButton_OnLongClick);
		btnSearchOpenAs.setOnLongClickListener(actionButton_OnLongClick);
		btnSearchSend.setOnLongClickListener(actionButton_OnLongClick);
		btnSearchProperties.setOnLongClickListener(actionButton_OnLongClick);
		btnSelectAll.setOnLongClickListener(actionButton_OnLongClick);
		btnDeselectAll.setOnLongClickListener(actionButton_OnLongClick);

		// The bar starts hidden; it appears only once something is selected.
		actionBar.setVisibility(View.GONE);

		lvSearch.setOnItemClickListener(lvSearch_OnClick);
		lvSearch.setOnItemLongClickListener(lvSearch_OnLongClickListener);
	
		// Shared by every button animation in the static helpers.
		animScale = AnimationUtils.loadAnimation(this, R.anim.scale);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			btnSort.setVisibility(View.GONE);
		}

		// The comparators must exist before doSearch, since both the sort popup and asyncSearch
		// read them.
		byDirThenAlphaAsc = new CDirAlphaComparatorAsc();
		byDirThenSizeAsc = new CSizeComparatorAsc();
		byDirThenTypeAsc = new CTypeComparatorAsc();
		byDirThenDateAsc = new CDateComparatorAsc();

		byDirThenAlphaDesc = new CDirAlphaComparatorDesc();
		byDirThenSizeDesc = new CSizeComparatorDesc();
		byDirThenTypeDesc = new CTypeComparatorDesc();
		byDirThenDateDesc = new CDateComparatorDesc();
		
		getPreferences();
	
		btnTitle = (Button) findViewById(R.id.btnTitleClose);
		btnTitle.setText(mRes.getString(R.string.s_search));
		btnTitle.setOnClickListener(btnTitleClose_OnClick);

		clipboard = new CClipboard();
		rootFile = new CFile("/");
		
		// Both extras are required: trim on a missing extra throws NullPointerException. The
		// Intent's path replaces the preference value loaded by getPreferences.
		mSearchPath = intent.getStringExtra(CConstants.SEARCHPATH).trim();
		mQuery = intent.getStringExtra(SearchManager.QUERY).trim();	
		
		// Stores this search path as the last used one so a later search can default to it.
		savePreferences();
		
		Log.v("SEARCH", "Search path: " + mSearchPath);
		Log.v("SEARCH", "Query: " + mQuery);
		
		doSearch();
	}


	/**
	 * Opens a result: a directory is returned to the caller as EXTRA_PATH with RESULT_OK and this
	 * activity finishes; a file is sent out as ACTION_VIEW. Unreadable or vanished entries only
	 * get a toast.
	 */
	private void openFileAs(CFile file, CConstants.eOpenFileType fileType) {
		boolean bCurrentFolderReadable = file.exists() == true && file.canRead() == true; 
		if (bCurrentFolderReadable == true) {
			if (file.isDirectory() == true) {
				Intent intent = getIntent();
				intent.putExtra(CConstants.EXTRA_PATH, file.getAbsolutePath());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			else {
				Uri uriData = file.getUri();
				String mimeType = file.getMIMEtype();
				// AUTO keeps the MIME type CFile derives; any forced type overrides it, e.g. IMAGE
				// on "notes.txt" sends "image/jpeg" so an image viewer is offered.
				if (fileType != CConstants.eOpenFileType.AUTO) {
					switch (fileType) {
						case TEXT: {
							mimeType = "text/plain";
							break;
						}
						case IMAGE: {
							mimeType = "image/jpeg";
							break;
						}
						case AUDIO: {
							mimeType = "audio/mpeg";
							break;
						}
						case VIDEO: {
							mimeType = "video/mp4";
							break;
						}
						default: {
							mimeType = "text/plain";
							break;
						}	
					}
				}
				Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
				openFileIntent.setDataAndType(uriData, mimeType);
				try {
					startActivity(openFileIntent);
				} 
				catch (ActivityNotFoundException e) {
					Toast.makeText(this, R.string.s_noapplicationavailable, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else {
			Toast.makeText(this, R.string.s_notreadable, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Writes only the last search path; commit writes synchronously, so the value is stored before
	 * the search starts.
	 */
	private void savePreferences() {
		mRes = getResources();
				
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(mRes.getString(R.string.p_key_lastsearchpath), mSearchPath);			
        editor.commit();
	}
	
	/**
	 * Shares the selected entries that are readable files; directories and unreadable entries are
	 * silently dropped. One file uses ACTION_SEND, more use ACTION_SEND_MULTIPLE.
	 */
	private void sendFile(ArrayList<CFile> arr) {
		ArrayList<Uri> listOfFilesToBeSent = new ArrayList<Uri>();

		for (int i = 0; i < arr.size(); i++) { 
			// Example: two readable files and one folder selected give two URIs, so the
			// multiple-send branch is taken.
			if (arr.get(i).isSelected() == true && arr.get(i).canRead() == true && arr.get(i).isDirectory() == false) {
				listOfFilesToBeSent.add(arr.get(i).getUri());
			}
		}

		// The same MIME type from resources is set whatever the files actually are.
		String mimetype = mRes.getString(R.string.s_mime_imagejpg);
		if (listOfFilesToBeSent.size() > 0) {
			if (listOfFilesToBeSent.size() == 1) {
				Intent sendFileIntent = new Intent(Intent.ACTION_SEND);
				sendFileIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sendFileIntent.putExtra(Intent.EXTRA_STREAM, listOfFilesToBeSent.get(0));
				sendFileIntent.setType(mimetype);
				startActivity(Intent.createChooser(sendFileIntent, mRes.getString(R.string.s_sendfile)));
			}
			else {
				Intent sendFileIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				sendFileIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sendFileIntent.setType(mimetype);
				sendFileIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,listOfFilesToBeSent);
				startActivity(Intent.createChooser(sendFileIntent, mRes.getString(R.string.s_sendfile)));
			}
		} 
		else {
			// Reached when the filter left nothing, e.g. only folders selected.
			Toast.makeText(this, R.string.s_notreadable, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs the search off the UI thread: doInBackground collects and sorts hits, onPreExecute and
	 * onPostExecute show and dismiss a spinner and bind the results.
	 */
	private class asyncSearch extends AsyncTask<CSearchHelper, String, Boolean> {

		/**
		 * Private working list filled by walkin; it is copied into the shared list only after
		 * sorting, so the shown list does not change mid-walk.
		 */
		private ArrayList<CFile> searchResult;
		
		@Override
		protected Boolean doInBackground(CSearchHelper... params) {
			Boolean result = true;
			try {
				String searchPath = params[0].getSearchPath();
				String searchQuery = params[0].getSearchQuery();
				boolean useRoot = params[0].getUseRoot();
				
				searchResult = new ArrayList<CFile>();
				searchResult.clear();
			
				// Takes one of two paths: a single find command as root, or a recursive
				// java.io.File walk.
				walkin(new File(searchPath), searchQuery, useRoot);
			
				// sort result
				try {
					switch (params[0].getSortMode()) {
						case CConstants.SORT_NAME_ASC: {
							Collections.sort(searchResult, byDirThenAlphaAsc);
							break;
						}
						case CConstants.SORT_TYPE_ASC: {
							Collections.sort(searchResult, byDirThenTypeAsc);
							break;
						}
						case CConstants.SORT_SIZE_ASC: {
							Collections.sort(searchResult, byDirThenSizeAsc);
							break;
						}
						case CConstants.SORT_DATE_ASC: {
							Collections.sort(searchResult, byDirThenDateAsc);
							break;
						}
						case CConstants.SORT_NAME_DESC: {
							Collections.sort(searchResult, byDirThenAlphaDesc);
							break;
						}
						case CConstants.SORT_TYPE_DESC: {
							Collections.sort(searchResult, byDirThenTypeDesc);
							break;
						}
						case CConstants.SORT_SIZE_DESC: {
							Collections.sort(searchResult, byDirThenSizeDesc);
							break;
						}
						case CConstants.SORT_DATE_DESC: {
							Collections.sort(searchResult, byDirThenDateDesc);
							break;
						}
						default: {
							Collections.sort(searchResult, byDirThenAlphaAsc);
							break;
						}
					}
				}
				catch (Exception ex) {}
			
				params[0].getSearchResult().addAll(searchResult);
			}
			catch (OutOfMemoryError oom) {
				result = false;
			}
			return result;
		}

		@Override
        protected void onPostExecute(Boolean result) {
			try {
				// Errors while dismissing or binding are swallowed by the catch below, e.g. when
				// the activity's window is already gone.
				mPdSearch.dismiss();
				if (result == true) {
					if (mSearchResult.size() > 0) tvNoResult.setVisibility(View.INVISIBLE);
					else tvNoResult.setVisibility(View.VISIBLE);
				
					// A new adapter is built around the freshly filled mSearchResult each time
					// rather than refreshing the old one.
					fileAdapter = new CFileAdapter(ASearch.this, R.layout.row, mSearchResult, mShowThumbnails,mIconSize, CConstants.ACT_SEARCH, mUseRoot);
					lvSearch.setAdapter(fileAdapter);
					// Clears any action bar left over from before the search, such as after a
					// rename or delete.
					showActionBar(mCntxt, false);
				}
				else {
					tvNoResult.setVisibility(View.VISIBLE);
					tvNoResult.setText(mRes.getString(R.string.s_searchoutofmemoryerror));
				}
			}
			catch (Exception ex) {}
		
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPdSearch = new ProgressDialog(ASearch.this);
			mPdSearch.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPdSearch.setTitle(R.string.s_pleasewait);
			mPdSearch.setMessage(mRes.getString(R.string.s_searchsearching));
			// Not cancelable, so the user waits for the whole walk or find to finish.
			mPdSearch.setCancelable(false);
			mPdSearch.show();
		}
		
		/**
		 * Receives the directory paths passed to publishProgress during the walk; it ignores them.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
		}
		
		// escape characters that are special inside a double-quoted shell string
		private String escapeForShell(String s) {
			// Backslash is escaped first so the backslashes added for the other characters are not
			// doubled; e.g. a"b becomes a\"b and $HOME becomes \$HOME inside the quotes.
			return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
		}
		
		/**
		 * Appends every entry under dir whose name contains the query to searchResult, ignoring
		 * case in both modes.
		 */
		private void walkin(File dir, String query, boolean useRoot) {
			if (useRoot == true) {
				// use terminal to search for files
				try {
					if (query.trim().length() != 0) {
						// Example: dir "/sdcard" and query "photo" give find "/sdcard" -follow
						// -iname "*photo*"; -follow walks through symlinks and -iname matches
						// case-insensitively.
						String cmd = "find \"" + escapeForShell(dir.getAbsolutePath()) + "\" -follow -iname \"*" + escapeForShell(query) + "*\"";
						Command command = new Command(0, cmd) { 
							@Override 
							public void output(int id, String line) {
								// Each non-blank output line is one matching path from find.
								if (line.trim().length() != 0) {
									CFile file = new CFile(line);
									searchResult.add(file);
								}
							} 
						};
						// Blocks the background thread until find completes, so the sort that
						// follows sees every hit.
						RootTools.getShell(true).add(command).waitForFinish();
					}
				}
				catch (Exception ex) {}
			}
			else {
				// walk the directory tree recursively
				File listFile[] = dir.listFiles();
				// listFiles returns null for unreadable or non-directory paths; those are skipped
				// with no hits.
				if (listFile != null) {
					for (int i = 0; i < listFile.length; i++) {
						if (listFile[i].isDirectory()) {
							// Appending "/" makes "/sys" itself match "/sys/" while "/system"
							// becomes "/system/" and is still searched; /sys and /proc are
							// pseudo-filesystems.
							if (((listFile[i].getAbsolutePath() + "/").startsWith("/sys/") || (listFile[i].getAbsolutePath() + "/").startsWith("/proc/")) == false ) {
								// An empty query matches every name, since every string contains
								// "". Comparing upper case under Locale.US keeps results
								// independent of the device locale.
								if (listFile[i].getName().toUpperCase(Locale.US).contains(query.toUpperCase(Locale.US))) {
									CFile file = new CFile(listFile[i].getAbsolutePath());
									searchResult.add(file);
								}

								// A matching directory is added before its contents are walked, so
								// it precedes its children until sorting.
								walkin(listFile[i], query, useRoot);

								publishProgress(listFile[i].getAbsolutePath());
							}
						} 
						else {
							if (listFile[i].getName().toUpperCase(Locale.US).contains(query.toUpperCase(Locale.US))) {
								CFile file = new CFile(listFile[i].getAbsolutePath());
								searchResult.add(file);
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Deletes entries in the background, then reruns the search to refresh the list and warns when
	 * any deletion failed.
	 */
	private class deleteSelectedFiles extends AsyncTask<CDeleteHelper, Integer, Boolean> {

		private ProgressDialog pdDeleteFiles;
		
		@Override
		protected Boolean doInBackground(CDeleteHelper... params) {
			ArrayList<CFile> arr = params[0].getArrayList();
			int count = params[0].getNbrSelected();
			
			Boolean result = true;
			// A positive count deletes every flagged entry in the list; otherwise only the
			// helper's single file, and with neither the result is false.
			if (count > 0) {
				CFile file = null;
				for (int i = 0; i < arr.size(); i++) {
					file = arr.get(i);
					if (file.isSelected() == true) {
						boolean bDeleted = file.deleteFile();
						// One failure marks the result false but the loop goes on with the
						// remaining files.
						if (bDeleted == false) result = false;
					}
				}
			}
			else {
				if (params[0].getSingleFile() != null) {
					result = params[0].getSingleFile().deleteFile();
				}
				else {
					result = false;
				}
			}
			return result;
		}

		@Override
        protected void onPostExecute(Boolean result) {
			try {
				pdDeleteFiles.dismiss();
				
				// The list is rebuilt by searching again rather than removing entries one by one;
				// from "/" that shows the confirmation dialog again.
				doSearch();
				if (result == false) {
					Toast.makeText(ASearch.this, mRes.getString(R.string.s_notallfilesdeleted), Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception ex) {}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdDeleteFiles = new ProgressDialog(ASearch.this);
			pdDeleteFiles.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdDeleteFiles.setTitle(mRes.getString(R.string.s_pleasewait));
			pdDeleteFiles.setMessage(mRes.getString(R.string.s_deleteselectedfiles));

			// The spinner style shows no progress bar, so these max and progress values are not
			// displayed.
			pdDeleteFiles.setMax(clipboard.length());
			pdDeleteFiles.setProgress(0);
			pdDeleteFiles.setCancelable(false);
			pdDeleteFiles.show();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	
	/**
	 * The eight comparators serve both the sort popup and the post-search sort. They are created
	 * in onCreate, and they work on CFile lists, so CFile must extend File.
	 */
	private Comparator<File> byDirThenAlphaAsc;
	private Comparator<File> byDirThenTypeAsc;
	private Comparator<File> byDirThenSizeAsc;
	private Comparator<File> byDirThenDateAsc;
	private Comparator<File> byDirThenAlphaDesc;
	private Comparator<File> byDirThenTypeDesc;
	private Comparator<File> byDirThenSizeDesc;
	private Comparator<File> byDirThenDateDesc;
	
	/**
	 * Set by a long press that leaves something selected; cleared by actionDismissMultiselect.
	 * While true, a tap toggles selection instead of opening the entry.
	 */
	private boolean mMultiSelect = false;
}
