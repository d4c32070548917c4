package com.telvelio.android.quiz;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.telvelio.android.quiz.model.SettingManager;

/**
 * 設定ＧＵＩ<br>
 */
public class SettingsActivity
	extends PreferenceActivity
	implements Consts, Preference.OnPreferenceChangeListener {

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context) {
		// The mask keeps only the screen size bits; XLARGE or above counts as extra-large.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Determines whether the simplified settings UI should be shown. This is
	 * true if we cannot include a header in the headers list, or if the device
	 * isn't a tablet device.
	 */
	private static boolean isSimplePreferences(Context context) {
		// Headers need Honeycomb or later; before that, or on smaller screens, the single list is
		// used.
		return ALWAYS_SIMPLE_PREFS || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				|| !isXLargeTablet(context);
	}

	/** Determines whether to always show the simplified settings UI, where
	 * settings are presented in a single list. When false, 
	 * settings are shown as a master/detail two-pane view on tablets. When 
	 * true, a single pane is shown on tablets.
	 */
	private static final boolean ALWAYS_SIMPLE_PREFS = false;

	@SuppressWarnings("deprecation")
	private String mKeySound = null;
	@SuppressWarnings("deprecation")
	private String mKeyVibrator = null;
	@SuppressWarnings("deprecation")
	private String mKeyAutoTransition = null;
	@SuppressWarnings("deprecation")
	private String mKeyTimeLimit = null;
	
	@SuppressWarnings("deprecation")
	private Preference mPreferenceSound = null;
	@SuppressWarnings("deprecation")
	private Preference mPreferenceVibrator = null;
	@SuppressWarnings("deprecation")
	private Preference mPreferenceAutoTransition = null;
	@SuppressWarnings("deprecation")
	private Preference mPreferenceTimeLimit = null;
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Runs after onCreate has finished, so the preference screen is built here.
		setupSimplePreferencesScreen();
	}

	/**
	 * Shows the simplified, single-pane settings UI using the older
	 * PreferenceActivity APIs.
	 */
	@SuppressWarnings("deprecation")
	private void setupSimplePreferencesScreen() {
		 String fileName = SettingManager.getInstance().getFileName();
		 // Must come before addPreferencesFromResource, so preferences read and write the same
		 // file that SettingManager loads.
		 getPreferenceManager().setSharedPreferencesName(fileName);

		// Add 'general' preferences.
		addPreferencesFromResource(R.xml.settings);

		// キーデータをロード
		mKeySound = getString(R.string.pref_key_sound);
		mKeyVibrator = getString(R.string.pref_key_vibrator);
		mKeyAutoTransition = getString(R.string.pref_key_auto_transition);
		mKeyTimeLimit = getString(R.string.pref_key_time_limit);
		
		// 各種Preferenceを取得
		mPreferenceSound = findPreference(mKeySound);
		// findPreference gives null when a key string has no match in the settings XML; these keys
		// must match it.
		mPreferenceSound.setOnPreferenceChangeListener(this);
		
		mPreferenceVibrator = findPreference(mKeyVibrator);
		mPreferenceVibrator.setOnPreferenceChangeListener(this);

		mPreferenceAutoTransition = findPreference(mKeyAutoTransition);
		mPreferenceAutoTransition.setOnPreferenceChangeListener(this);

		mPreferenceTimeLimit = findPreference(mKeyTimeLimit);
		mPreferenceTimeLimit.setOnPreferenceChangeListener(this);
		
		setSummary();
	}
	
	@SuppressWarnings("deprecation")
	private void setSummary() {
		// The limit in seconds, e.g. 30 shows as "30" followed by the unit text.
		String value = 
			Integer.toString(SettingManager.getInstance().getTimeLimit()) 
			+ getString(R.string.setting_summary_timelimit);
		
		mPreferenceTimeLimit.setSummary(value);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onIsMultiPane() {
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Keys are checked one by one; newValue is parsed from its string form.
		if (preference.getKey().equals(mKeySound)) {
			SettingManager.getInstance().setEnableSound(Boolean.valueOf(newValue.toString()));
		}

		if (preference.getKey().equals(mKeyVibrator)) {
			SettingManager.getInstance().setEnableVibe(Boolean.valueOf(newValue.toString()));
		}
		
		if (preference.getKey().equals(mKeyAutoTransition)) {
			SettingManager.getInstance().setAutoTransition(Boolean.valueOf(newValue.toString()));
		}

		if (preference.getKey().equals(mKeyTimeLimit)) {
			// Text that is not a number throws NumberFormatException here.
			SettingManager.getInstance().setTimeLimit(Integer.parseInt(newValue.toString()));
			// Runs after setTimeLimit, because the summary reads the value back from
			// SettingManager.
			setSummary();
		}

		// Returning true lets the preference store the new value.
		return true;
	}
}
