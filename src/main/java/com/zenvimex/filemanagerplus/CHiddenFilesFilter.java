/*
 * Rejects each entry that CFile reports as hidden, building a CFile from the directory and name to
 * decide.
 */
package com.zenvimex.filemanagerplus;

import java.io.File;
import java.io.FilenameFilter;

public class CHiddenFilesFilter implements FilenameFilter
{
	@Override
	public boolean accept(File dir, String file)
	{
		CFile f = new CFile(dir, file);
		return !f.isHidden();
	}
}
