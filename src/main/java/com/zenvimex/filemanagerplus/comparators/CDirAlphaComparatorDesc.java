/*
 * Sorts files in reverse case-insensitive name order, such as "zeta" before "alpha", while
 * directories still go ahead of files rather than being reversed.
 */
package com.zenvimex.filemanagerplus.comparators;

import java.io.File;
import java.util.Comparator;

public class CDirAlphaComparatorDesc implements Comparator<File>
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
				iReturn = filea.getName().compareToIgnoreCase(fileb.getName()) * -1;
		}
		catch (Exception e)
		{
			iReturn = filea.getName().compareToIgnoreCase(fileb.getName()) * -1;
		}
		
		return iReturn;
	}
}
