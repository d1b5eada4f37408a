package com.briroto.android.hal;

import com.briroto.android.core.Identity;

/**
 * Key-value store of strings and raw bytes; each put and remove method returns a boolean success
 * result.
 */
public interface PreferenceStore extends Identity
{
	/** -------------------------------------------------------------------------------------------
	 * Returns the list of keys for this store.
	 * @return Keys for this store.
	 */
	VectorList<String> getKeys();

	/** -------------------------------------------------------------------------------------------
	 * Returns true if a value exists at the given key, false otherwise.
	 * @param key Key to check.
	 * @return True if a value exists at the given key.
	 */
	boolean contains(String key);

	/** -------------------------------------------------------------------------------------------
	 * Stores the given string at the given key.
	 * @param key Key of the item to set.
	 * @param value String value to store in this reader.
	 */
	boolean putString(String key, String value);

	/** -------------------------------------------------------------------------------------------
	 * Stores the given raw data at the given key.
	 * @param key Key of the item to set.
	 * @param value Array of bytes to store in this reader.
	 * @param length Number of bytes to store.
	 */
	boolean putBytes(String key, byte[] value, int length);

	/** -------------------------------------------------------------------------------------------
	 * Removes value for the given key.
	 * @param key Key to remove from the store.
	 */
	boolean remove(String key);

	/** -------------------------------------------------------------------------------------------
	 * Returns a string from the given key, null if it doesn't exist.
	 * @param key Key to read from.
	 * @return String at the given key.
	 */
	String getString(String key);

	/** -------------------------------------------------------------------------------------------
	 * Returns bytes from the given key, null if doesn't exist.
	 * @param key Key to read from.
	 * @return Array of bytes.
	 */
	byte[] getBytes(String key);
}
