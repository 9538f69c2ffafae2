/*
 * Sorts directories first in reverse name order, then files by size from largest to smallest;
 * files of equal size compare as equal.
 */
package com.zenvimex.filemanagerplus.comparators;

import java.io.File;
import java.util.Comparator;

public class CSizeComparatorDesc implements Comparator<File>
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
				iReturn = Long.signum(filea.length() - fileb.length()) * -1;
			else
				iReturn = filea.getName().compareToIgnoreCase(fileb.getName()) * -1;
		}
		catch (Exception e)
		{
			iReturn = filea.getName().compareToIgnoreCase(fileb.getName()) * -1;
		}

		return iReturn;
	}
}
