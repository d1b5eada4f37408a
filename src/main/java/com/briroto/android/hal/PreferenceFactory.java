package com.briroto.android.hal;

import com.briroto.android.core.Identity;

/**
 * Creates preference and file-backed stores, with overloads for the older KeyValueStore and
 * KeyValueReader types.
 */
public interface PreferenceFactory extends Identity
{
	/** -------------------------------------------------------------------------------------------
	 * Create a preference store with the given context and identifier.
	 * @param context Context of this reader.
	 * @param prefsName The name that specifies the preference store.
	 * @return Key-Value store based on preferences.
	 */
	PreferenceStore createStore(Object context, String prefsName, boolean createNew);

	/** -------------------------------------------------------------------------------------------
	 * Creates key value store based on a file.
	 * @param context Context of this reader.
	 * @param fileName Name of the file to open.
	 * @return Key value store based on the given name.
	 */
	PreferenceStore createReader(Object context, String fileName, boolean useSQLFormat);

	/** -------------------------------------------------------------------------------------------
	 * Create a preference store with the given context and identifier.
	 * @param context Context of this reader.
	 * @param prefsName The name that specifies the preference store.
	 * @return Key-Value store based on preferences.
	 */
	KeyValueStore createStore(Object context, String prefsName);

	/** -------------------------------------------------------------------------------------------
	 * Creates a reader based on a file.
	 * @param context Context of this reader.
	 * @param fileName Name of the file to open.
	 * @return Reader based on the given name.
	 */
	PrefsReader createReader(Object context, String fileName);

}
