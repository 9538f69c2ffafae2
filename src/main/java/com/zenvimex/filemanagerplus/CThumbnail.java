package com.zenvimex.filemanagerplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * This class handles one thumbnail.<br> It doesn't generate the
 * thumbnail.<br> To generate the thumbnails see {@link CThumbnailGenerator}.
 */
public class CThumbnail {

	private final CFile mFile;
	private final CFile mCacheDir;
	private final CFile mCacheFile;
	private final Context mCntxt;
	private final CFile.eIconSize mIconSize;

	// Small size thumbnail
	private int mSmallImageHeight;
	private int mSmallImageWidth;
	private int mSmallApkSize;

	private static CFile getCacheDir()
	{
		return new CFile(CConstants.EXTCACHEDIR);
	}
	
	public CThumbnail(CFile file, Context cntxt, CFile.eIconSize size)
	{
		mFile = file;
		
		mCacheDir = getCacheDir();
		
		// The name is "TN" plus the source file's hashCode. CThumbnailGenerator.writeFile builds
		// the same name, so the two must stay in step or thumbnails are never found.
		mCacheFile = new CFile(mCacheDir.getAbsolutePath(), "TN" + file.hashCode());

		mIconSize = size;
		mCntxt = cntxt;
				
		// Set thumbnail size
		setThumbnailSize(mCntxt.getResources().getDisplayMetrics().densityDpi);
	}
	
	/**
	 * Check if a thumbnail for the file exists.
	 * 
	 * @return Returns true if a thumbnail for the file exists.
	 * 
	 */
	public boolean fileHasThumbnail() 
	{
		return mCacheFile.exists();
	}
		
	/**
	 * Get the thumbnail for the file if it exists.
	 * 
	 * @return Returns the thumbnail of the file.
	 */
	public Bitmap getThumbnail() 
	{
		// An undecodable cache file or running out of memory yields null rather than an exception.
		Bitmap image = null;

		// Valid file?
		boolean fileExists = mCacheFile.exists();

		try {
			
			if(fileExists)
			{
				image = BitmapFactory.decodeFile(mCacheFile.getAbsolutePath());
			
				// Only SMALL thumbnails are rescaled. Other sizes return the bitmap at the size it
				// was stored.
				if(mIconSize == CFile.eIconSize.SMALL)
				{
					if(mFile.isImage())
					{
						//Resize image to display size
						image = Bitmap.createScaledBitmap(image, mSmallImageWidth, mSmallImageHeight, true);
					}
					else // APK or video
					{
						//Resize image to display size
						image = Bitmap.createScaledBitmap(image, mSmallApkSize, mSmallApkSize, true);
					}				
				}
			}
			
		} catch (OutOfMemoryError err) {
			image = null;	
		}  catch (NullPointerException err2) {
			image = null;	
		}
		
		return image;
	}

	/**
	 * Small image thumbnails keep a 4:3 ratio; APK and video icons are square. Unknown densities
	 * fall back to the high-density values.
	 */
	private void setThumbnailSize(int densityDPI)
	{
		switch (densityDPI) {
		
		case DisplayMetrics.DENSITY_LOW:
			mSmallImageHeight = 24;
			mSmallImageWidth = 32;
			mSmallApkSize = 24;
			break;
			
		case DisplayMetrics.DENSITY_MEDIUM:
			mSmallImageHeight = 32;
			mSmallImageWidth = 42;
			mSmallApkSize = 32;
			break;

		case DisplayMetrics.DENSITY_TV:
			mSmallImageHeight = 48;
			mSmallImageWidth = 64;
			mSmallApkSize = 48;
			break;
			
		case DisplayMetrics.DENSITY_HIGH: 
			mSmallImageHeight = 48;
			mSmallImageWidth = 64;
			mSmallApkSize = 48;		
			break;
			
		case DisplayMetrics.DENSITY_XHIGH: // 2.0
			mSmallImageHeight = 72;
			mSmallImageWidth = 96;
			mSmallApkSize = 72;
			break;
		
		default: // same sizes as DisplayMetrics.DENSITY_HIGH
			mSmallImageHeight = 48;
			mSmallImageWidth = 64;
			mSmallApkSize = 48;			
			break;
		}		
	}	
}
