/*
 * Shows a list of folders, one row per File, in a reusable text row. The last item in the list
 * gets an open-folder icon and every other item a closed one.
 */
package com.zenvimex.filemanagerplus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class CTreeAdapter extends ArrayAdapter<File> {

	private final Context mCntxt;
	private final ArrayList<File> mArrFiles;
	private final Resources mRes;	

	public CTreeAdapter(Context context, int textViewResourceId, ArrayList<File> items)
	{
		super(context, textViewResourceId, items);
		mArrFiles = items;
		mCntxt = context;	
		mRes = mCntxt.getResources();
	}	
	
	static class ViewHolder {
		TextView tvFolderName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		ViewHolder holder;
		// Rows are inflated only when no recycled view is given; the ViewHolder saves a
		// findViewById on each reuse.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mCntxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			v = vi.inflate(R.layout.tree_item, null);
			holder = new ViewHolder();	        
			holder.tvFolderName = (TextView) v.findViewById(R.id.tvFolderNameItem);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Get the current visible file item 
		final File currentFile = mArrFiles.get(position);
		
		if(currentFile != null)
		{
			String folderName = currentFile.getName();
			
			// If we are the root folder, show a "/"
			if(folderName.equalsIgnoreCase(""))
			{
				folderName = "/";				
			}
			
			// Display folder name
			holder.tvFolderName.setText(folderName);
			// Only below API level 11 is the text set to black; newer levels keep the layout's
			// color.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{				
				holder.tvFolderName.setTextColor(Color.BLACK);
			}
			
			// Display the correct icon
			if(position == mArrFiles.size() -1)
			{
				// Last item -> folder open icon
				holder.tvFolderName.setCompoundDrawablesWithIntrinsicBounds(mRes.getDrawable(R.drawable.ic_action_folder_open), null, null, null);
			}
			else
			{
				// Default -> folder icon
				holder.tvFolderName.setCompoundDrawablesWithIntrinsicBounds(mRes.getDrawable(R.drawable.ic_action_folder_closed), null, null, null);		
			}
		}	
		return v;
	}

}
