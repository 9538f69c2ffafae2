/*
 * Shows the properties of one file or folder whose path and root flag arrive as intent extras, and
 * lets the user change its permissions. onCreate applies the theme, inflates the layout, reads the
 * thumbnail preference, binds the views and builds the CFile, then setCurrentFileData fills every
 * view from that file. The file size is computed by a background task that writes into
 * tvPropFileSize, unless the path is the external storage root, where storage totals are shown
 * instead. Each permission checkbox click writes the full nine-box permission set back to the file
 * straight away.
 */
package com.zenvimex.filemanagerplus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenvimex.filemanagerplus.asynctasks.CGetFileSize;
import com.zenvimex.filemanagerplus.helpers.CGetFileSizeHelper;

import java.io.IOException;

public class AProperties extends Activity {

	private Button btnTitle;
	
	private CFile currentFile;
	/**
	 * Read once in onCreate from the default preferences; false when the key is absent.
	 */
	private Boolean showthumbnails;
	
	private TextView tvPropFileName;
	private TextView tvPropFileSize;
	private TextView tvPropFileDateTime;
	private TextView tvPropFileMimeType;
	private TextView tvPropFileLocation;
	private TextView tvPropReadable;
	private TextView tvPropWritable;
	private TextView tvPropHidden;
	private TextView tvPropStorageSizeValue;
	private TextView tvPropStorageFreeValue;
	private TextView tvPropStorageUsedValue;
	
	private CheckBox cbOwnerReadable;
	private CheckBox cbOwnerWritable ;
	private CheckBox cbOwnerExecutable ;
	private CheckBox cbGroupReadable;
	private CheckBox cbGroupWritable ;
	private CheckBox cbGroupExecutable ;
	private CheckBox cbOtherReadable;
	private CheckBox cbOtherWritable ;
	private CheckBox cbOtherExecutable ;

	private ImageView ivPropIcon;
	
	private LinearLayout linearlayoutStorageSize;
	private LinearLayout linearlayoutFileSize;

	private TableLayout tablelayoutProperties;
	private TableLayout tablelayoutRootPermissions;

	private Resources mRes;

