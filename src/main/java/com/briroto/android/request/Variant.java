package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.util.Enumeration;

/**
 * Variant implementation.
 */
public class Variant implements Node
{
	// kind: 1 array, 2 object, 4 double, 8 long, 16 boolean, 32 string, 64 null
	private int				 kind;
	private long			 longValue;
	private boolean			 boolValue;
	private double			 doubleValue;
	private String			 stringValue;
	private VectorList<Node> list;
	private HashtableMap<String, Node> map;
	private HashBuilder      hash;

    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

	/**
	 * Only the array kind (1) and the object kind (2) get a container. Other kinds passed here
	 * keep default values.
	 */
	public Variant(int kind)
	{
		this.kind = kind;
		this.list = (1 == kind) ? new VectorList<Node>() : null;
		this.map = (2 == kind) ? new HashtableMap<String, Node>() : null;
	}

	public Variant(double doubleValue)
	{
		this.kind = 4;
		this.doubleValue = doubleValue;
		// Keeps a truncated long beside the double, for example 2.9 gives getLong() 2.
		longValue = (long)doubleValue;		
		list = null;
		map = null;
	}

	public Variant(long longValue)
	{
		this.kind = 8;
		this.longValue = longValue;
		// Also stores the value as a double, so getDouble works on long nodes.
		this.doubleValue = longValue;
	}

	public Variant(boolean boolValue)
	{
		this.kind = 16;
		this.boolValue = boolValue;
	}

	public Variant(String stringValue)
	{
		this.kind = 32;
		this.stringValue = stringValue;
	}

	public Variant()
	{
		this.kind = 64;
		// A null node reads as NaN from getDouble.
		this.doubleValue = Double.NaN;
	}

