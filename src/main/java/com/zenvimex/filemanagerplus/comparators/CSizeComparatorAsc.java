/*
 * Sorts directories first by name, then files by size from smallest to largest; files of equal
 * size compare as equal.
 */
package com.zenvimex.filemanagerplus.comparators;

import java.io.File;
import java.util.Comparator;

public class CSizeComparatorAsc implements Comparator<File>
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
			else if (!filea.isDirectory() && !fileb.isDirectory())
				iReturn = Long.signum(filea.length() - fileb.length());
			else
				iReturn = filea.getName().compareToIgnoreCase(fileb.getName());
		}
		catch (Exception e)
		{
			iReturn = filea.getName().compareToIgnoreCase(fileb.getName());
		}
		
		return iReturn;
	}
}
