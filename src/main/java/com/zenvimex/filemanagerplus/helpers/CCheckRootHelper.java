/*
 * Carries the two preferences into CCheckRootAccess, which reads them in the background and
 * enables them afterwards.
 */
package com.zenvimex.filemanagerplus.helpers;

import android.preference.Preference;

public class CCheckRootHelper
{
	private final Preference mPrefBB;
	private final Preference mPrefSU;
	
	public CCheckRootHelper(Preference prefBB, Preference prefSU)
	{
		mPrefBB = prefBB;
		mPrefSU = prefSU;
	}
	
	public Preference getPrefBB()
	{
		return mPrefBB;
	}
	
	public Preference getPrefSU()
	{
		return mPrefSU;
	}
}
