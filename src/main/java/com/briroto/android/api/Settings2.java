/*
 * Holds Setting objects looked up by int name, with a current or maximum level, a Time, autosave,
 * dirty and loaded flags, and an onRegion callback that takes a region id and a transition. It
 * adds two addListener overloads next to the EventListener one from Container.
 */
package com.briroto.android.api;

import com.briroto.android.core.Setting;
import com.briroto.android.core.SettingChangeListener;
import com.briroto.android.core.SettingListener;
import com.briroto.android.core.Time;

public interface Settings2 extends Container
{
	int getLevel(boolean current);
	Time getTime();
	Setting getSetting(int name);
	void addListener(SettingListener listener);
	void addListener(SettingChangeListener listener);
	void setValue(String key, int value);
	boolean contains(Setting setting);
	int getCount();
	void setEnabled(boolean loggedIn);
	int getMaxLevel();
	void setAutoSave(boolean isEnabled);
	boolean isDirty();
	Setting getDefault();
	boolean isLoaded();
	void onRegion(String regionId, int transition);
}
