/*
 * Builds the cached thumbnails that CThumbnail later reads back. The constructor keeps only the
 * files that can get a thumbnail and picks the large pixel sizes from the screen density.
 * folderNeedsThumbs tells whether any cache entry is missing. generateThumbnail then makes one
 * thumbnail per call: an APK icon, a downsampled image or a video frame is scaled to cover the
 * thumbnail area, cropped, framed and written to the cache directory. clearCache removes that
 * whole directory.
 */
package com.zenvimex.filemanagerplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CThumbnailGenerator {

	/**
	 * Holds only regular files that are images, videos or APKs (by case-insensitive extension); it
	 * is filled once in the constructor.
	 */
	private final ArrayList<CFile> mList = new ArrayList<CFile>();
	private final Context mCntxt;
	private final CFile mCacheDir;
	/**
	 * These start values are always replaced in the constructor, since both density switches have
	 * a default branch.
	 */
	private int LARGE_THUMBNAIL_HEIGHT = 72;
	private int LARGE_THUMBNAIL_WIDTH = 96;
	private int LARGE_APK_ICON_SIZE = 48;
	
	private final static int COMPRESSION_QUALITY = 60;
	
	public static boolean clearCache()
	{
		CFile CacheDir = getCacheDir();
		// Deletes the shared cache directory, so every thumbnail has to be generated again.
		return CacheDir.deleteFile();
	}
	
	private static CFile getCacheDir()
	{
		return new CFile(CConstants.EXTCACHEDIR);
	}
	
	public CThumbnailGenerator(ArrayList<CFile> list, Context cntxt)
	{
		mList.clear();
		mCntxt = cntxt;
		
		mCacheDir = getCacheDir();
		if(!mCacheDir.exists())
		{
			createCacheDir();
		}
		
		for(int i=0; i< list.size(); i++)
		{
			// A file is kept only if it is a regular file and also an image, an APK or a video;
			// folders and other types never get a thumbnail.
			if(	list.get(i).isFile() && 
				(	
					list.get(i).isImage() ||
					list.get(i).getExtension().equalsIgnoreCase("APK") ||
					list.get(i).isVideo()					
				))
			{
				mList.add(list.get(i));
			}
		}	
		
		// Get large sizes		
		switch (mCntxt.getResources().getDisplayMetrics().densityDpi) {
	        // Thumbnail sizes keep a 4:3 shape except at low density (42x32); for example, XHIGH
	        // gives 128x96.
	        case DisplayMetrics.DENSITY_LOW:    
	        	LARGE_THUMBNAIL_HEIGHT = 32;
        		LARGE_THUMBNAIL_WIDTH = 42;
	        	break;
	        
	        case DisplayMetrics.DENSITY_MEDIUM:    
	        	LARGE_THUMBNAIL_HEIGHT = 48;
        		LARGE_THUMBNAIL_WIDTH = 64;
	        	break;
	        
	        case DisplayMetrics.DENSITY_HIGH:
			
			case DisplayMetrics.DENSITY_TV: 
        		LARGE_THUMBNAIL_HEIGHT = 72;
        		LARGE_THUMBNAIL_WIDTH = 96;
	        	break;
	        
	        case DisplayMetrics.DENSITY_XHIGH: 
	        	LARGE_THUMBNAIL_HEIGHT = 96;
        		LARGE_THUMBNAIL_WIDTH = 128;
	        	break;
	        
	        default:
	        	LARGE_THUMBNAIL_HEIGHT = 72;
        		LARGE_THUMBNAIL_WIDTH = 96;
	            break;	    				
		}
		
		// The APK icon is square, so one size is enough; for example, HIGH and TV give 72.
		switch (mCntxt.getResources().getDisplayMetrics().densityDpi) {
	        case DisplayMetrics.DENSITY_LOW:    LARGE_APK_ICON_SIZE = 32;          	break;
	        case DisplayMetrics.DENSITY_MEDIUM: LARGE_APK_ICON_SIZE = 48;          	break;
			case DisplayMetrics.DENSITY_HIGH:  	LARGE_APK_ICON_SIZE = 72; 			break;
			case DisplayMetrics.DENSITY_TV: 	LARGE_APK_ICON_SIZE = 72; 			break;
	        case DisplayMetrics.DENSITY_XHIGH: 	LARGE_APK_ICON_SIZE = 96;			break;			
	        default:                            LARGE_APK_ICON_SIZE = 48;			break;	    				
		}
	}	
	
	private boolean createCacheDir()
	{
		return mCacheDir.mkdirs();
	}

	private Bitmap decodeFile(CFile f, int tnHeight, int tnWidth)
	{
		Bitmap b = null;
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// This first pass only fills outHeight and outWidth and allocates no pixels, so the real
		// size is known before the full decode.
		o.inJustDecodeBounds = true;

		FileInputStream fis;
		
		try {
			fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			// The first stream has been read to its end, so a new stream is opened for the second
			// decode.
			fis.close();
			
			int scale = 1;
			if (o.outHeight > tnHeight || o.outWidth > tnWidth) {
				scale = (int) Math.ceil(Math.log((double)tnHeight / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5));
				scale = scale ^ 2;
			}
			
			//Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;			
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}
				
		// Stays null if either stream fails to open or read, and the caller then skips the file.
		return b;
	}

	public boolean folderNeedsThumbs()
	{
		// Check first if one thumbnail is missing		
		boolean thumbsNeeded = false;
		int i = 0;
		// Stops at the first file without a cached thumbnail. SMALL only affects scaling, not the
		// cache name, so any size works for this existence check.
		while(!thumbsNeeded && i < mList.size())
		{
			CThumbnail tn = new CThumbnail(mList.get(i), mCntxt, CFile.eIconSize.SMALL);
			if(!tn.fileHasThumbnail())
			{
				thumbsNeeded = true;		
			}
			i++;
		}
		return thumbsNeeded;
	}
	
	
	/**
	 * Create a one cropped thumbnail for a passed file
	 * 
	 * @param file
	 */
	public void generateThumbnail(CFile file)
	{
		// Always uses the density-based large sizes from the constructor.
		generateThumbnailSize(file, LARGE_THUMBNAIL_HEIGHT, LARGE_THUMBNAIL_WIDTH, LARGE_APK_ICON_SIZE);
	}
	   
	
	private void writeFile(CFile file, Bitmap image, CompressFormat compressFormat) {
		try {
			if(image != null && (image.getHeight() != 0))
			{
				// The name "TN" plus the file's hash code matches the name CThumbnail looks up,
				// which is how the two classes find the same entry.
				CFile mCacheFile = new CFile(mCacheDir.getAbsolutePath(), "TN" + file.hashCode());
				
				// Write file
				FileOutputStream fileOutputStream = new FileOutputStream(mCacheFile);
				BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
				// APK icons are written as PNG and all other thumbnails as JPEG, both at quality
				// 60. Any write error is swallowed and no cache file is made.
				image.compress(compressFormat, COMPRESSION_QUALITY, bos);
				bos.flush();
				bos.close();
			}
		}catch (Exception e) {
		}
	}

	private void generateThumbnailSize(CFile file, int thumbHeight, int thumbWidth, int apkSize)
	{	
		Bitmap croppedImage = null;

		// APK files use the app icon
		if(file.getExtension().equalsIgnoreCase("APK"))
		{
			// Get the icon
			croppedImage = file.getAPKIcon(mCntxt, apkSize);
			// Store it to cache
			writeFile(file, croppedImage, Bitmap.CompressFormat.PNG);
		}
		else
		{
			CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
			Bitmap bmp;			
			if(file.isImage())
			{
				bmp = decodeFile(file, thumbHeight, thumbWidth);
			}
			else
			{
				// MINI_KIND returns a small frame, or null, which the next check turns into no
				// thumbnail.
				bmp = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);			
			}

			if (bmp != null && (bmp.getHeight() != 0)) {

				Bitmap scaledImage;
				double aspectRatio = (double)bmp.getWidth() / (double)bmp.getHeight();

				double fNewWidth;
				double fNewHeight;

				// Calculate the scaled size so the thumbnail area is covered; the shape compared
				// with is the thumbnail's own, which is not 4:3 on low-density screens.
				if(aspectRatio < (double)thumbWidth / (double)thumbHeight)			
				{
					// The side that would fall short is set to the thumbnail size, so the scaled
					// image covers the whole area. For a 96x72 target, 400x200 (ratio 2.0) becomes
					// 144x72, and 200x400 (ratio 0.5) becomes 96x192.
					fNewWidth = thumbWidth;
					fNewHeight = fNewWidth / aspectRatio;
				} else {
					fNewHeight = thumbHeight;
					fNewWidth = fNewHeight * aspectRatio;
				}
				
				// Resize
				scaledImage = Bitmap.createScaledBitmap(bmp, Double.valueOf(fNewWidth).intValue(), Double.valueOf(fNewHeight).intValue(), true);

				// Crop the top left part
				croppedImage = Bitmap.createBitmap(scaledImage, 0, 0, thumbWidth, thumbHeight);

				// Let's add a little border, so white images don't conjoin too much with the background
				int colGray = Color.GRAY;
				int colWhite = Color.WHITE;
				
				// Advanced border
				for(int i = 0; i < thumbWidth; i++)
				{
					// Rows 0 and h-1 are gray, with two white rows just inside each of them.
					croppedImage.setPixel(i, 1, colWhite);
					croppedImage.setPixel(i, 2, colWhite);
					croppedImage.setPixel(i, thumbHeight-2, colWhite);
					croppedImage.setPixel(i, thumbHeight-3, colWhite);
					
					croppedImage.setPixel(i, 0, colGray); // GRAY
					croppedImage.setPixel(i, thumbHeight-1, colGray);
				}
				
				// Starts at row 3 and stops before row h-3, because the first loop already painted
				// the top and bottom three rows across the whole width.
				for(int i = 3; i < thumbHeight - 3; i++)
				{
					croppedImage.setPixel(1, i, colWhite);
					croppedImage.setPixel(2, i, colWhite);
					croppedImage.setPixel(thumbWidth-2, i, colWhite);
					croppedImage.setPixel(thumbWidth-3, i, colWhite);					
				}
				
				// Runs last so the gray outer columns replace the white pixels the first loop put
				// at rows 1, 2, h-3 and h-2 of columns 0 and w-1.
				for(int i = 0; i < thumbHeight; i++)
				{
					croppedImage.setPixel(0, i, colGray); // GRAY
					croppedImage.setPixel(thumbWidth-1, i, colGray); // GRAY
				}
				
				// Store it to cache
				writeFile(file, croppedImage, compressFormat);
			}  		
		}
	}

	/**
	 * 
	 * @return Returns the <code>ArrayList</code> of the files for
	 *         which an thumbnail should be generated.
	 */
	public ArrayList<CFile> getImageList() {
		// Returns the internal list itself, so changes by the caller change which files this
		// generator sees.
		return mList;
	}
}
