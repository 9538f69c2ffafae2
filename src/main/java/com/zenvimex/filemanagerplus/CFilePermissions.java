/*
 * Holds read, write and execute flags for owner, group and others. They come either from an
 * ls-style permission string or from nine booleans. The flags can be turned back into a
 * nine-character rwx string or a three-digit octal mode string.
 */
package com.zenvimex.filemanagerplus;

public class CFilePermissions
{
	
	private final boolean ownerReadable;
	private final boolean ownerWriteable;
	private final boolean ownerExecutable;
	
	private final boolean groupReadable;
	private final boolean groupWriteable;
	private final boolean groupExecutable;
	
	private final boolean otherReadable;
	private final boolean otherWriteable;
	private final boolean otherExecutable;
	
	/**
	 * Needs at least ten characters; index 0 (the file type) is skipped, so "-rwxr-x---" gives
	 * owner rwx, group r-x, others none. Any character other than the exact letter, such as 's' or
	 * 't', reads as false, and a shorter string throws StringIndexOutOfBoundsException.
	 */
	public CFilePermissions(String permission)
	{
		this.ownerReadable = permission.charAt(1) == 'r';
		this.ownerWriteable = permission.charAt(2) == 'w';
		this.ownerExecutable = permission.charAt(3) == 'x';
		
		this.groupReadable = permission.charAt(4) == 'r';
		this.groupWriteable = permission.charAt(5) == 'w';
		this.groupExecutable = permission.charAt(6) == 'x';
		
		this.otherReadable = permission.charAt(7) == 'r';
		this.otherWriteable = permission.charAt(8) == 'w';
		this.otherExecutable = permission.charAt(9) == 'x';
	}
	
	public CFilePermissions(boolean ur, boolean uw, boolean ue,
			                 boolean gr, boolean gw, boolean ge,
			                 boolean or, boolean ow, boolean oe)
	{
		this.ownerReadable = ur;
		this.ownerWriteable = uw;
		this.ownerExecutable = ue;
		
		this.groupReadable = gr;
		this.groupWriteable = gw;
		this.groupExecutable = ge;
		
		this.otherReadable = or;
		this.otherWriteable = ow;
		this.otherExecutable = oe;
	}
	
	/**
	 * No leading type character is added, so a permission parsed from "-rwxr-x---" renders as
	 * "rwxr-x---".
	 */
	public String getPermissionString()
	{
		String s = "";
		if(this.ownerReadable) s+="r"; else s+="-";
		if(this.ownerWriteable) s+="w"; else s+="-";
		if(this.ownerExecutable) s+="x"; else s+="-";
		if(this.groupReadable) s+="r"; else s+="-";
		if(this.groupWriteable) s+="w"; else s+="-";
		if(this.groupExecutable) s+="x"; else s+="-";
		if(this.otherReadable) s+="r"; else s+="-";
		if(this.otherWriteable) s+="w"; else s+="-";
		if(this.otherExecutable) s+="x"; else s+="-";
		return s;
	}
	
	/**
	 * Each triple weighs r=4, w=2, x=1 and is written as one digit from 0 to 7: rwxr-x--- gives 7,
	 * 5 and 0, so "750".
	 */
	public String getUMask()
	{
		int oBitR = 0;
		int oBitW = 0;
		int oBitX = 0;
		if(this.ownerReadable) oBitR = 1;
		if(this.ownerWriteable) oBitW = 1;
		if(this.ownerExecutable) oBitX = 1;
		
		int gBitR = 0;
		int gBitW = 0;
		int gBitX = 0;
		if(this.groupReadable) gBitR = 1;
		if(this.groupWriteable) gBitW = 1;
		if(this.groupExecutable) gBitX = 1;
		
		int obBitR = 0;
		int obBitW = 0;
		int obBitX = 0;
		if(this.otherReadable) obBitR = 1;
		if(this.otherWriteable) obBitW = 1;
		if(this.otherExecutable) obBitX = 1;
		
		// Math.pow returns a double, but powers of two this small convert to int exactly.
		int oMask =    ((int)Math.pow(2, 2) * oBitR)  +  
				       ((int)Math.pow(2, 1) * oBitW)  +
				       ((int)Math.pow(2, 0) * oBitX);
						          
		int gMask =    ((int)Math.pow(2, 2) * gBitR)  +
					   ((int)Math.pow(2, 1) * gBitW)  +
					   ((int)Math.pow(2, 0) * gBitX);
						          	
		int obMask =   ((int)Math.pow(2, 2) * obBitR) +
				       ((int)Math.pow(2, 1) * obBitW) +
					   ((int)Math.pow(2, 0) * obBitX);
		
		return Integer.toString(oMask)+Integer.toString(gMask)+Integer.toString(obMask);
	}

	public boolean isOwnerReadable() { return ownerReadable; }

	public boolean isOwnerWriteable() { return ownerWriteable; }

	public boolean isOwnerExecutable() { return ownerExecutable; }

	public boolean isGroupReadable() { return groupReadable; }

	public boolean isGroupWriteable() { return groupWriteable; }

	public boolean isGroupExecutable() { return groupExecutable; }

	public boolean isOtherReadable() { return otherReadable; }

	public boolean isOtherWriteable() { return otherWriteable; }

	public boolean isOtherExecutable() { return otherExecutable; }
}
