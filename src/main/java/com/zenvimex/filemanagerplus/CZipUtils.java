package com.zenvimex.filemanagerplus;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CZipUtils {
	
	/**
	 * These are option values for zip(), not Deflater levels. Unknown values get the default
	 * level.
	 */
	public static final int COMPRESSION_HIGH = 0;
	public static final int COMPRESSION_MEDIUM = 1;
	public static final int COMPRESSION_LOW = 2;	
	
	private static final int BUFFER = 2048;
	
	/**
	 * Create a folder.
	 */
	private static void dirChecker(String location, String dir) {
		// The location and dir are joined without a separator, so location must end with one.
		File f = new File(location + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
	
	/**
	 * Checks that an archive entry stays inside the target location.
	 */
	private static boolean isInsideLocation(String location, String entryName) {
		try {
			String base = new File(location).getCanonicalPath();
			String target = new File(location + entryName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Unzip a ZIP file to a location.
	 * 
	 * @param zipFile
	 * @param location
	 * @return false when extraction failed partway
	 */
	public static boolean unzip(CFile zipFile, String location, boolean overwrite) {
		dirChecker(location, "");

		try	(FileInputStream fin = new FileInputStream(zipFile.getAbsolutePath());
				ZipInputStream zin = new ZipInputStream(fin)) {
			ZipEntry ze = null;
			
			// Entries outside the location are skipped, and extraction continues with the rest.
			while ((ze = zin.getNextEntry()) != null) 
			{
				
				Log.v("Decompress", "Extracting: " + ze.getName());
				
				// Skip entries that would be written outside the location
				if (!isInsideLocation(location, ze.getName())) {
					continue;
				}
				
				if (ze.isDirectory()) {
					dirChecker(location, ze.getName());
				} else {

					CFile targetFile = new CFile(location + ze.getName());	

					boolean writeFile = true;

					// Existing files are kept unless overwrite is set. When an image is
					// overwritten, its cached thumbnail is dropped so the old one isn't shown.
					if(targetFile.exists()) {
						if(overwrite){
							writeFile = true;

							// Also delete cached thumbnail, if it is an image
							if(targetFile.isImage())
							{
								targetFile.deleteCachedThumbnail();
							}
						}else{
							writeFile = false;
						}		
					}

					if(writeFile) {
						// Archives need not hold an entry for each folder, so the file's folder
						// is made here.
						targetFile.getParentFile().mkdirs();
						try (FileOutputStream fout = new FileOutputStream(location + ze.getName())) {
						
							byte[] buffer = new byte[1024];					
							int length = 0;

							// ZipInputStream.read returns -1 at the end of the current entry, which
							// ends this loop.
							while ((length = zin.read(buffer)) > 0) 
							{
								fout.write(buffer, 0, length);
							}
						}

						zin.closeEntry();
					}
				}
			}
			return true;
		} catch (Exception e) {
			// Any error ends extraction there and is reported to the caller. Files already
			// written stay on disk.
			Log.e("Decompress", "An error occurred while extracting the archive.");
			return false;
		}
	}
	
	/**
	 * Zip an <code>ArrayList<CFile></code> to a location.
	 * 
	 * @param files <code>ArrayList</code> of file to zip
	 * @param currentDir folder the entry paths are relative to
	 * @param zipFile target zip file
	 * @param compressionLevel one of COMPRESSION_* 
	 * @return false when compression failed partway
	 */
	public static boolean zip(ArrayList<CFile> files, CFile currentDir, String zipFile, int compressionLevel) { 
		ArrayList<CFile> allFiles = new ArrayList<CFile>();
		
		int i = 0;
		// For each folder in the list add the content, if there is some.   
		for(i = 0; i < files.size(); i++)
		{
			// Folders contribute themselves and their listing. Plain files are added as they are.
			if(files.get(i).isDirectory())
			{
				// Add the folder itself
				allFiles.add(files.get(i));
				// Add all subfolder and files
				allFiles.addAll(files.get(i).getDirectoryListing());
			}
			else
			{
				allFiles.add(files.get(i));
			}			
		}
			
		// The current path    			
		String currentPath = currentDir.getAbsolutePath() + "/";
		
    	try (FileOutputStream dest = new FileOutputStream(zipFile);
        		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
        	
        	// Levels set below only apply to DEFLATED entries.
        	out.setMethod(ZipOutputStream.DEFLATED);        			            	            	        			    		
        	switch (compressionLevel) {
        	
			case COMPRESSION_HIGH:
				out.setLevel(Deflater.BEST_COMPRESSION);
				break;
			case COMPRESSION_MEDIUM:
				out.setLevel(Deflater.DEFAULT_COMPRESSION);
				break;
        	case COMPRESSION_LOW:
				out.setLevel(Deflater.BEST_SPEED);
				break;
        	default:
				out.setLevel(Deflater.DEFAULT_COMPRESSION);
				break;
			}
        	        			    		    		
        	byte data[] = new byte[BUFFER];
        	
	    	for(i = 0; i < allFiles.size(); i++) {
	
	    		if(!allFiles.get(i).isDirectory())
	    		{
	    			Log.v("Compress", "Adding: " + allFiles.get(i));
	    			            			
	    			try (FileInputStream fi = new FileInputStream(allFiles.get(i).getAbsolutePath());
	    					BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
	
	    				// Add the whole relative path to the zip file
	            		// Remove the current path from the whole absolute path
	            		String zipEntry = allFiles.get(i).getAbsolutePath().replace(currentPath, "");            	            	
	            		ZipEntry entry = new ZipEntry(zipEntry);            	
	    			
	    				out.putNextEntry(entry);
	    			
	    				int count;
	    			
	    				while ((count = origin.read(data, 0, BUFFER)) != -1) {
	    					out.write(data, 0, count);
	    				}
	    			
	    				Log.v("Compress", "ZipEntry: " + zipEntry);
	    			}
	    		}
	    		else
	    		{
	    			Log.v("Compress", "Adding: " + allFiles.get(i));
	    			
	    			// Add the whole relative path to the zip file
	            	// Remove the current path from the whole absolute path
	            	String zipEntry = allFiles.get(i).getAbsolutePath().replace(currentPath, "");
	            	// The trailing "/" is what marks a directory entry. ZipEntry.isDirectory
	            	// checks it on extraction.
	            	ZipEntry entry = new ZipEntry(zipEntry + "/");	    			
	    			out.putNextEntry(entry);
	    			
	    			Log.v("Compress", "ZipEntry: " + zipEntry);
	    		}
			}        			
    		out.close();
    		return true;
    	} catch(Exception e) {
    		// On any error the zip file may be left partly written, and the caller is told.
    		Log.e("Compress", "An error occurred during compression.");
    		return false;
    	}        		 	
	}       
}