	private final View.OnClickListener btnTitleClose_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			finish();
		}

	};
	
	/**
	 * Any checkbox click rebuilds the permission set from all nine boxes, not just the clicked
	 * one, so the value written always matches the whole grid; argument order is owner, group,
	 * other, each as read, write, execute.
	 */
	private final View.OnClickListener permissionCheck_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			CFilePermissions perm = new CFilePermissions(
					cbOwnerReadable.isChecked(), 
					cbOwnerWritable.isChecked(),
					cbOwnerExecutable.isChecked(),
					cbGroupReadable.isChecked(),
					cbGroupWritable.isChecked(),
					cbGroupExecutable.isChecked(),
					cbOtherReadable.isChecked(),
					cbOtherWritable.isChecked(),
					cbOtherExecutable.isChecked());
			
			currentFile.setPermissions(perm);
		}

	};

		
	/**
	 * Must run after setContentView, because findViewById looks up views in the inflated layout;
	 * the readable, writable and hidden fields are bound to the label views that later carry the
	 * check drawables.
	 */
	private void getInterfaceObjects() {
		
		btnTitle = (Button) findViewById(R.id.btnTitleClose);
		btnTitle.setOnClickListener(btnTitleClose_OnClick);

		tvPropFileName = (TextView) findViewById(R.id.tvPropFileName);
		tvPropFileSize = (TextView) findViewById(R.id.tvPropFileSize);
		tvPropFileDateTime = (TextView) findViewById(R.id.tvPropFileDateTime);
		tvPropFileMimeType = (TextView) findViewById(R.id.tvPropFileMimeType);
		tvPropFileLocation = (TextView) findViewById(R.id.tvPropFileLocation);
		ivPropIcon = (ImageView) findViewById(R.id.ivPropIcon);
		tvPropHidden = (TextView) findViewById(R.id.tvPropLabelHidden);
		tvPropReadable = (TextView) findViewById(R.id.tvPropLabelReadable);
		tvPropWritable = (TextView) findViewById(R.id.tvPropLabelWritable);
		
		tvPropStorageSizeValue = (TextView) findViewById(R.id.tvPropStorageSizeValue);
		tvPropStorageFreeValue = (TextView) findViewById(R.id.tvPropStorageFreeValue);
		tvPropStorageUsedValue = (TextView) findViewById(R.id.tvPropStorageUsedValue);
		linearlayoutStorageSize = (LinearLayout) findViewById(R.id.linearlayoutStorageSize);
		linearlayoutFileSize = (LinearLayout) findViewById(R.id.linearlayoutFileSize);
		tablelayoutProperties = (TableLayout) findViewById(R.id.tablelayoutProperties);
		tablelayoutRootPermissions = (TableLayout) findViewById(R.id.tablelayoutRootPermissions);
		
		cbOwnerReadable = (CheckBox) findViewById(R.id.cbPermReadOwner);
		cbOwnerWritable = (CheckBox) findViewById(R.id.cbPermWriteOwner);
		cbOwnerExecutable = (CheckBox) findViewById(R.id.cbPermExecOwner);
		cbGroupReadable = (CheckBox) findViewById(R.id.cbPermReadGroup);
		cbGroupWritable = (CheckBox) findViewById(R.id.cbPermWriteGroup);
		cbGroupExecutable = (CheckBox) findViewById(R.id.cbPermExecGroup);
		cbOtherReadable = (CheckBox) findViewById(R.id.cbPermReadOther);
		cbOtherWritable = (CheckBox) findViewById(R.id.cbPermWriteOther);
		cbOtherExecutable = (CheckBox) findViewById(R.id.cbPermExecOther);
		
		cbOwnerReadable.setOnClickListener(permissionCheck_OnClick);
		cbOwnerWritable.setOnClickListener(permissionCheck_OnClick);
		cbOwnerExecutable.setOnClickListener(permissionCheck_OnClick);
		cbGroupReadable.setOnClickListener(permissionCheck_OnClick);
		cbGroupWritable.setOnClickListener(permissionCheck_OnClick);
		cbGroupExecutable.setOnClickListener(permissionCheck_OnClick);
		cbOtherReadable.setOnClickListener(permissionCheck_OnClick);
		cbOtherWritable.setOnClickListener(permissionCheck_OnClick);
		cbOtherExecutable.setOnClickListener(permissionCheck_OnClick);
		
	}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Runs before setContentView, so any theme it applies is in place when the layout is
		// inflated.
		CUtils.switchTheme(this);
        setContentView(R.layout.properties);
        
		mRes = getResources();
		
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		showthumbnails = settings.getBoolean(mRes.getString(R.string.p_key_showthumbnails), false); 
        
        // Views must be bound before setCurrentFileData writes into them.
        getInterfaceObjects();

		final Intent intentProperties = getIntent();
		final Bundle extrasProperties = intentProperties.getExtras();
		// Requires the launching intent to carry CURRENT_FILE; a missing USE_ROOT extra reads as
		// false.
		currentFile = new CFile(extrasProperties.getString(CConstants.CURRENT_FILE));
		// Set before setCurrentFileData, so every later query on the file uses the chosen root
		// mode.
		currentFile.setUseRoot(extrasProperties.getBoolean(CConstants.USE_ROOT));
        
		setCurrentFileData(currentFile);
    }

    /**
     * Fills every view from the file: title and type, icon or thumbnail, name, date and location,
     * then either storage totals or an async file size, the hidden/readable/writable marks, the
     * permission boxes, and finally which table is visible.
     */
    private void setCurrentFileData(CFile currentFile) {
    	
    	if (currentFile.isDirectory()) {
    		btnTitle.setText(mRes.getString(R.string.s_props_directoryproperties));
    		tvPropFileMimeType.setText(mRes.getString(R.string.s_props_folder));
    	} else {
    		btnTitle.setText(mRes.getString(R.string.s_props_fileproperties));
    		tvPropFileMimeType.setText(currentFile.getMIMEtype());
    	}

    	// The generic large icon is set first and may be replaced by a thumbnail further down.
    	ivPropIcon.setImageResource(currentFile.getFileIcon(CFile.eIconSize.LARGE));
		
		tvPropFileName.setText(currentFile.getName());
		tvPropFileDateTime.setText(currentFile.getLastModDateTime());
		tvPropFileLocation.setText(currentFile.getParentFile().getAbsolutePath());
    	
    	String currFilePath = currentFile.getAbsolutePath();
		String extStorDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			
		// Exact string equality, so only the storage root itself takes this branch; any folder
		// inside it shows its own size instead.
		if (currFilePath.equals(extStorDir)) {
			// Current directory is the root of the expternal storage, so show data from this storage instead
			linearlayoutStorageSize.setVisibility(LinearLayout.VISIBLE);
			linearlayoutFileSize.setVisibility(LinearLayout.GONE);
			
			// Store reference to the class handling the storage-calculations
			CStorageInfo storageinfo = new CStorageInfo(this);
			
			// Show Storage properties
			tvPropStorageSizeValue.setText(storageinfo.getTotalExternalSize());
			tvPropStorageFreeValue.setText(storageinfo.getTotalExternalAvailable());
			tvPropStorageUsedValue.setText(storageinfo.getTotalExternalUsed());
		} else {
			// Show normal file size data instead
			linearlayoutStorageSize.setVisibility(LinearLayout.GONE);
			linearlayoutFileSize.setVisibility(LinearLayout.VISIBLE);
			// The helper carries the target TextView and resources, so the background task can
			// write the formatted size there when it finishes; until then the size field keeps its
			// layout text.
			CGetFileSizeHelper helper = new CGetFileSizeHelper(currentFile, tvPropFileSize, mRes);
			new CGetFileSize().execute(helper);
		}
		
		// Thumbnails are tried only for images, videos and files with an "apk" extension in any
		// letter case, and only when the preference is on; the icon changes only if a thumbnail
		// actually exists.
		if ((currentFile.isImage() || 
				currentFile.getExtension().equalsIgnoreCase("APK") ||
				currentFile.isVideo()) && showthumbnails) {
			CThumbnail tn = new CThumbnail(currentFile, getApplicationContext(), CFile.eIconSize.LARGE);
			if (tn.fileHasThumbnail())
				ivPropIcon.setImageBitmap(tn.getThumbnail()); // Set retrieved file Thumbnail
		}
		
    	// The check drawables come from the current theme's ListSelect attributes; the TypedArray
    	// is recycled once both drawables have been read.
    	final TypedArray atts = this.obtainStyledAttributes(R.styleable.ListSelect);
    	
    	final Drawable checkEnabled = atts.getDrawable(R.styleable.ListSelect_ListFileSelectEnabled);
    	final Drawable checkDisabled = atts.getDrawable(R.styleable.ListSelect_ListFileSelectDisabled);
    	atts.recycle();
    	
		if (currentFile.isHidden()) {
			// The drawable goes in the right-hand slot (arguments are left, top, right, bottom).
			tvPropHidden.setCompoundDrawablesWithIntrinsicBounds(null, null, checkEnabled, null);
		} else {
			tvPropHidden.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDisabled, null);
		}
		if (currentFile.canRead()) {
			tvPropReadable.setCompoundDrawablesWithIntrinsicBounds(null, null, checkEnabled, null);
		} else {
			tvPropReadable.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDisabled, null);
		}
		if (currentFile.canWrite()) {
			tvPropWritable.setCompoundDrawablesWithIntrinsicBounds(null, null, checkEnabled, null);
		} else {
			tvPropWritable.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDisabled, null);
		}
		
		// When no permission set is returned, the checkboxes keep their layout defaults.
		CFilePermissions perm = currentFile.getPermissions();
		if (perm != null) { 
			cbOwnerReadable.setChecked(perm.isOwnerReadable());
			cbOwnerWritable.setChecked(perm.isOwnerWriteable());
			cbOwnerExecutable.setChecked(perm.isOwnerExecutable());
			cbGroupReadable.setChecked(perm.isGroupReadable());
			cbGroupWritable.setChecked(perm.isGroupWriteable());
			cbGroupExecutable.setChecked(perm.isGroupExecutable());
			cbOtherReadable.setChecked(perm.isOtherReadable());
			cbOtherWritable.setChecked(perm.isOtherWriteable());
			cbOtherExecutable.setChecked(perm.isOtherExecutable());
		}

		// Starts as true, so if resolving a canonical path throws, the file is treated as being on
		// external storage.
		boolean isPathOnSDcard = true;
    	try {
    		String sdcard = Environment.getExternalStorageDirectory().getCanonicalPath();
			// A prefix test on canonical paths, so symbolic links are resolved before comparing.
			isPathOnSDcard = currentFile.getCanonicalPath().startsWith(sdcard);
		} catch (IOException e) {
		}

		// Only when permissions are known and the path lies outside external storage is the
		// permission grid shown in place of the plain properties table.
		if (perm != null && !isPathOnSDcard) {
			tablelayoutProperties.setVisibility(TableLayout.GONE);
			tablelayoutRootPermissions.setVisibility(TableLayout.VISIBLE);
			
		} else {
			tablelayoutProperties.setVisibility(TableLayout.VISIBLE);
			tablelayoutRootPermissions.setVisibility(TableLayout.GONE);
		}

    }
    	
}
