/*
 * Builds the settings screen from an XML preference resource and wires click actions and summaries
 * onto its entries. onCreate loads the preferences and sets list summaries by walking every group.
 * It then looks up entries by keys taken from string resources and attaches click listeners that
 * clear the thumbnail cache, rescan the media store, show credits or release notes, or hand off to
 * RootTools. The shared-preferences listener is registered in onResume and removed in onPause, so
 * summaries follow changes only while the screen is in front. onDestroy applies the mount-system
 * setting through CUtils whenever root access is checked.
 */
package com.zenvimex.filemanagerplus;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;
import com.zenvimex.filemanagerplus.asynctasks.CCheckRootAccess;
import com.zenvimex.filemanagerplus.helpers.CCheckRootHelper;

import java.io.InputStream;

/**
 * addPreferencesFromResource, findPreference and getPreferenceScreen on PreferenceActivity are
 * deprecated platform calls, which this suppression covers.
 */
@SuppressWarnings("deprecation") 
public class APreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private Resources mRes;
	
	private EditTextPreference mEditPortrait;
	private EditTextPreference mEditLandscape;
	private Preference mPrefClearCache;
	private Preference mPrefRescanSD;
	private CheckBoxPreference mPrefRootAccess;
	private CheckBoxPreference mPrefMountSystem;
	private Preference mPrefReleaseNotes;
	private Preference mPrefCredits;
	private Preference mPrefBusyBox;
	private Preference mPrefSuperUser;
	
	/**
	 * Every click listener here returns false, which leaves the framework's own click handling for
	 * that preference in place after the listener runs.
	 */
	private final Preference.OnPreferenceClickListener mPrefClearCache_onPreferenceClickListener = new Preference.OnPreferenceClickListener()
	{
		public boolean onPreferenceClick(final Preference preference)
		{
			if (CThumbnailGenerator.clearCache())
			{
				Toast.makeText(APreferences.this, R.string.s_clear_cache_success, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(APreferences.this, R.string.s_clear_cache_error, Toast.LENGTH_SHORT).show();
			}
			
			return false;
		}
	};
	
	private final Preference.OnPreferenceClickListener mPrefBusyBox_onPreferenceClickListener = new Preference.OnPreferenceClickListener()
	{
		public boolean onPreferenceClick(final Preference preference)
		{			
			RootTools.offerBusyBox(APreferences.this);
			
			return false;
		}
	};
	
	private final Preference.OnPreferenceClickListener mPrefSuperUser_onPreferenceClickListener = new Preference.OnPreferenceClickListener()
	{
		public boolean onPreferenceClick(final Preference preference)
		{			
			RootTools.offerSuperUser(APreferences.this);
			
			return false;
		}
	};
	
	private final Preference.OnPreferenceClickListener mPrefRescanSD_onPreferenceClickListener = new Preference.OnPreferenceClickListener()
	{
		public boolean onPreferenceClick(final Preference preference)
		{
			// rescan media store
			CUtils.rescanMediaStore(APreferences.this);
			Toast.makeText(APreferences.this, R.string.s_notifyrescansd, Toast.LENGTH_SHORT).show();

			return false;
		}
	};
	
	// user alert dialog with custom layout
	private final Preference.OnPreferenceClickListener mPrefCredits_onPreferenceClickListener = new Preference.OnPreferenceClickListener()
	{
		public boolean onPreferenceClick(final Preference preference)
		{
			final LayoutInflater inflater = APreferences.this.getLayoutInflater();
			final View layout = inflater.inflate(R.layout.credits, (ViewGroup) APreferences.this.findViewById(R.id.svCredits));
			
			final AlertDialog.Builder builderCredits = new AlertDialog.Builder(APreferences.this);
			builderCredits.setView(layout);
			builderCredits.setTitle(APreferences.this.mRes.getString(R.string.p_title_aboutcredits));
			builderCredits.setPositiveButton(R.string.s_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});
			final AlertDialog alertCredits = builderCredits.create();
			alertCredits.show();
			
			return false;
		}
	};
	
	private final Preference.OnPreferenceClickListener mPrefReleaseNotes_onPreferenceClickListener = new Preference.OnPreferenceClickListener()
	{
		public boolean onPreferenceClick(final Preference preference)
		{
			// This text stays "Error" if opening or reading the raw resource throws, and the
			// dialog then shows it as the message.
			String strReleaseNotes = "Error";
			
			try (final InputStream in_s = APreferences.this.getResources().openRawResource(R.raw.releasenotes))
			{
				// The buffer is sized from available() and filled by a single read call. new
				// String decodes the bytes with the platform default charset.
				final byte[] b = new byte[in_s.available()];
				in_s.read(b);
				strReleaseNotes = new String(b);
			}
			catch (final Exception e)
			{

			}
			
			final AlertDialog.Builder builderReleaseNotes = new AlertDialog.Builder(APreferences.this);
			builderReleaseNotes.setMessage(strReleaseNotes);
			builderReleaseNotes.setTitle(APreferences.this.mRes.getString(R.string.p_title_releasenotes));
			builderReleaseNotes.setPositiveButton(R.string.s_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});
			final AlertDialog alertReleaseNotes = builderReleaseNotes.create();
			alertReleaseNotes.show();
			
			return false;
		}
	};
	
	/**
	 * Depth-first walk: nested groups such as categories and sub-screens are descended into, and
	 * each leaf goes to setSummary. As a result, every ListPreference starts out showing its
	 * chosen entry.
	 */
	private void initSummaries(final PreferenceGroup pg)
	{
		for (int i = 0; i < pg.getPreferenceCount(); i++)
		{
			final Preference p = pg.getPreference(i);
			if (p instanceof PreferenceGroup)
			{
				initSummaries((PreferenceGroup) p);
			}
			else
			{
				setSummary(p);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences);
		
		// This runs right after loading, so list summaries are set before the screen first shows.
		// It does not use mRes, which is only assigned below.
		initSummaries(getPreferenceScreen());
		
		mRes = this.getResources();
		
        // Each lookup uses a key from string resources. The casts and listener calls that follow
        // require the XML to define every key with the matching preference type.
        mEditPortrait = (EditTextPreference) getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_columnsportrait));
        mEditLandscape = (EditTextPreference) getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_columnslandscape));

        mPrefClearCache = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_clearcache));
        mPrefClearCache.setOnPreferenceClickListener(mPrefClearCache_onPreferenceClickListener);
        
        mPrefRescanSD = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_rescansd));
        mPrefRescanSD.setOnPreferenceClickListener(mPrefRescanSD_onPreferenceClickListener);

        mPrefRootAccess = (CheckBoxPreference) getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_rootaccess));
                        
        mPrefReleaseNotes = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_releasenotes));
        mPrefReleaseNotes.setOnPreferenceClickListener(mPrefReleaseNotes_onPreferenceClickListener);
        
        mPrefCredits = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_aboutcredits));
        mPrefCredits.setOnPreferenceClickListener(mPrefCredits_onPreferenceClickListener);
        
        mPrefBusyBox = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_busybox));
        mPrefBusyBox.setOnPreferenceClickListener(mPrefBusyBox_onPreferenceClickListener);
        
        mPrefSuperUser = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_superuser));
        mPrefSuperUser.setOnPreferenceClickListener(mPrefSuperUser_onPreferenceClickListener);
        new CCheckRootAccess().execute(new CCheckRootHelper(mPrefBusyBox, mPrefSuperUser));
        
        mPrefMountSystem = (CheckBoxPreference) getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_mount_system));
        
        // disable fading edge of the list
        getListView().setVerticalFadingEdgeEnabled(false);
        
        // Unchecking root access here also makes onDestroy skip the mount call, because that call
        // depends on this checkbox.
        if (!CConstants.INCLUDEROOTACCESS)
        {
        	// root access is not included: disable it and remove the root category
        	mPrefRootAccess.setChecked(false);
        	mPrefRootAccess.setEnabled(false);
        	
        	final PreferenceCategory catRoot = (PreferenceCategory) findPreference(mRes.getString(R.string.p_key_rootcategory));
        	// The category is emptied first, then removed from the screen found under the
        	// p_key_other key.
        	catRoot.removeAll();
        	final PreferenceScreen prefScr = (PreferenceScreen) findPreference(mRes.getString(R.string.p_key_other));
        	prefScr.removePreference(catRoot);
        }
	}

	@Override
	protected void onDestroy()
	{
        // Mounting is only touched when root access is checked. The mount-system checkbox then
        // decides the value passed to CUtils.mountSystemWritetable.
        if (mPrefRootAccess.isChecked())
        {
        	CUtils.mountSystemWritetable(mPrefMountSystem.isChecked());
        }
        
        super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// This pairs with the registration in onResume, so no preference changes reach this
		// activity while it is not in front.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	    // Summaries are rebuilt here because the change listener was off while paused. For
	    // example, a portrait value of "4" gives "4 " followed by the p_sum_columnsportrait text.
	    String strSummary = mEditPortrait.getText() + " " + mRes.getString(R.string.p_sum_columnsportrait);  
	    mEditPortrait.setSummary(strSummary);  
	    
	    strSummary = mEditLandscape.getText() + " " + mRes.getString(R.string.p_sum_columnslandscape);
	    mEditLandscape.setSummary(strSummary);

	    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	    
	    setAbout();
	}

	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
	{
		// Only the two column keys get special handling. Every key, these two included, then falls
		// through to setSummary.
		if (key.equals(mRes.getString(R.string.p_key_columnsportrait)))
		{
			String value = mEditPortrait.getText();
			// An emptied field falls back to 2 columns in portrait. Writing it back with setText
			// stores the default, which can fire this listener again for the same key, and that
			// second call sees a non-empty value.
			if (value.equalsIgnoreCase(""))
			{
				value = "2";
			}
			mEditPortrait.setText(value);
		    
			// Set summary to be the user-description for the selected value
			final String strSummary = value + " " + mRes.getString(R.string.p_sum_columnsportrait);  
		    mEditPortrait.setSummary(strSummary);
		}
		
		if (key.equals(mRes.getString(R.string.p_key_columnslandscape)))
		{
			String value = mEditLandscape.getText();
			if (value.equalsIgnoreCase(""))
			{
				// Landscape falls back to 3 columns, by the same rule as portrait.
				value = "3";
			}
			mEditLandscape.setText(value);

		    // Set summary to be the user-description for the selected value
			final String strSummary =  value + " " + mRes.getString(R.string.p_sum_columnslandscape);
		    mEditLandscape.setSummary(strSummary);
		}
		
		// findPreference returns null for a key not on this screen. setSummary then does nothing,
		// because null is not an instance of ListPreference.
		final Preference pref = findPreference(key);
		setSummary(pref);
	}

	private void setAbout()
	{
		try {
			// Reads the version name of the package named by CConstants.PACKAGENAME. If that
			// package is not found, the version entry keeps its previous summary.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(CConstants.PACKAGENAME, PackageManager.GET_META_DATA);  
	        
			String currentVersionName = packageInfo.versionName;
	        final Preference mPrefAboutVersion = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_aboutversion));
	        mPrefAboutVersion.setSummary(currentVersionName);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			
		}
	}
	
	private void setSummary(final Preference pref)
	{
		// Only ListPreference entries get a summary, set to the display text of the selected
		// entry. getEntry gives null when no value matches, which clears the summary. Other
		// preference types are left as they are.
		if (pref instanceof ListPreference)
		{
			final ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}
}
