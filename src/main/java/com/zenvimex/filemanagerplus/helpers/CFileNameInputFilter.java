/*
 * Rejects text input containing any of nine path or wildcard characters.
 */
package com.zenvimex.filemanagerplus.helpers;

import android.text.InputFilter;
import android.text.Spanned;

public class CFileNameInputFilter implements InputFilter
{
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
	{
		for (int i = start; i < end; i++)
			if ((source.charAt(i) == '\\') || (source.charAt(i) == '/') || (source.charAt(i) == ':') || 
				(source.charAt(i) == '*') || (source.charAt(i) == '?') || (source.charAt(i) == '"') || 
				(source.charAt(i) == '<') || (source.charAt(i) == '>') || (source.charAt(i) == '|'))
				return "";
		
		return null;
	}
}
