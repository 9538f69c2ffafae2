/*
 * Lists saved bookmarks and returns the chosen one to the caller. onCreate fills a ListView
 * through CBookmarkAdapter with the list that CBookmarkList supplies. Each of the three change
 * paths works the same way: deleting a bookmark whose directory is missing, editing from the
 * context menu, and deleting from the context menu. Each one changes the bookmark through
 * CBookmark, calls Refresh on the CBookmarkList, then notifies the adapter. Tapping a bookmark
 * whose directory exists ends the activity with RESULT_OK and the path. Tapping one whose
 * directory is gone offers to delete it.
 */
package com.zenvimex.filemanagerplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class ABookmarks extends Activity {

	/**
	 * The adapter shows this same list object, so a row position from the list view indexes
	 * straight into it.
	 */
	private ArrayList<CBookmark> mArrAllBookmarks;
	private CBookmarkAdapter mInterfaceAdapter;

	private Context mCntxt;
	private Resources mRes;
	private Button btnTitle;
	private ListView lvBookmarks;
	private CBookmarkList mBookmarksList;

	private final View.OnClickListener btnTitleClose_OnClick = new View.OnClickListener() {
		public void onClick(View view) {
			finish();
		}
	};

	private final AdapterView.OnItemClickListener lvBookmarks_OnClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// The tapped row's bookmark is read from the list view. Whether its path exists
			// decides between returning it and offering deletion.
			final CBookmark selBookmark = (CBookmark) ((ListView) parent).getItemAtPosition(position);

			final CFile selDirectory = new CFile(selBookmark.getPath());

			if (selDirectory.exists()) {
				// The intent that started this activity is reused as the result, with EXTRA_PATH
				// set to the bookmark path, so the starting activity receives the path with
				// RESULT_OK.
				final Intent intent = ABookmarks.this.getIntent();
				intent.putExtra(CConstants.EXTRA_PATH, selBookmark.getPath());
				ABookmarks.this.setResult(RESULT_OK, intent);
				ABookmarks.this.finish();

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(ABookmarks.this);
				// Only an OK button is set and cancel is turned off, so the dialog closes only by
				// confirming the deletion.
				builder.setMessage(ABookmarks.this.mRes.getString(R.string.s_confirminvalidbookmarkdelete)).setTitle(ABookmarks.this.mRes.getString(R.string.s_delete)).setIcon(R.drawable.ic_action_warning).setCancelable(false).setPositiveButton(R.string.s_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						ABookmarks.this.mArrAllBookmarks.get(position).deleteBookmark();

						// Refresh is called before the adapter is notified, so the list view
						// redraws after the bookmark store has been reloaded.
						ABookmarks.this.mBookmarksList.Refresh();
						ABookmarks.this.mInterfaceAdapter.notifyDataSetChanged();

					}
				});

				final AlertDialog alertDelete = builder.create();
				alertDelete.show();
			}
		}

	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// info.position is the adapter position of the long-pressed row. Because the adapter wraps
		// mArrAllBookmarks, it is used as an index into that list in both cases below.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.bookmarkEdit:
			final LayoutInflater inflater = getLayoutInflater();
			final View layout = inflater.inflate(R.layout.bookmarkdialog, (ViewGroup) findViewById(R.id.linearlayoutInputDialog));

			final EditText editBookmarkName = (EditText) layout.findViewById(R.id.editBookmarkName);
			final EditText editBookmarkPath = (EditText) layout.findViewById(R.id.editBookmarkPath);

			// The two dialog fields are filled from the selected bookmark, so the user edits its
			// current name and path rather than starting blank.
			final CBookmark selectedBookmark = mArrAllBookmarks.get(info.position);

			editBookmarkName.setText(selectedBookmark.getDescr());
			editBookmarkPath.setText(selectedBookmark.getPath());

			final AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(mRes.getString(R.string.s_editbookmark));
			alert.setView(layout);

			alert.setPositiveButton(R.string.s_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					// The bookmark id is the CFile hash of the entered path, so a changed path gives
					// a different id; the edited bookmark is deleted before the new one is saved.
					final int fileHash = new CFile(editBookmarkPath.getText().toString()).hashCode();

					final CBookmark newBookmark = new CBookmark(mCntxt, fileHash, editBookmarkPath.getText().toString(), editBookmarkName.getText().toString());
					// The old bookmark is deleted only once the new one passes isValid, so an
					// entry that isValid rejects only shows the toast and leaves the stored
					// bookmark as it was.
					if (newBookmark.isValid()) {
						selectedBookmark.deleteBookmark();
						newBookmark.saveBookmark();

						mBookmarksList.Refresh();
						mInterfaceAdapter.notifyDataSetChanged();

					} else {
						Toast.makeText(mCntxt, mRes.getString(R.string.s_unablesavebookmark), Toast.LENGTH_LONG).show();
					}

				}
			});

			// The cancel handler is empty. Pressing the button just closes the dialog and leaves
			// the bookmark unchanged.
			alert.setNegativeButton(R.string.s_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.

				}
			});

			alert.show();

			return true;

		case R.id.bookmarkDelete:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// Yes deletes the long-pressed bookmark and refreshes the list. No cancels the dialog.
			// Cancel is turned off, so one of the two buttons must be chosen.
			builder.setMessage(mRes.getString(R.string.s_confirmbookmarkdelete)).setTitle(mRes.getString(R.string.s_delete)).setIcon(R.drawable.ic_action_warning).setCancelable(false).setPositiveButton(R.string.s_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					ABookmarks.this.mArrAllBookmarks.get(info.position).deleteBookmark();

					ABookmarks.this.mBookmarksList.Refresh();
					ABookmarks.this.mInterfaceAdapter.notifyDataSetChanged();
				}
			}).setNegativeButton(R.string.s_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			final AlertDialog alertDelete = builder.create();
			alertDelete.show();

			return true;

		default:
			// Menu items other than edit and delete get the default handling.
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is switched before setContentView so the views inflated from the layout pick
		// it up.
		CUtils.switchTheme(this);

		this.setContentView(R.layout.bookmarks);

		// The application context, not the activity, is used for the toasts and for the bookmarks
		// built in the edit dialog.
		mCntxt = this.getApplicationContext();
		mRes = this.getResources();

		btnTitle = (Button) this.findViewById(R.id.btnTitleClose);
		btnTitle.setText(mRes.getString(R.string.s_bookmarks));
		btnTitle.setOnClickListener(btnTitleClose_OnClick);

		lvBookmarks = (ListView) this.findViewById(R.id.lvBookmarks);
		// Registering the list for a context menu makes a long press call onCreateContextMenu,
		// with the row position carried in the menu info.
		registerForContextMenu(lvBookmarks);
		lvBookmarks.setOnItemClickListener(lvBookmarks_OnClick);
		lvBookmarks.setVerticalFadingEdgeEnabled(false);

		mBookmarksList = new CBookmarkList(this);
		mArrAllBookmarks = mBookmarksList.getBookmarkList();

		mInterfaceAdapter = new CBookmarkAdapter(this, R.layout.bookmarkrow, mArrAllBookmarks);
		lvBookmarks.setAdapter(mInterfaceAdapter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// The inflated menu supplies the bookmarkEdit and bookmarkDelete ids that
		// onContextItemSelected switches on.
		inflater.inflate(R.menu.bookmark_context_menu, menu);
		menu.setHeaderTitle(R.string.s_operations);
	}
}
