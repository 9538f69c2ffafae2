/*
 * Sorts directories first in reverse name order, then files by reverse extension, so "notes.txt"
 * precedes "photo.JPG", and files that share an extension go in reverse name order.
 */
package com.zenvimex.filemanagerplus.comparators;

import java.io.File;
import java.util.Comparator;

public class CTypeComparatorDesc implements Comparator<File>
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
				// A name without a dot yields the whole name as its extension, since lastIndexOf
				// returns -1.
				String laStr = filea.getName().substring(laPoint + 1, laMax);
				
				// extension b
				int lbMax = fileb.getName().length();
				int lbPoint = fileb.getName().lastIndexOf(".");
				String lbStr = fileb.getName().substring(lbPoint + 1, lbMax);
				
				if (filea.isDirectory() && fileb.isDirectory())
					iReturn = filea.getName().compareToIgnoreCase(fileb.getName()) * -1;
				else				
				{
					iReturn = laStr.compareToIgnoreCase(lbStr);
					if (iReturn == 0)
						iReturn = filea.getName().compareToIgnoreCase(fileb.getName()) * -1;
					else					
						iReturn = iReturn * -1;
				}
			}
		}
		catch (Exception e)
		{
			iReturn = filea.getName().compareToIgnoreCase(fileb.getName()) * -1;
		}

		return iReturn;
	}
}
