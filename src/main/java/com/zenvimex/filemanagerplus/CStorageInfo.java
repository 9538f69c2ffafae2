/*
 * Reads total, available and used space for the data partition and the primary external storage
 * once, at construction, using StatFs. It keeps raw byte counts, formatted strings and a used
 * percentage for each. Getters return these cached values. The external getters add a percentage
 * or a localized label only while mStatus reports mounted storage.
 */
package com.zenvimex.filemanagerplus;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CStorageInfo
{
	private long mTotalExternalAvailable;
	private long mTotalExternalSize;
	private long mTotalExternalUsed;

	private long mTotalDataAvailable;
	private long mTotalDataSize;
	private long mTotalDataUsed;

	private String mStrTotalExternalAvailable;
	private String mStrTotalExternalSize;
	private String mStrTotalExternalUsed;

	private String mStrTotalDataAvailable;
	private String mStrTotalDataSize;
	private String mStrTotalDataUsed;

	private int mDataPercentageUsed;
	private int mExternalPercentageUsed;

	/**
	 * Shared by both reads and reset at the start of each call.
	 */
	private String mStatus;
	private Resources mRes;

	public CStorageInfo(Context cntx)
	{
		this.mRes = cntx.getResources();
		// Order matters: the external call resets mStatus last, so the getters see the external
		// state even if the data read failed.
		getStorageInfo(Environment.getDataDirectory());
		getStorageInfo(Environment.getExternalStorageDirectory());
	}

	public int getDataPercentageUsed() { return this.mDataPercentageUsed; }

	public int getExternalPercentageUsed() { return this.mExternalPercentageUsed; }

	private void getStorageInfo(File storage)
	{
		mStatus = Environment.getExternalStorageState();

		// The branch is picked by equality with the environment's directories, so a path equal to
		// both would run both blocks.
		if(storage.equals(Environment.getExternalStorageDirectory()))
		{
			if(this.mStatus.equals(Environment.MEDIA_MOUNTED) || this.mStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			{
				try
				{
					StatFs stat = new StatFs(storage.getPath());
					// The products are long, so 4096-byte blocks times 1,000,000 blocks gives
					// 4,096,000,000 without int overflow.
					long blockSize = stat.getBlockSize();
					long totalBlocks = stat.getBlockCount();
					long availableBlocks = stat.getAvailableBlocks();

					this.mTotalExternalSize = totalBlocks * blockSize;
					this.mTotalExternalAvailable = availableBlocks * blockSize;
					this.mTotalExternalUsed = (totalBlocks - availableBlocks) * blockSize;

					this.mStrTotalExternalSize = sizeLongToString(this.mTotalExternalSize);
					this.mStrTotalExternalAvailable = sizeLongToString(this.mTotalExternalAvailable);
					this.mStrTotalExternalUsed = sizeLongToString(this.mTotalExternalUsed);

					// Rounded to a whole percent: 3 GB used of 8 GB is 37.5, which gives 38. A
					// zero size gives 0 rather than dividing by zero.
					if(this.mTotalExternalSize != 0)
						this.mExternalPercentageUsed = Math.round(((float)this.mTotalExternalUsed/(float)this.mTotalExternalSize) * 100);
					else this.mExternalPercentageUsed = 0;
				}
				catch(IllegalArgumentException ex)
				{
					// The figures can't be read, so the strings show the unavailable text.
					this.mStatus = Environment.MEDIA_REMOVED;
					this.mStrTotalExternalSize = this.mRes.getString(R.string.s_storageunavailable);
					this.mStrTotalExternalAvailable = this.mRes.getString(R.string.s_storageunavailable);
					this.mStrTotalExternalUsed = this.mRes.getString(R.string.s_storageunavailable);
				}
			}
			else
			{

				// Any state other than mounted or mounted read-only counts as removed, with zero
				// sizes and the unavailable text.
				this.mStatus = Environment.MEDIA_REMOVED;
				this.mTotalExternalSize = 0;
				this.mTotalExternalAvailable = 0;
				this.mTotalExternalUsed = 0;

				this.mStrTotalExternalSize = this.mRes.getString(R.string.s_storageunavailable);
				this.mStrTotalExternalAvailable = this.mRes.getString(R.string.s_storageunavailable);
				this.mStrTotalExternalUsed = this.mRes.getString(R.string.s_storageunavailable);

				this.mExternalPercentageUsed = 0;
			}
		}

		if(storage.equals(Environment.getDataDirectory()))
		{
			try
			{
				StatFs stat = new StatFs(storage.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				long availableBlocks = stat.getAvailableBlocks();

				this.mTotalDataSize = totalBlocks * blockSize;
				this.mTotalDataAvailable = availableBlocks * blockSize;
				this.mTotalDataUsed = (totalBlocks - availableBlocks) * blockSize;

				this.mStrTotalDataSize = sizeLongToString(this.mTotalDataSize);
				this.mStrTotalDataAvailable = sizeLongToString(this.mTotalDataAvailable);
				this.mStrTotalDataUsed = sizeLongToString(this.mTotalDataUsed);

				if(this.mTotalDataSize != 0)
					this.mDataPercentageUsed = Math.round(((float)this.mTotalDataUsed/(float)this.mTotalDataSize) * 100);
				else this.mDataPercentageUsed = 0;
			}
			catch(IllegalArgumentException ex)
			{
				// This status is overwritten by the external call that follows, and the data
				// strings stay null after this failure.
				this.mStatus = Environment.MEDIA_REMOVED;
			}
		}
	}

	public String getTotalDataAvailable() { return this.mStrTotalDataAvailable; }

	public String getTotalDataSize() { return this.mStrTotalDataSize; }

	public String getTotalDataUsed() { return this.mStrTotalDataUsed; }
	
	public String getTotalExternalAvailable()
	{
		// The available share is 100 minus the used one, so 38% used gives "  (62%)".
		if(this.mStatus.equals(Environment.MEDIA_MOUNTED) || this.mStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) 
			return this.mStrTotalExternalAvailable+"  ("+(100-this.mExternalPercentageUsed)+"%)";
		else return this.mStrTotalExternalAvailable;
	}
	
	public String getTotalExternalAvailableNoPct()
	{
		if(this.mStatus.equals(Environment.MEDIA_MOUNTED) || this.mStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) 
			return this.mStrTotalExternalAvailable+" "+this.mRes.getString(R.string.s_storageavailable);
		else return this.mStrTotalExternalAvailable;
	}

	public String getTotalExternalSize() { return this.mStrTotalExternalSize; }
	
	public String getTotalExternalUsed()
	{
		if(this.mStatus.equals(Environment.MEDIA_MOUNTED) || this.mStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) 
			return this.mStrTotalExternalUsed+"  ("+this.mExternalPercentageUsed+"%)";
		else return this.mStrTotalExternalUsed;
	}
	
	public String getTotalExternalUsedNoPct()
	{
		if(this.mStatus.equals(Environment.MEDIA_MOUNTED) || this.mStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) 
			return this.mStrTotalExternalUsed+" "+this.mRes.getString(R.string.s_storageused);
		else return this.mStrTotalExternalUsed;
	}

	/**
	 * Picks the unit from raw byte thresholds and formats with up to two decimals, a ',' decimal
	 * separator and '.' grouping whatever the locale. For example, 500 gives "500 bytes", 1536
	 * gives "1,5 KB" and 5368709120 gives "5 GB".
	 */
	private String sizeLongToString(Long size)
	{
		DecimalFormatSymbols myDecimalFormatSymbosl = new DecimalFormatSymbols(Locale.getDefault());
		myDecimalFormatSymbosl.setDecimalSeparator(',');
		myDecimalFormatSymbosl.setGroupingSeparator('.');
		DecimalFormat twoDForm = new DecimalFormat("#,###,###.##",  myDecimalFormatSymbosl);
		// Returned only when formatting throws NumberFormatException.
		String strReturn = "Unknown";
		try
		{
			String strSizeKB = twoDForm.format(size.doubleValue()  / 1024 );
			String strSizeMB = twoDForm.format(size.doubleValue()  / (1024 * 1024));
			String strSizeGB = twoDForm.format(size.doubleValue()  / (1024 * 1024 * 1024));
	 
			if(size < 1024)
				strReturn = size.toString() + " bytes";
			else if(size >= 1024 && size < (1024 * 1024))
				strReturn = strSizeKB + " KB";
			else if(size >= (1024 * 1024) && size < (1024 * 1024 * 1024))
				strReturn = strSizeMB + " MB";
			else strReturn = strSizeGB + " GB";
		}
		catch(java.lang.NumberFormatException ex)
		{
			// do nothing
		}

		return strReturn;
	}
}
