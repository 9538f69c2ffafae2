package com.zenvimex.filemanagerplus;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

/**
 * This class extends <code>File</code>. When root access is enabled, file
 * operations are carried out as Linux commands using <code>busybox</code>
 * on a root shell.
 */

public class CFile extends File {
	
	private static final long serialVersionUID = 1L;
	
	private static enum eFileType {DIRECTORY, EXECUTABLE, SYMLINK, SOCKET, WHITEOUT, FIFO, FILE, UNDEFINED };
	
	/**
	 * Per instance and false by default. No constructor sets it and children made by this class do
	 * not inherit it.
	 */
	private boolean mUseRoot = false;
	/**
	 * Only the three-argument constructor sets this; every other instance stays UNDEFINED.
	 */
	private eFileType mFileType = eFileType.UNDEFINED;
	
	public static enum eIconSize {LARGE, SMALL};
	public static enum eExtention 
		{AAC, AMR, FLAC, M3U, M4A, MID, MIDI, MP3, MPA, OGG, WAV, WMA,
		APK, 
		AVI, DIVX, MOV, MP4, MPG, VOB, WMV, M4V, FLV, MKV,
		BMP, GIF, JPEG, JPG, PNG,
		FNT, FON, TTF, 
		GZ, JAR, RAR, ZIP, 
		PDF, EPUB, PROP, RC, TORRENT, 
		NOVALUE;
		
		/**
		 * valueOf is case-sensitive and matches only upper-case constant names, which getExtension
		 * supplies. Any unknown or empty text maps to NOVALUE.
		 */
		public static eExtention toExtention(String str) {
		    try {
		        return valueOf(str);
		    } catch (Exception ex) {
		        return NOVALUE;
		    }
		}
	};
	
	/**
	 * UI selection state only; no file operation reads it.
	 */
	private boolean selected = false;

	public CFile(File dir, String name) {
		super(dir, name);
	}
	

	public CFile(File dir, String name, eFileType type) {
		super(dir, name);
		mFileType = type;
	}

	public CFile(String path) {
		super(path);
	}

	public CFile(String dirPath, String name) {
		super(dirPath, name);
	}

	public CFile(URI uri) {
		super(uri);
	}
	
	/*
	 * 
	 * 		Wraps a value in single quotes for the shell so that no
	 * 		characters in it are expanded or interpreted
	 * 
	 */
	
