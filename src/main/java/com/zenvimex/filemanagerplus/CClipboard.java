/*
 * Collects files marked for copy or cut, in the order added, until processClipboard applies them
 * all to one destination folder.
 */
package com.zenvimex.filemanagerplus;

import java.util.ArrayList;

public class CClipboard {
	
	private final ArrayList<CClipboardEntry> entries;
	
	public CClipboard()
	{
		entries = new ArrayList<CClipboardEntry>();
		entries.clear();
	}
	
	public void add(final CClipboardEntry entry)
	{
		entries.add(entry);
	}
	
	public void clear()
	{
		entries.clear();
	}
	
	public CClipboardEntry get(final int i)
	{
		return entries.get(i);
	}
	
	public boolean isEmpty()
	{
		return entries.size() == 0 ? true : false;
	}
	
	public int length()
	{
		return entries.size();
	}
	
	/**
	 * Walks the entries in insertion order, copying COPY entries and moving CUT entries to
	 * destination, then empties the clipboard; the return value is true on every path.
	 */
	public boolean processClipboard(final String destination) {
		for (int i = 0; i < entries.size(); i++) {
			if(entries.get(i).getAction() == CClipboardEntry.action.COPY) {
				entries.get(i).getFile().copyTo(destination);
			} 
			if(entries.get(i).getAction() == CClipboardEntry.action.CUT) {
				entries.get(i).getFile().moveTo(destination);
			}
		}
		entries.clear();
		
		return true;
	}
}
