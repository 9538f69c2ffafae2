/*
 * Sorts directories first by name, then files by extension ignoring case, and files that share an
 * extension by name, so "photo.JPG" comes before "notes.txt".
 */
package com.zenvimex.filemanagerplus.comparators;

import java.io.File;
import java.util.Comparator;

public class CTypeComparatorAsc implements Comparator<File>
{
	@Override
	public int compare(File filea, File fileb)
	{
		int iReturn = -1;
		
		try
		{
			if (filea.isDirectory() && !fileb.isDirectory())
				iReturn = -1;
			else if (!filea.isDirectory() && fileb.isDirectory())
				iReturn = 1;
			else
			{
				// extension a
				int laMax = filea.getName().length();
				int laPoint = filea.getName().lastIndexOf(".");
				// With no dot, lastIndexOf gives -1 and the substring is the whole name, so
				// "README" is compared as its own extension.
				String laStr = filea.getName().substring(laPoint + 1, laMax);
				
				// extension b
				int lbMax = fileb.getName().length();
				int lbPoint = fileb.getName().lastIndexOf(".");
				String lbStr = fileb.getName().substring(lbPoint + 1, lbMax);
				
				if (filea.isDirectory() && fileb.isDirectory())
					iReturn = filea.getName().compareToIgnoreCase(fileb.getName());
				else				
				{
					iReturn = laStr.compareToIgnoreCase(lbStr);
					// Equal extensions fall back to the full name.
					if (iReturn == 0)
						iReturn = filea.getName().compareToIgnoreCase(fileb.getName());
				}					
			}				
		}
		catch (Exception e)
		{
			iReturn = filea.getName().compareToIgnoreCase(fileb.getName());
		}
		
		return iReturn;
	}
}
