/*
 * Orders files with directories still first, then by newest modification time first, and breaks
 * equal times by reverse case-insensitive name.
 */
package com.zenvimex.filemanagerplus.comparators;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

public class CDateComparatorDesc implements Comparator<File>
{
	@Override
	public int compare(File filea, File fileb)
	{
		int iReturn = -1;
		
		try
		{		
			Date fileaDate = new Date(filea.lastModified());
			Date filebDate = new Date(fileb.lastModified());
			
			if (filea.isDirectory() && !fileb.isDirectory())
				iReturn = -1;
			else if (!filea.isDirectory() && fileb.isDirectory())
				iReturn = 1;
			else
			{
				if (fileaDate.before(filebDate))
					iReturn = 1;
				else if (fileaDate.after(filebDate))
					iReturn = -1;
				else
					iReturn = filea.getName().compareToIgnoreCase(fileb.getName()) * -1;
			}
		}
		catch (Exception e)
		{
			iReturn = filea.getName().compareToIgnoreCase(fileb.getName()) * -1;
		}
				
		return iReturn;
	}	
}