	//! Node implementation
	public int getKind()
	{
		return kind;
	}
    public boolean isArray()
    {
    	return (1 == kind);
    }
    public boolean isObject()
    {
    	return (2 == kind);
    }
    public boolean isDouble()
    {
    	return (4 == kind);
    }
	public boolean isLong()
	{
    	return (8 == kind);
	}
    public boolean isBoolean()
    {
    	return (16 == kind);
    }
    public boolean isString()
    {
    	return (32 == kind);
    }
    public boolean isNull()
    {
		return (64 == kind);
    }
	public int size()
	{
		return (list != null) ? list.size() : ((map != null) ? map.size() : 0);
	}
    public Node copy()
    {
		// Scalar fields are copied as they are. Arrays and objects are copied deeply, element by
		// element.
		Variant node = new Variant(kind);
		node.longValue = longValue;
		node.boolValue = boolValue;
		node.doubleValue = doubleValue;
		node.stringValue = stringValue;

		switch (kind) {
		case 1:
			{
				int count = list.size();
				for (int i=0; i<count; ++i) {
					Node value = list.elementAt(i);
					node.list.addElement(value.copy());
				}
			}
			break;
		case 2:
			{
				Enumeration<String> keys = map.keys();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					Node value = map.get(key);
					node.map.put(key, value.copy());
				}
			}
			break;
		}
		return node;
    }
	public boolean merge(Node node, boolean overwrite)
	{
		// With overwrite false, a type mismatch anywhere in the shared keys makes the whole merge
		// a no-op, because valuesMatch is checked before anything is written.
		if (!overwrite && !valuesMatch(StringUtil.wrapThis(this), node)) {
			return false;
		}

		// An array target appends, and never replaces: the elements of an array source are copied
		// in, while any other node is added as is, shared rather than copied.
		if (1 == kind) {
			if (1 == node.getKind()) {
				Enumeration<Node> elements = node.getElements().elements();
				while (elements.hasMoreElements()) {
					add(elements.nextElement().copy());
				}
			} else {
				add(node);
			}
			return true;
		}				

		if (!overwrite && (kind != node.getKind())) {
			return false;
		}

		switch (node.getKind()) {
		// From here the target takes the source's kind. Scalar setters drop any list or map it
		// held.
		case 4:  setDouble(node.getDouble()); break;
		case 16: setBoolean(node.getBoolean()); break;
		case 8:  setLong(node.getLong()); break;
		case 32: setString(node.getString()); break;
		case 64: setNull(); break;
		case 2:
			{
				if (2 != kind) {
					setObject();
				}
				Enumeration<String> keys = node.getKeys();
				while (keys.hasMoreElements()) {
					String name = keys.nextElement();
					Node add = node.getChild(name);
					Node current = getChild(name);
					// Keys present on both sides merge recursively. Keys only in the source are
					// added as deep copies.
					if (current != null) {
						current.merge(add, overwrite);
					} else {
						put(name, add.copy());
					}
				}
			}
			break;
		case 1:
			{
				// Only reached when the target was not an array, since arrays returned earlier;
				// the array is rebuilt from copies of the source elements.
				setArray();
				Enumeration<Node> elements = node.getElements().elements();
				while (elements.hasMoreElements()) {
					add(elements.nextElement().copy());
				}
			}
			break;
		}
		return true;
	}
	public double getDouble()
	{
		return doubleValue;
	}
	public long getLong()
	{
		return longValue;
	}
	public boolean getBoolean()
	{
		return boolValue;
	}
	public String getString()
	{
		return stringValue;
	}
	public Node getChild(String name)
	{
		return (map == null) ? null : map.get(name);
	}
	public double getDouble(String name)
	{
		if (map == null) {
			return 0.0;
		}
		Node node = map.get(name);
		return ((node == null) ? 0.0 : node.getDouble());
	}
	public long getLong(String name)
	{
		if (map == null) {
			return 0L;
		}
		Node node = map.get(name);
		return ((node == null) ? 0L : node.getLong());
	}
	public boolean getBoolean(String name)
	{
		if (map == null) {
			return false;
		}
		Node node = map.get(name);
		return ((node == null) ? false : node.getBoolean());
	}
	public String getString(String name)
	{
		if (map == null) {
			return null;
		}
		Node node = map.get(name);
		return ((node == null) ? null : node.getString());
	}
	public Enumeration<String> getKeys()
	{
		return (map == null) ? null : map.keys();
	}
    public boolean containsKey(String name)
    {
    	return (map == null) ? false : map.containsKey(name);
    }
	public Collection2<Node> getElements()
	{
		return list;
	}
	public Node getChild(int index)
	{
		// Indexes at or past the end give a default value, but a negative index is not guarded.
		return ((list == null) || (list.size() <= index)) ? null : list.elementAt(index);
	}
	public double getDouble(int index)
	{
		return ((list == null) || (list.size() <= index)) ? 0.0 : list.elementAt(index).getDouble();
	}
	public long getLong(int index)
	{
		return ((list == null) || (list.size() <= index)) ? 0L : list.elementAt(index).getLong();
	}
	public boolean getBoolean(int index)
	{
		return ((list == null) || (list.size() <= index)) ? false : list.elementAt(index).getBoolean();
	}
	public String getString(int index)
	{
		return ((list == null) || (list.size() <= index)) ? null : list.elementAt(index).getString(); 
	}
	public void setDouble(double val)
	{
		// Keeps a truncated long beside the double, as the double constructor does.
		kind = 4;
		doubleValue = val;
		longValue = (long)val;
		stringValue = null;
		list = null;
		map = null;
	}
	public void setLong(long val)
	{
		kind = 8;
		longValue = val;
		doubleValue = val;
		stringValue = null;
		list = null;
		map = null;
	}
	public void setBoolean(boolean val)
	{
		kind = 16;
		boolValue = val;
		stringValue = null;
		list = null;
		map = null;
	}
	public void setString(String val)
	{
		kind = 32;
		stringValue = val;
		list = null;
		map = null;
	}
	public void setNull()
	{
		kind = 64;
		stringValue = null;
		list = null;
		map = null;
	}
	public void setArray()
	{
		kind = 1;
		stringValue = null;
		list = new VectorList<Node>();
		map = null;
	}
	public void setObject()
	{
		kind = 2;
		stringValue = null;
		list = null;
		map = new HashtableMap<String, Node>();
	}
	public void put(String name, Node val)
	{
		if (map != null) {
			map.put(name, val);
		}
	}
	public void put(String name, double val)
	{
		if (map != null) {
			map.put(name, new Variant(val));
		}
	}
	public void put(String name, long val)
	{
		if (map != null) {
			map.put(name, new Variant(val));
		}
	}
	public void put(String name, boolean val)
	{
		if (map != null) {
			map.put(name, new Variant(val));
		}
	}
	public void put(String name, String val)
	{
		if (map != null) {
			map.put(name, new Variant(val));
		}
	}
	public void putNull(String name)
	{
		if (map != null) {
			map.put(name, new Variant());
		}
	}
	public void remove(String name)
	{
		if (map != null) {
			map.remove(name);
		}
	}
    public void add(Node val)
	{
		if (list != null) {
			list.addElement(val);
		}
    }
	public void add(double val)
	{
		if (list != null) {
			list.addElement(new Variant(val));
		}
	}
	public void add(long val)
	{
		if (list != null) {
			list.addElement(new Variant(val));
		}
	}
	public void add(boolean val)
	{
		if (list != null) {
			list.addElement(new Variant(val));
		}
	}
	public void add(String val)
	{
		if (list != null) {
			list.addElement(new Variant(val));
		}
	}
    public void insert(int index, Node val)
	{
		// Index equal to size appends. Larger indexes are ignored without error.
		if ((list != null) && (list.size() >= index)) {
			list.insertElementAt(val, index);
		}
    }
	public void set(int index, Node val)
	{
		if ((list != null) && (list.size() > index)) {
			list.setElementAt(val, index);
		}
	}
    public void set(int index, double val)
	{
    	if ((list != null) && (list.size() > index)) {
    		list.setElementAt(new Variant(val), index);
    	}
	}
	public void set(int index, long val)
	{
		if ((list != null) && (list.size() > index)) {
			list.setElementAt(new Variant(val), index);
		}
	}
	public void set(int index, boolean val)
	{
		if ((list != null) && (list.size() > index)) {
			list.setElementAt(new Variant(val), index);
		}
	}
	public void set(int index, String val)
	{
		if ((list != null) && (list.size() > index)) {
			list.setElementAt(new Variant(val), index);
		}
	}
	public void setNullAt(int index)
	{
		if ((list != null) && (list.size() > index)) {
			list.setElementAt(new Variant(), index);
		}
	}
	public void removeAt(int index)
	{
		if (list != null) {
			// Unlike the other index methods, this has no bounds check.
			list.removeElementAt(index);
		}
	}
	public void remove(Node node)
	{
		if (list != null) {
			list.removeElement(node);
		}
	}
    public boolean matches(Identity val)
    {
    	Variant node = (Variant)val;
    	if (node != null && kind == node.kind) {
    		switch (kind) {
    		// The double kind is compared with ==, so a node holding NaN doesn't match itself.
    		case 4:	 return (doubleValue == node.doubleValue);
    		case 16: return (boolValue == node.boolValue);
    		case 8:	 return (longValue == node.longValue);
    		case 32: return StringUtil.isEqual(stringValue, node.stringValue);
    		case 64: return true;
    		case 1:
    			{
    				int count1 = list.size();
    				if (count1 != node.list.size()) {
    					return false;
    				}
    				for (int i=0; i<count1; ++i) {
        				if (!list.elementAt(i).matches(node.list.elementAt(i))) {
            				return false; 
        				}
        			}
    			}
    			return true;
    		case 2:
    			{
    				int count2 = map.size();
    				if (count2 != node.map.size()) {
    					return false;
    				}
	    			Enumeration<String> keys = map.keys();
	    			while (keys.hasMoreElements()) {
	    				String key = keys.nextElement();
	    				Node first = map.get(key);
	    				Node second = node.map.get(key);
	    				// Sizes are equal, so every key having a matching value means the two key
	    				// sets are the same.
	    				if (second == null || !first.matches(second)) {
	    					return false;
	    				}
	    			}
    			}
    			return true;
    		}
    		return true;
    	}
    	return false;
    }
    public boolean equals(Object val)
    {
    	return matches((Identity)val);
    }
    public int hashCode()
    {
    	// The hash is computed once and cached, and the setters don't clear it, so changing a node
    	// after hashing leaves a stale hash code.
    	if (hash == null) {
    		hash = new HashBuilder();
    		switch (kind) {
    		case 4:
    			hash.appendDouble(doubleValue);
    			break;
    		case 16:
    			hash.appendInt(boolValue ? 0 : 1);
    			break;
    		case 8:
    			hash.appendLong(longValue);
    			break;
    		case 32:
    			hash.appendString(stringValue);
    			break;
    		case 64:
    			hash.appendInt(0);
    			break;
    		case 1:
    			{
    				int count = list.size();
    				for (int i=0; i<count; ++i) {
                        Node node = list.elementAt(i);
    					hash.appendInt(node.hashCode());
    				}
    			}
    			break;
    		case 2:
    			{
    				// The map enumeration order changes the hash unless HashBuilder combines
    				// order-independently. Keys are not hashed, only values.
    				Enumeration<String> keys = map.keys();
    				while (keys.hasMoreElements()) {
    					String key = keys.nextElement();
    	                Node node = map.get(key);
    	    			hash.appendInt(node.hashCode());
    				}
    			}
    			break;
    		}
    	}
		return hash.getHash();
    }

    /**
     * Arrays accept anything. Objects need an object source whose shared keys match recursively.
     * Every other kind needs the same kind.
     */
    private static boolean valuesMatch(Node dst, Node src)
    {
    	boolean result;
    	switch (dst.getKind()) {
    	case 1:
    		result = true;
    		break;
    	case 2:
    		result = (src.getKind() == 2);
    		if (result) {
        		Enumeration<String> keys = src.getKeys();
        		while (keys.hasMoreElements()) {
        			String key = keys.nextElement();
        			Node element2 = src.getChild(key);
        			Node element1 = dst.getChild(key);
        			if (element1 != null) {
            			result &= valuesMatch(element1, element2);
        			}
        		}
    		}
       		break;
    	default:
    		result = (src.getKind() == dst.getKind());
			break;
    	}
    	return result;
    }
}
