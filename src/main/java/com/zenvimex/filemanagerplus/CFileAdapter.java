/*
 * Binds a list of CFile entries to row views for either a list or a grid, reusing each inflated
 * view through a holder kept in its tag. getView picks the layout from the parent type and fills
 * in the name, icon, executable or symlink badge, size text, optional thumbnail and selection
 * colours. The icon size, thumbnail and scrolling setters only change fields that later getView
 * calls read. The selection queries scan the same item list that the adapter displays.
 */
package com.zenvimex.filemanagerplus;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvimex.filemanagerplus.CFile.eIconSize;

import java.util.ArrayList;

public class CFileAdapter extends ArrayAdapter<CFile>
{
	private final Context parentContext;
	private final ArrayList<CFile> mItems;
	/**
	 * While true, getView skips building a CThumbnail and shows a placeholder drawable instead, so
	 * thumbnails are not produced during a scroll.
	 */
	private boolean scrolling = false;
	private CFile.eIconSize iconSize;
	private final Resources mRes;
	private final boolean mUseRoot;
	private boolean showThumbnails;

	/**
	 * Cached on each inflated view's tag so that recycled views skip the findViewById lookups.
	 */
	static class ViewHolder
	{
		TextView tvFilename;
		TextView tvFilesize;
		ImageView ivIcon;
		ImageView ivSymlink;
		LinearLayout llRow;
	}

	/**
	 * The resource id only goes to the superclass; getView inflates R.layout.row or
	 * R.layout.rowgrid itself.
	 */
	public CFileAdapter(Context context, int textViewResourceId, ArrayList<CFile> items, boolean showtn, eIconSize isize, int act, boolean useroot)
	{
		super(context, textViewResourceId, items);
		this.mItems = items;
		this.parentContext = context;
		this.showThumbnails = showtn;
		this.iconSize = isize;
		this.mRes = context.getResources();
		this.mUseRoot = useroot;
	}

	public int countSelected()
	{
		int count = 0;
		// Scans the whole list on every call; an empty list gives 0.
		for(int i=0; i < this.mItems.size(); i++) if(this.mItems.get(i).isSelected()) count++;
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// The layout is chosen only when a view is first inflated, so a recycled view keeps the
		// row or grid layout it was built with.
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(parent instanceof GridView)
			{
				convertView = inflater.inflate(R.layout.rowgrid, parent, false);
			}
			else
			{
				convertView = inflater.inflate(R.layout.row, parent, false);
			}
			holder = new ViewHolder();
			holder.tvFilename = (TextView)convertView.findViewById(R.id.tvFilename);
			holder.tvFilesize = (TextView)convertView.findViewById(R.id.tvFilesize);
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
			holder.ivSymlink = (ImageView)convertView.findViewById(R.id.ivSymlink);
			holder.llRow = (LinearLayout)convertView.findViewById(R.id.linearlayoutRowSelect);
			convertView.setTag(holder);
		}
		else holder = (ViewHolder)convertView.getTag();

