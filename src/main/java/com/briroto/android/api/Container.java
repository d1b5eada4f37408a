/*
 * Stores untyped Objects under long keys and is itself an EventListener. It keeps its own set of
 * listeners, which can be added, removed, tested and enumerated, and its keys are exposed as an
 * Enumeration of Long.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;

import java.util.Enumeration;

public interface Container extends EventListener
{
	void put(long mask, Object data);
	void putAll(Container values);
	boolean containsKey(long mask);
	boolean containsListener(EventListener listener);
	boolean addListener(EventListener listener);
	Object get(long subject);
	boolean removeListener(EventListener listener);
	void remove(long subject);
	Collection2<EventListener> getListeners();
	Enumeration<Long> keys();
}
