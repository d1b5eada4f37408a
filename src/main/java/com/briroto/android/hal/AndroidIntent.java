package com.briroto.android.hal;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

//	Wraps an Android intent
public class AndroidIntent implements IntentSpec
{
	/**
	 * Lets the launcher reach the wrapped Android intent for start and broadcast calls.
	 */
	protected Intent getIntent()
	{
		return m_intent;
	}

	@Override
	public String getAction()
	{
		return m_intent.getAction();
	}

	@Override
	public void setAction(String action)
	{
		m_intent.setAction(action);
	}

	@Override
	public void setData(String data)
	{
		// The string is parsed as a URI before being set.
		m_intent.setData(Uri.parse(data));
	}

	@Override
	public String getData()
	{
		return m_intent.getDataString();
	}

	@Override
	public void setType(String type)
	{
		m_intent.setType(type);
	}

	@Override
	public String getType()
	{
		return m_intent.getType();
	}

	@Override
	public void setPackage(String name)
	{
		m_intent.setPackage(name);
	}

	@Override
	public String getPackage()
	{
		return m_intent.getPackage();
	}

	/**
	 * The class name is applied only once a non-empty package is set, so call setPackage first.
	 * Otherwise the call does nothing.
	 */
	@Override
	public void setClassName(String className)
	{
		String packageName = m_intent.getPackage();
		if (!StringUtil.isEmpty(packageName))
		{
			m_intent.setClassName(packageName, className);
		}
	}

	/**
	 * Reads the class name from the intent's component.
	 */
	@Override
	public String getClassName()
	{
		ComponentName componentName = m_intent.getComponent();
		return componentName != null ? componentName.getClassName() : null;
	}

	@Override
	public void setFlags(int flags)
	{
		m_intent.setFlags(flags);
	}

	@Override
	public int getFlags()
	{
		return m_intent.getFlags();
	}

	@Override
	public void putExtra(String name, String value)
	{
		m_intent.putExtra(name, value);
	}

	@Override
	public void putExtra(String name, int value)
	{
		m_intent.putExtra(name, value);
	}

	@Override
	public void putExtra(String name, long value)
	{
		m_intent.putExtra(name, value);
	}

	@Override
	public void putExtra(String name, float value)
	{
		m_intent.putExtra(name, value);
	}

	@Override
	public void putExtra(String name, double value)
	{
		m_intent.putExtra(name, value);
	}

	@Override
	public void putExtra(String name, boolean value)
	{
		m_intent.putExtra(name, value);
	}

	/**
	 * Each wrapper owns one fresh intent, created when the wrapper is created.
	 */
	private Intent m_intent = new Intent();

	/**
	 * An empty category adds none.
	 */
	@Override
	public void setCategory(String category)
	{
		if (!StringUtil.isEmpty(category))
		{
			m_intent.addCategory(category);
		}
	}
}