		try
		{
			CFile file = mItems.get(position);
			if(file != null)
			{
				// Set before any other query on the file, since the later calls on it may depend
				// on this flag.
				file.setUseRoot(mUseRoot);
				holder.tvFilename.setText(file.getName());

				holder.ivIcon.setImageResource(file.getFileIcon(this.iconSize));
				// The executable check comes first, so a file that is both executable and a
				// symlink shows the executable badge; INVISIBLE keeps the badge's space in the
				// layout.
				if(file.isExecutable())
				{
					if(this.iconSize ==	eIconSize.SMALL)
						holder.ivSymlink.setImageResource(R.drawable.s_executable);
					else
						holder.ivSymlink.setImageResource(R.drawable.l_executable);
					holder.ivSymlink.setVisibility(View.VISIBLE);
				}
				else if(file.isSymlink())
				{
					holder.ivSymlink.setImageResource(R.drawable.symlink);
					holder.ivSymlink.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.ivSymlink.setVisibility(View.INVISIBLE);
				}
				// A grid cell shows the size only and a list row shows size and date; in both, the
				// "<files>" placeholder becomes the localized word.
				if(parent instanceof GridView)
				{
					holder.tvFilesize.setText(file.getDisplaySize().replace("<files>", mRes.getString(R.string.s_files)));
				}
				else
				{
					holder.tvFilesize.setText(file.getDisplaySizeDate().replace("<files>", mRes.getString(R.string.s_files)));
				}
				// Only non-directory images, APKs and videos get thumbnails, and only when
				// enabled; if CThumbnail has none, the getFileIcon icon set above stays.
				if((file.isImage() || file.getExtension().equalsIgnoreCase("APK") || file.isVideo()) && this.showThumbnails)
				{
					if(!file.isDirectory())
					{
						if(!this.scrolling)
						{
							CThumbnail tn = new CThumbnail(file, this.parentContext, this.iconSize);
							if(tn.fileHasThumbnail()) 
							{	
								holder.ivIcon.setImageBitmap(tn.getThumbnail());
							}
						}
						else
						{
							// While scrolling, an APK gets its own icon and images and videos get
							// a generic thumbnail placeholder, each in the current icon size.
							if(file.getExtension().equalsIgnoreCase("APK"))
							{
								if(this.iconSize == eIconSize.SMALL)
								{
									holder.ivIcon.setImageResource(R.drawable.s_file_apk);
								}
								else
								{
									holder.ivIcon.setImageResource(R.drawable.l_file_apk);
								}
							
							}
							else
							{
								if(this.iconSize == eIconSize.SMALL)
								{
									holder.ivIcon.setImageResource(R.drawable.s_file_thumb);
								}
								else
								{
									holder.ivIcon.setImageResource(R.drawable.l_file_thumb);
								}
							}
							
						}
					}
				}
				
				// Colours come from the theme's ListSelect attributes and fall back to black when
				// missing; the array is recycled once read.
				TypedArray atts = this.parentContext.obtainStyledAttributes(R.styleable.ListSelect);
				if(file.isSelected())
				{
					holder.llRow.setBackgroundColor(atts.getColor(R.styleable.ListSelect_ListSelectColor, Color.BLACK));
					holder.tvFilename.setTextColor(atts.getColor(R.styleable.ListSelect_ListTextSelectColor, Color.BLACK));
				}
				else
				{
					holder.llRow.setBackgroundColor(Color.TRANSPARENT);
					holder.tvFilename.setTextColor(atts.getColor(R.styleable.ListSelect_ListTextDefaultColor, Color.BLACK));
				}
				atts.recycle();
				
				// At SMALL icon size the size line is removed from the layout entirely.
				if(this.iconSize == eIconSize.SMALL)
					holder.tvFilesize.setVisibility(View.GONE);
				else
					holder.tvFilesize.setVisibility(View.VISIBLE);
			}
		}
		catch(IndexOutOfBoundsException ex)
		{
			// A position past the list's end shows the error text in both fields instead of
			// failing; the icon and badge keep whatever the recycled view last showed.
			holder.tvFilename.setText(R.string.s_genericerror);
			holder.tvFilesize.setText(R.string.s_genericerror);
		}

		return convertView;
	}

	/**
	 * Stops at the first selected entry, unlike countSelected; an empty list gives false.
	 */
	public boolean hasSelectedItems()
	{
		int i = 0;
		boolean foundSelectedItems = false;
		while(!foundSelectedItems && i < this.mItems.size())
		{
			if(this.mItems.get(i).isSelected()) foundSelectedItems = true;
			i++;
		}
		return foundSelectedItems;
	}

	public void setIconSize(CFile.eIconSize is)
	{
		this.iconSize = is;
	}

	public void showThumbnails(boolean value)
	{
		this.showThumbnails = value;
	}

	public void toggleScrolling(boolean isScrolling)
	{
		this.scrolling = isScrolling;
	}
}
