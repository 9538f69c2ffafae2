/*
 * Sorts files alphabetically ignoring case and places directories ahead of files; if reading the
 * directory flag throws, only the names are compared.
 */
package com.zenvimex.filemanagerplus.comparators;

import java.io.File;
import java.util.Comparator;

public class CDirAlphaComparatorAsc implements Comparator<File>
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
				iReturn = filea.getName().compareToIgnoreCase(fileb.getName());
		}
		catch (Exception e)
		{
			iReturn = filea.getName().compareToIgnoreCase(fileb.getName());
		}
				
		return iReturn;
	}
}