	private static String shellQuote(String value) {
		// Closes the quote, adds an escaped quote and reopens it, so the value always reaches the
		// shell as one literal word. Example: it's becomes 'it'\''s'.
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	/*
	 * 
	 * 		Determines if a file already exists with the same name in the target
	 * 		directory
	 * 
	 */
	
	public boolean checkOverwrite(String target) {
		
		// Checks only for the same name directly inside target.
		CFile targetfile = new CFile(target, getName());
		
		return targetfile.exists();
		
	}

	/*
	 * 
	 * 		This method will copy a directory into a new directory.  It is 
	 * 		recursive in nature and will copy all files and subdirectories.
	 * 
	 */
	
	private void copyDirectory(File sourceLocation , File targetLocation)
		    throws IOException {

		    if (sourceLocation.isDirectory()) {
		        // mkdir creates one level only; the recursion creates each parent before its
		        // children.
		        if (!targetLocation.exists()) {
		            targetLocation.mkdir();
		        }

		        String[] children = sourceLocation.list();
		        // list() is null for an unreadable directory; the copy then fails as an IOException.
		        if (children == null) {
		            throw new IOException("Unable to list " + sourceLocation);
		        }
		        for (int i=0; i<children.length; i++) {
		            copyDirectory(new File(sourceLocation, children[i]),
		                    new File(targetLocation, children[i]));
		        }
		    } else {

		        try (InputStream in = new FileInputStream(sourceLocation);
		                OutputStream out = new FileOutputStream(targetLocation)) {

		            // Copy the bits from instream to outstream
		            byte[] buf = new byte[1024];
		            int len;
		            // read returns -1 at end of stream, which ends the loop.
		            while ((len = in.read(buf)) > 0) {
		                out.write(buf, 0, len);
		            }
		        }
		    }
	}
	
	
	public boolean copyTo(String destination) {
		
		boolean result = false;

		if (mUseRoot) {
			
			try {
				String cmd = "busybox cp -r " + shellQuote(getCanonicalPath()) + " " + shellQuote(destination + "/" + this.getName());
				result = executeRootCommandNoOutput(cmd);
			} catch (IOException e) {
				result = false;
			}

		} else {
			try {
				
				// Copying into the current parent directory, however its path is spelled and
				// ignoring case, reports success without copying.
				if (!this.getParentFile().getCanonicalPath().equalsIgnoreCase(new File(destination).getCanonicalPath())) {
				
					if (this.isFile()) {
						CFile destFile = new CFile(destination, this.getName());
						try (FileChannel srcChannel = new FileInputStream(this).getChannel();
								FileChannel dstChannel = new FileOutputStream(destFile).getChannel()) {
							dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
						}
						result = true;
					} else if (this.isDirectory()) {
						CFile destinationFile = new CFile(destination);
						
						// Refuses when the destination is this directory or lies below it, ignoring
						// case, since the copy would then nest into itself without end.
						if (!(destinationFile.getCanonicalPath() + "/").toUpperCase(Locale.US).startsWith((this.getCanonicalPath() + "/").toUpperCase(Locale.US))) {
							this.copyDirectory(this, new File(destination, this.getName()));
							result = true;
						} else {
							result = false;
						}
					} else {
						result = false;
					}
				} else {
					result = true;
				}
			
			} catch (IOException e) {
				result = false;
			}
		}

		return result;

	}
	
	/*
	 * 
	 *		Deletes a thumbnail cached file from the cache directory
	 * 
	 */
	
	public void deleteCachedThumbnail() {
		
		// The cache name comes from hashCode, which File derives from the path, so the same path
		// always maps to the same thumbnail file.
		CFile thumbNail = new CFile(CConstants.EXTCACHEDIR, "TN" + this.hashCode());
		
		thumbNail.deleteFile();
		
	}

	
	/*
	 * 
	 * 		Deletes a file or directory
	 * 
	 */
	
	private boolean deleteDir(CFile selectedFile) {
		boolean result = false;

		if (selectedFile.isDirectory()) {
			String[] children = selectedFile.list();
			// An unreadable directory can't be emptied, so it is reported as a failure before
			// anything is deleted.
			if (children == null) {
				return result;
			}
			
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new CFile(selectedFile, children[i]));
				// Stops at the first child that fails, leaving the remaining children and this
				// directory in place.
				if (!success) {
					return result;
				}
			}
		}

		// Runs after the children are gone, because File.delete fails on a non-empty directory.
		result = selectedFile.delete();

