/*
 * Pairs a file with whether a paste should copy or move it; both are fixed at construction.
 */
package com.zenvimex.filemanagerplus;

public class CClipboardEntry {
	
	public enum action {COPY, CUT};
	
	private final CFile mFile;
	private final action mAction;
	
	public CClipboardEntry(final CFile file, final action actn) {
		mFile = file;
		mAction = actn;
	}
	
	public action getAction()
	{
		return mAction;
	}
	
	public CFile getFile()
	{
		return mFile;
	}

}