		return result;
	}
	
	
	public boolean deleteFile() {

		boolean result = false;

		if (mUseRoot) {
			try {
				// -f suppresses errors, and executeRootCommandNoOutput reports only exceptions, so
				// success here doesn't mean anything was removed.
				String cmd = "busybox rm -rf " + shellQuote(this.getCanonicalPath());
				result = executeRootCommandNoOutput(cmd);
			} catch (IOException e) {
				result = false;
			}
		} else {
			
			SecurityManager sm = new SecurityManager();
			
			try {
				sm.checkDelete(this.getAbsolutePath());

				// Anything that is neither file nor directory, including a missing path, returns
				// false.
				if (this.isFile()) {
					if (super.delete()) {
						result = true;
					}
				} else if (this.isDirectory()) {
					if (deleteDir(this)) {
						result = true;
					}
				}
			} catch (SecurityException e) {
				result = false;
			}
		}
		
		return result;
	}


	/*
	 * 
	 * 		Calculates the total size of a directory iteratively
	 * 		using a stack instead of recursion.
	 * 
	 */
	
	private long dirSize(File dir) {

		// Uses a stack instead of recursion, so deep trees do not grow the call stack. Only file
		// lengths are summed, not the directory entries themselves.
		long result = 0;

		Stack<File> dirlist = new Stack<File>();
		dirlist.clear();

		dirlist.push(dir);

		while (!dirlist.isEmpty()) {
			File dirCurrent = dirlist.pop();

			File[] fileList = dirCurrent.listFiles();
			// listFiles returns null for an unreadable directory. The resulting exception is
			// caught in getPropertiesDisplaySize, which then falls back to a file count.
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					dirlist.push(fileList[i]);
				} else {
					result += fileList[i].length();
				}
			}

		}
		return result;
	}


	/*
	 * 
	 * 		Executes command on root shell.
	 * 
	 */

	public boolean executeRootCommandNoOutput(String cmd) {

		// True means the shell accepted the command and it finished, not that it succeeded. Only
		// an exception, e.g. no root shell, yields false.
		boolean result = true;

		CommandCapture command = new CommandCapture(0, cmd);

		try {

			Log.v(CConstants.LOGTAG, "Command: " + cmd);
			// Blocks the calling thread until the root shell has run the command.
			RootTools.getShell(true).add(command).waitForFinish();

		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/*
	 * 
	 * 		Returns the application icon of an APK archive, scaled to
	 * 		the given size
	 * 
	 */
	
	public Bitmap getAPKIcon(Context cntxt, int size) {
		
		Bitmap bitmap = null;
		
		try {
			PackageManager packMan = cntxt.getPackageManager();
			PackageInfo apkInfo = packMan.getPackageArchiveInfo(getAbsolutePath(), 0);
			// getPackageArchiveInfo leaves these paths unset. Without them the icon can't be
			// loaded from the archive's resources.
			apkInfo.applicationInfo.sourceDir = this.getAbsolutePath();
			apkInfo.applicationInfo.publicSourceDir = getAbsolutePath();
		    Drawable icon = packMan.getApplicationIcon(apkInfo.applicationInfo);
		    // Any failure, such as a null package info or a non-bitmap icon, is caught and yields
		    // null.
		    bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) icon).getBitmap(), size, size, true);
		} catch (Exception e) {
			bitmap=null;
		}
		
		return bitmap;
	    
	}
	
	
	/*
	 * 
	 * 		Returns directory listing as an array list of CFile objects
	 * 		CFile is an extension of File supporting Linux command line
	 * 		shell access through a root shell
	 * 
	 */
	
	public ArrayList<CFile> getDirectoryListing() {

		ArrayList<CFile> list = null;

		if (this.isDirectory()) {
			try {
				// A missing directory or one that is not a directory yields null, not an empty
				// list.
				list = this.getFileListingNoSort(this);
			} catch (FileNotFoundException e) {
			}
		}

		return list;
	}
	
	
	/*
	 * 
	 * 		Returns the size or file count of a CFile object depending
	 * 		on whether the object is a file or directory.
	 * 
	 */
	
	public String getDisplaySize() {
		ArrayList<String> arrDisplaySize = new ArrayList<String>();
		arrDisplaySize.clear();

		if (this.isDirectory()) {
			try {
				// list() is null when the directory can't be read. With root that gives an empty
				// string, so getDisplaySizeDate shows only the date.
				arrDisplaySize.add(String.valueOf(this.list().length) + " <files>");
			} catch (Exception e) {
				if (mUseRoot) {
					arrDisplaySize.add("");
				} else {
					arrDisplaySize.add("0 <files>");
				}
			}

		} else {
			arrDisplaySize.add(sizeLongToString(this.length()));
		}

		// Every branch above adds exactly one entry.
		return arrDisplaySize.get(0);
	}

	/*
	 * 
	 * 		Returns the number of files/dirs or the size of a file as well as
	 * 		the last modified date.
	 * 
	 */
	
	public String getDisplaySizeDate() {
		
		String displaySize = this.getDisplaySize();
		String lastModDate = this.getLastModDate();

		// The size and separator are left out when getDisplaySize gave an empty string.
		if (!displaySize.equalsIgnoreCase("")) {
			lastModDate = displaySize + " | " + lastModDate;
		}
		
		return lastModDate;
	}
	
	
	/**
	 * With no dot, lastIndexOf gives -1 and the whole name is used. Examples: "a.tar.gz" gives
	 * "GZ", "README" gives "README", and a name ending in "." gives "".
	 */
	public String getExtension() {
		int len = this.getName().length();
		int dot = this.getName().lastIndexOf(".");

		return this.getName().substring(dot + 1, len).toUpperCase(Locale.US);
	}	

	public int getFileIcon(eIconSize size) {

		int resId;

		String ext = this.getExtension();

		if (this.isDirectory()) {
			if (size == eIconSize.SMALL) {
				resId = R.drawable.s_folder;
			} else {
				resId = R.drawable.l_folder;
			}
		} else {
			
			// we determine the icon to display by the file extension

			switch (eExtention.toExtention(ext)) {
			case AAC:
			case AMR:
			case FLAC:
			case M3U:
			case M4A:
			case MID:
			case MIDI:
			case MP3:
			case MPA:
			case OGG:
			case WAV:
			case WMA:
				if (size == eIconSize.SMALL) {
					resId = R.drawable.s_file_audio;
				} else {
					resId = R.drawable.l_file_audio;
				}
				break;
			case APK:
				if (size == eIconSize.SMALL) {
					resId = R.drawable.s_file_apk;
				} else {
					resId = R.drawable.l_file_apk;
				}
				break;
			case AVI:
			case DIVX:
			case MOV:
			case MP4:
			case MPG:
			case VOB:
			case WMV:	
			case M4V:
			case FLV:
			case MKV:
				if (size == eIconSize.SMALL) {
					resId = R.drawable.s_file_video;
				} else {
					resId = R.drawable.l_file_video;
				}
				break;
				
			case BMP:
			case GIF:
			case JPEG:
			case JPG:
			case PNG:
				if (size == eIconSize.SMALL) {
					resId = R.drawable.s_file_photo;
				} else {
					resId = R.drawable.l_file_photo;
				}
				break;
			case FNT:
			case FON:
			case TTF:
				if (size == eIconSize.SMALL) {
					resId = R.drawable.s_file_font;
				} else {
					resId = R.drawable.l_file_font;
				}
				break;
			case GZ:
			case JAR:
			case RAR:
			case ZIP:
				if (size == eIconSize.SMALL) {
					resId = R.drawable.s_file_archive;
				} else {
					resId = R.drawable.l_file_archive;
				}
				break;
			case PDF:
				if (size == eIconSize.SMALL) {
					resId = R.drawable.s_file_pdf;
				} else {
					resId = R.drawable.l_file_pdf;
				}
				break;
			case EPUB:
				if (size == eIconSize.SMALL) {
					resId = R.drawable.s_file_ebook;
				} else {
					resId = R.drawable.l_file_ebook;
				}
				break;
			case TORRENT:
				if (size == eIconSize.SMALL) {
					resId = R.drawable.s_file_torrent;
				} else {
					resId = R.drawable.l_file_torrent;
				}
				break;
			default:
				if (size == eIconSize.SMALL) {
					resId = R.drawable.s_file_unknown;
				} else {
					resId = R.drawable.l_file_unknown;
				}
				break;
			}
			
			// 3GP can't be an enum constant since it starts
			// with a digit, so it is checked separately
			
			if (ext.equalsIgnoreCase("3GP")) {
				if (size == eIconSize.SMALL) {
					resId = R.drawable.s_file_video;
				} else {
					resId = R.drawable.l_file_video;
				}
			}
			

		}

		return resId;
	}
	

	/*
	 * 
	 * 		Returns a list of all files ignoring the directory hierarchy
	 * 
	 */
	

	private ArrayList<CFile> getFileListingNoSort(CFile aStartingDir)
			throws FileNotFoundException {

		ArrayList<CFile> result = new ArrayList<CFile>();

		// A directory is added before its descendants, so the result is a depth-first, pre-order
		// walk.
		ArrayList<CFile> filesAndDirs = aStartingDir.listCFiles(null);

		for (int i = 0; i < filesAndDirs.size(); i++) {
			result.add(filesAndDirs.get(i));
			if (filesAndDirs.get(i).isDirectory()) {
				ArrayList<CFile> deeperList = getFileListingNoSort(filesAndDirs
						.get(i));
				result.addAll(deeperList);
			}
		}

		return result;
	}
	

	public String getLastModDate() {
		
		Date lastModDate = new Date(this.lastModified());

		SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		
		String dateString = formatter.format(lastModDate);
		
		return dateString;
	}

	
	public String getLastModDateTime() {
		
		Date lastModDate = new Date(this.lastModified());

		SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

		// The pattern replaces the locale's short pattern; hh is the 12-hour clock and a its AM/PM
		// marker.
		formatter.applyPattern("MMMM dd, yyyy, hh:mm:ss a");
		
		String dateString = formatter.format(lastModDate);
		
		return dateString;
	}
	
	
	public String getMIMEtype() {
		
		String MIMEType = "Unknown";
		// MimeTypeMap expects a lower-case extension without the dot. Types it doesn't know are
		// returned as "Unknown".
		String extension = this.getExtension().toLowerCase(Locale.US);
		
		// These extensions get fixed types instead of MimeTypeMap's answer.
		if (extension.equalsIgnoreCase("FLV")) {
			MIMEType = "video/mp4";
		} else if (extension.equalsIgnoreCase("MKV")) {
			MIMEType = "video/mp4";
		} else if (extension.equalsIgnoreCase("EPUB")) {
			MIMEType = "application/epub";
		} else if (extension.length() > 0) {	
			MIMEType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			
			if (MIMEType == null) {
				MIMEType = "Unknown";
			}
		}
		
		return MIMEType;
	}
	
	
	
	/*
	 * 
	 * 		Returns the name of this file without the extension
	 * 
	 */
	

	public String getNameNoExt() {
		String filename = this.getName();
		int dot = filename.lastIndexOf(".");
		
		if (dot != -1) {
			filename = filename.substring(0, dot);
		}
		
		return filename;
	}
	
	public CFilePermissions getPermissions() {
		
		final ArrayList<String> result = new ArrayList<String>();

		// Stays null without root or when stat printed nothing.
		CFilePermissions permissions = null;
		
		if (mUseRoot) {

			try {

				result.clear();

				String cmd = "busybox stat -c %A " + shellQuote(this.getCanonicalPath());

				Log.v(CConstants.LOGTAG, cmd);
				
				Command command = new Command(0, cmd ) {
					@Override
					public void output(int id, String line) {

						// Blank lines are skipped; the first remaining line is the symbolic mode
						// that stat printed.
						if (!line.trim().equalsIgnoreCase("")) {
							result.add(line);
							Log.v(CConstants.LOGTAG, "Permissions: " + line);
						}

					}

				};

				RootTools.getShell(true).add(command).waitForFinish();
				
				if (result.size() > 0) {
					permissions = new CFilePermissions(result.get(0));
				}

				
			} catch (Exception e) {
			}

		}

		return permissions;
	}
	

	
	public String getPropertiesDisplaySize() {
		
		DecimalFormatSymbols symbols = new
                DecimalFormatSymbols(Locale.getDefault());
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator('.');
		
		// Whole bytes with dot grouping. Example: 1234567 becomes "1.234.567".
		DecimalFormat twoDForm = new DecimalFormat("###,###", symbols);
		
		String displaySize;
		
		if (this.isDirectory()) {
			try {
				long totalSize = dirSize(this);
				String strTotalSize = twoDForm.format((double)totalSize);
				displaySize = sizeLongToString(totalSize)	+ "  (" + strTotalSize + " bytes)";
			} catch (Exception e) {
				try {
					displaySize = String.valueOf(this.list().length) + " <files>";
				} catch (Exception e1) {
					displaySize = "0 <files>";
				}
			}
		} else {
			long totalSize = this.length();
			String strTotalSize = twoDForm.format((double)totalSize);
			displaySize = sizeLongToString(totalSize) + "  (" + strTotalSize + " bytes)";
		}
		
		return displaySize;
		
	}
	
	public Uri getUri() {
		return Uri.fromFile(this);
	}

	/*
	 * 
	 * 		Adjusts isDirectory return status with stored filetype. Overrides
	 * 		File method.
	 * 
	 */


	@Override
	public boolean isDirectory() {
		
		if (!mUseRoot) {
			return super.isDirectory();
		} else {
			if (mFileType == eFileType.DIRECTORY) {
				return true;
			} else {
				return super.isDirectory();
			}
		}

	}
	

	/*
	 * 
	 * 		Returns whether the stored filetype marks this file as
	 * 		executable. Only known when root access is used.
	 * 
	 */
	
	
	public boolean isExecutable() {
		
		// The executable type is known only from a root listing, so without root this is always
		// false.
		if (!mUseRoot) {
			return false;
		} else if (mFileType == eFileType.EXECUTABLE) {
			return true;
		} else {
			return false;
		}

	}

	
	/*
	 * 
	 * 		Adjusts isFile return status with stored filetype. Overrides
	 * 		File method.
	 * 
	 */
	
	
	@Override
	public boolean isFile() {
		
		// With root, fifos, sockets, whiteouts and executables count as files, while DIRECTORY and
		// SYMLINK return false without asking the file system.
		if (!mUseRoot) {
			return super.isFile();
		} else if (mFileType == eFileType.UNDEFINED) {
			// we can't tell what the file type is from our stored value
			// so we better check using super to get to lower level val
			return super.isFile();
		} else if (mFileType == eFileType.FILE
				|| mFileType == eFileType.EXECUTABLE
				|| mFileType == eFileType.FIFO
				|| mFileType == eFileType.WHITEOUT
				|| mFileType == eFileType.SOCKET) {
			return true;
		} else {
			return false;
		}

	}


	public boolean isImage() {

		boolean result;

		switch (eExtention.toExtention(getExtension())) {
		case BMP:
		case GIF:
		case JPEG:
		case JPG:
		case PNG:
			result = true;
			break;
		default:
			result = false;
			break;
		}

		return result;
	}


	public boolean isVideo() {

		boolean result;

		switch (eExtention.toExtention(getExtension())) {
		case AVI:
		case DIVX:
		case MOV:
		case MP4:
		case MPG:
		case VOB:
		case WMV:
		case M4V:
		case FLV:
		case MKV:
			result = true;
			break;
		default:
			result = false;
			break;
		}

		return result;
	}


	public boolean isSelected() {
		return selected;
	}

	
	/*
	 * 
	 * 		This is just a wrapper function to check stored filetype
	 * 
	 */

	public boolean isSymlink() {
		// Unlike isDirectory, this ignores mUseRoot, so it answers only from the type parsed by a
		// root listing.
		if (mFileType == eFileType.SYMLINK) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isZip() {

		boolean result;

		switch (eExtention.toExtention(getExtension())) {
		case ZIP:
			result = true;
			break;
		default:
			result = false;
			break;
		}

		return result;
	}
	
	/*
	 * 
	 * 		List function that accepts a file filter
	 * 
	 */
	
	public ArrayList<CFile> listCFiles(FilenameFilter filter) {
		
		final ArrayList<CFile> fs = new ArrayList<CFile>();
		
		String list[];
		
		fs.clear();
				
		if (mUseRoot) {

			try {
							
				String cmd;
				
				if (filter == null) {
					// -A lists hidden entries except . and .., and only when no filter is given.
					// A non-null filter drops -A and is applied to each listed name below.
					cmd = "busybox ls -AF " + shellQuote(getCanonicalPath());
				} else {
					cmd = "busybox ls -F " + shellQuote(getCanonicalPath());
				}

				final CFile parentFile = this;

				Command command = new Command(0, cmd ) {
					@Override
					public void output(int id, String line) {
						
						eFileType eType = eFileType.UNDEFINED;
						String file;
						
						if (line.trim().length() != 0) {
							
							// check to see if we need to change
							// type.  default is file unless it's one of these.
									
							String type = line.substring(line.length()-1);
																								
							// ls -F marks each name with one trailing type character: / directory,
							// * executable, @ symlink, = socket, % whiteout, | fifo. Names without
							// one of these are stored as FILE and kept whole.
							if (type.equalsIgnoreCase("/") 
									|| type.equalsIgnoreCase("*")
									|| type.equalsIgnoreCase("@")
									|| type.equalsIgnoreCase("=")
									|| type.equalsIgnoreCase("%")
									|| type.equalsIgnoreCase("|")
									){
								if (type.equalsIgnoreCase("/")) 
									eType = eFileType.DIRECTORY;
								if (type.equalsIgnoreCase("*"))
									eType = eFileType.EXECUTABLE;
								if (type.equalsIgnoreCase("@"))
									eType = eFileType.SYMLINK;
								if (type.equalsIgnoreCase("="))
									eType = eFileType.SOCKET;
								if (type.equalsIgnoreCase("%"))
									eType = eFileType.WHITEOUT;
								if (type.equalsIgnoreCase("|"))
									eType = eFileType.FIFO;
								// we strip the filetype character
								// off of the filename
								file = line.substring(0,line.length()-1);
							} else {
								// our default fallout is to mark everything as a file
								eType = eFileType.FILE;
								file = line;
							}
							
							Log.v(CConstants.LOGTAG, "[" + eType.toString() + "] " + file);
							
							// Children built here keep the parsed type but start with mUseRoot
							// false, so isDirectory and isFile ignore that type until
							// setUseRoot(true) is called on the child.
							CFile newfile = new CFile(parentFile,file,eType);
							
							if (filter == null || filter.accept(parentFile, file)) {
								fs.add(newfile);
							}
						}

					}

				};

				RootTools.getShell(true).add(command).waitForFinish();

			} catch (Exception e) {
			}
		
		} else {
			
			if (filter == null) {
				list = this.list();
			} else {
				list = this.list(filter);
			}

			if (list != null) {
				int n = list.length;
				for (int i = 0; i < n; i++) {
					CFile child = new CFile(this, list[i]);
					// Entries that disappeared between listing and this check are dropped.
					if (child.exists()) {
						fs.add(child);
					}
				}

			}			
		}
	
		return fs;
	}
	
	/*
	 * 
	 * 		Make directory override
	 * 
	 */
	

	@Override
	public boolean mkdir() {

		boolean result = false;

		if (mUseRoot) {

			try {

				// Without -p, the parent directory must already exist.
				String cmd = "busybox mkdir " + shellQuote(getCanonicalPath());
				
				result = executeRootCommandNoOutput(cmd);

			} catch (IOException e) {
				result = false;
			}

		} else {
			result = super.mkdir();
		}

		return result;

	}
	

	public boolean moveTo(String destination) {
		
		boolean result = false;

		if (mUseRoot) {

			try {
				String cmd = "busybox mv " + shellQuote(getCanonicalPath()) + " " + shellQuote(destination + "/" + this.getName());

				result = executeRootCommandNoOutput(cmd);

			} catch (IOException e) {
				result = false;
			}

		} else {

			// A destination equal to this path, ignoring case, returns false.
			if (!this.getPath().equalsIgnoreCase(destination)) {
			
				File dir = new File(destination);
							
				boolean success = this.renameTo(new File(dir, this.getName()));
				
				if (!success) {
					// rename fails e.g. across file systems, so copy and delete instead
					if (this.copyTo(destination)) {
						if (this.deleteFile()) {
							result = true;
						}
					}
					
				} else {
					result = true;
				}
			
			}

		}


		return result;

	}

	public boolean renameFile(String target) {

		boolean result = false;

		if (mUseRoot) {

			try {
				// The new name is joined to the parent path; this branch does not check for an
				// empty or existing target.
				String cmd = "busybox mv " + shellQuote(getCanonicalPath())
						+ " " + shellQuote(getParent() + "/" + target);
				result = executeRootCommandNoOutput(cmd);
			} catch (IOException e) {
				result = false;
			}

		} else {

			try {
				
				// An empty name or an existing target returns false, so a rename never overwrites.
				if (!target.equalsIgnoreCase("")) {
					String pathSelectedFile = getParent();
					CFile renamedFile = new CFile(pathSelectedFile, target);
					if (!renamedFile.exists()) {
						result = this.renameTo(renamedFile);
					}
				}
			} catch (Exception e) {
				result = false;
			}

		}
		return result;

	}	
	

	public boolean setPermissions(CFilePermissions perm) {

		boolean result = false;

		if (mUseRoot) {

			try {
				String cmd = "busybox chmod " + perm.getUMask() + " " + shellQuote(getCanonicalPath());
				
				result = executeRootCommandNoOutput(cmd);

			} catch (IOException e) {
				result = false;
			}

		}

		return result;

	}
	

	public void setSelected(boolean sel) {
		selected = sel;
	}
	
	/*
	 * 
	 * 		Use root access override
	 * 
	 */
	

	public void setUseRoot(boolean useRoot) {
		mUseRoot = useRoot;
	}
	
	/*
	 * 
	 * 		Converts file length into user friendly text
	 * 
	 */
	
	private String sizeLongToString(Long sizeInBytes) {

		DecimalFormatSymbols symbols = new
                DecimalFormatSymbols(Locale.getDefault());
		// Separators are fixed regardless of locale: comma for decimals, dot for grouping.
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator('.');
		DecimalFormat twoDForm = new DecimalFormat("#,###,###.##", symbols);

		String displaySize = "Unknown";

		try {
			String sizeKiloBytes = twoDForm
					.format(sizeInBytes / 1024.0);
			String sizeMegaBytes = twoDForm.format(sizeInBytes / 1048576.0);
			String sizeGigaBytes = twoDForm
					.format(sizeInBytes / 1073741824.0);

			// The thresholds are 1024, 1024² and 1024³ bytes. Example: 1536 bytes is 1,5 KB and
			// 2684354560 bytes is 2,5 GB.
			if (sizeInBytes < 1024) {
				displaySize = sizeInBytes.toString() + " bytes";
			} else if (sizeInBytes >= 1024 && sizeInBytes < 1048576) {
				displaySize = sizeKiloBytes + " KB";
			} else if (sizeInBytes >= 1048576 && sizeInBytes < 1073741824) {
				displaySize = sizeMegaBytes + " MB";
			} else {
				displaySize = sizeGigaBytes + " GB";
			}

		} catch (NumberFormatException e) {

		}

		return displaySize;

	}
	
	
}
