/*
 * Base class for Java peers of native objects, with static registries shared by all peers: native
 * pointer to peer, numeric key to any Java object, and numeric key to a callback. Constructing a
 * peer registers it under its pointer. `markAsFree` and `unregisterObject` release the native
 * side, drop the entry and zero the pointer. A callback goes through `registerCallback` to get a
 * key, and a `tryCallCallbackFromObjC` overload chosen by argument types dispatches it. That
 * overload turns native pointers into peers through `getRegisteredObject`, using classes recorded
 * by `registerCallbackClass`. `installJNI(Activity)` has to run before the activity and asset
 * getters are used.
 */
package objc.jnisupport.jni;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public abstract class JNIObject extends Observable implements JNIInterface{
	/**
	 * Pointer value meaning "no native object": `getSafeNativePtr` yields it for null, and
	 * `unregisterObject` treats it as already freed.
	 */
	public static final long NullPtr = 0;
	/**
	 * Set only by `installJNI(Activity)`; both getters below dereference it, so they throw
	 * NullPointerException if called before that.
	 */
	private static Activity __activity;
	/**
	 * Holds at most one peer per pointer; `getRegisteredObject` returns the stored peer before it
	 * ever creates a new one.
	 */
	private static Map<Long, JNIInterface>	__bridgeObjectByNativePtr	= new HashMap<>();
	/**
	 * Pre-incremented before use, so the first key handed out is 1 and 0 stays free to mean "not
	 * registered".
	 */
	private static long 					__lastJavaObjectPtr			= 0;
	private static Map<Long, Object>		__javaObjectByNativePtr		= new HashMap<>();
	private static long						__lastCompletionPtr			= 0;
	private static Map<Long, JNICallback>	__completionByPtr			= new HashMap<>();
	/**
	 * Keyed by a callback interface, valued by the peer classes its onCall takes: index 0, plus
	 * index 1 for the two-object forms.
	 */
	private static Map<Class<? extends JNICallback>, Class<? extends JNIObject>[]> __callbackObjectByClass	= new HashMap<>();
	/**
	 * Registry sizes at the last trace log, used so that size is logged only after it grows by a
	 * fixed step.
	 */
	private static long 					__lastObjectsSizeNotify 	= 0;
	private static long 					__lastCallbacksSizeNotify 	= 0;

	/**
	 * Zero after `unregisterObject`, which is how a second free is detected.
	 */
	protected long _nativePtr = 0;

	public static void installJNI(Activity activity)
	{
		activity.getApplicationContext().getAssets();
		// Stored before the native install runs, so native setup can already reach
		// `getActivityFromObjC`.
		__activity = activity;
		installJNI();
	}

	@SuppressWarnings("unused")
	private static Activity getActivityFromObjC()
	{
		return __activity;
	}

	@SuppressWarnings("unused")
	private static AssetManager getAssetManagerFromObjC()
	{
		return __activity.getApplicationContext().getAssets();
	}


	/**
	 * Sets the pointer, and registers this peer unless the pointer is already mapped; in that case
	 * the earlier peer stays in the map and this one is not stored.
	 */
	protected JNIObject(long ptr)
	{
		_nativePtr = ptr;
		registerObject(this, ptr);
	}

	@Override
	public long getNativePtr() {
		return _nativePtr;
	}

	@Override
	public void setNativePtr(long ptr) {
		_nativePtr = ptr;
	}

	/**
	 * Lets callers pass possibly null peers to native code as `NullPtr`.
	 */
	public static long getSafeNativePtr(JNIInterface object)
	{
		return object == null ? 0 : object.getNativePtr();
	}

	private native String getDescription();
	protected native String getObjcClass();
	protected static native String getObjcObjectClass(long ptr);

	@Override
	public String toString() {
		return "Objc: "+getDescription();
	}

	/**
	 * `setChanged` must come first, because `Observable.notifyObservers` does nothing unless the
	 * changed flag is set, and it clears the flag afterwards.
	 */
	public void forceNotifyObservers(String message)
	{
		setChanged();
		notifyObservers(message);
	}

	private native static void installJNI();

	public static void markAsFree(JNIInterface object)
	{
		if(object != null)
			unregisterObject(object);
	}

	/**
	 * A null list and null elements are skipped; each remaining element is freed through
	 * `unregisterObject`.
	 */
	public static void markAsFree(List<? extends JNIInterface> objects)
	{
		if(objects != null)
			for(JNIInterface object : objects)
				if(object!= null)
					unregisterObject(object);
	}

	private native static void unregisterObject (long ptr);

	/**
	 * The pointer is set on the object before the key is read, so the key is always the given ptr.
	 * On a duplicate the first registered object is kept and nothing is replaced. A trace is
	 * logged each time the size passes the last logged size plus 200: with a last size of 0 it
	 * logs at 201, then at 402.
	 */
	public static void registerObject(JNIInterface object, long ptr)
	{
		object.setNativePtr(ptr);
		Long key = new Long(object.getNativePtr());
		if(!__bridgeObjectByNativePtr.containsKey(key))
		{
			__bridgeObjectByNativePtr.put(key, object);
			if(__bridgeObjectByNativePtr.size() > __lastObjectsSizeNotify+200)
			{
				Log.i("JNI", "Trace: JNI has "+__bridgeObjectByNativePtr.size()+" stored objects");
				__lastObjectsSizeNotify = __bridgeObjectByNativePtr.size();
			}
		}
	}

	/**
	 * The native release runs before the map entry is removed and the pointer zeroed. A second
	 * call then sees ptr 0 and only logs, instead of releasing the native object twice.
	 */
	public static void unregisterObject(JNIInterface object)
	{
		if(object != null)
		{
			long ptr = object.getNativePtr();
			if(ptr != 0)
			{
				Long key = new Long(ptr);
				unregisterObject(ptr);
				__bridgeObjectByNativePtr.remove(key);
				object.setNativePtr(0);
			}
			else
			{
				Log.e("JNI", "try to unregister, already cleaned object");
			}
		}
	}

	// Describes the stack frame of the method that called the caller of this method
	private static String getFunctionDescription()
	{
		String name = Thread.currentThread().getStackTrace()[3].getClassName();
		// `lastIndexOf` returns -1 when there is no dot, so +1 keeps the whole name; "a.b.Foo"
		// becomes "Foo", and the result reads like "(Foo.run():12)".
		name = name.substring(name.lastIndexOf(".")+1);
		return "("+name+"."+Thread.currentThread().getStackTrace()[3].getMethodName()+"():"+Thread.currentThread().getStackTrace()[3].getLineNumber()+")";
	}

	/**
	 * Returns null for an unknown pointer and never creates a peer, unlike `getRegisteredObject`.
	 */
	@SuppressWarnings("unused")
	private static JNIInterface getRegisteredObjectFromObjC(long ptr)
	{
		Long key = new Long(ptr);
		return __bridgeObjectByNativePtr.get(key);
	}


	/**
	 * A pointer of 0 or below returns null. A stored peer is returned whatever registeredClass
	 * says, and the cast is unchecked, so a class mismatch only surfaces as ClassCastException
	 * where the caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends JNIInterface> T getRegisteredObject(long ptr, Class<T> registeredClass)
	{
		JNIInterface object = null;
		if(ptr > 0)
		{
			Long key = new Long(ptr);
			object = __bridgeObjectByNativePtr.get(key);
			if(object == null)
			{
				try
				{
					@SuppressWarnings("unused")
					Constructor<?> ctors[] = registeredClass.getDeclaredConstructors();
					// The class needs a declared (long) constructor; `setAccessible` allows
					// non-public ones such as the protected `JNIObject(long)`. When the class
					// extends `JNIObject`, that constructor registers the new peer, so the next
					// lookup finds it in the map.
					Constructor<T> constructor = registeredClass.getDeclaredConstructor(long.class);
					constructor.setAccessible(true);
					object = constructor.newInstance(ptr);
				}
				catch(Exception e)
				{
					// On failure the error is logged and null is returned.
					Log.e("JNI", "can't generate JNI class '" + registeredClass.getName() + "' reason: " + e.toString());
				}
			}
		}
		return (T) object;
	}

	/**
	 * Every pointer adds exactly one element, null for 0 or a failed creation, so the list lines
	 * up position for position with ptrs.
	 */
	public static <T extends JNIInterface> List<T> getRegisteredObjects(long[] ptrs, Class<T> registeredClass)
	{
		List<T> out = new ArrayList<>();
		for (long ptr : ptrs)
		{
			T item = getRegisteredObject(ptr, registeredClass);
			out.add(item);
		}
		return out;
	}


	/**
	 * Returns the existing key when the same instance is already stored, and 0 for null. For
	 * example, object A gets 1, object B gets 2, and A again gets 1.
	 */
	public static long registerJavaObject(Object object)
	{
		long key = 0;
		if(object != null)
		{
			if(getRegisteredKeyForJavaObject(object) == 0)
			{
				key = ++__lastJavaObjectPtr;
				Long k = new Long(key);
				__javaObjectByNativePtr.put(k, object);
			}
			else
			{
				key = getRegisteredKeyForJavaObject(object);
			}
		}
		return key;
	}

	/**
	 * `containsValue` compares with equals but the loop compares with ==. An object equal to a
	 * stored one but not the same instance therefore gets 0, and `registerJavaObject` stores it
	 * under a new key. The lookup is a linear scan.
	 */
	public static long getRegisteredKeyForJavaObject(Object object)
	{
		if(__javaObjectByNativePtr.containsValue(object))
		{
			for (Long key :  __javaObjectByNativePtr.keySet())
				if(__javaObjectByNativePtr.get(key) == object)
					return key;
		}
		return 0;
	}


	/**
	 * Unknown keys are ignored; removed keys are never handed out again, because the counter only
	 * grows.
	 */
	@SuppressWarnings("unused")
	public static void removeRegisteredJavaObject(long ptr)
	{
		if(__javaObjectByNativePtr.containsKey(new Long(ptr)))
			__javaObjectByNativePtr.remove(ptr);
	}


	/**
	 * Copies each element's pointer in list order; an element already freed contributes 0.
	 */
	protected static long[] convertToArray(List<? extends JNIInterface> objectWithPtrsList)
	{
		long[] out = new long[objectWithPtrsList.size()];
		for (int i = 0; i < objectWithPtrsList.size(); i++)
			out[i] = objectWithPtrsList.get(i).getNativePtr();
		return out;
	}


	protected static long[] convertToArray(JNIInterface[] objectWithPtrsArray)
	{
		long[] out = new long[objectWithPtrsArray.length];
		for (int i = 0; i < objectWithPtrsArray.length; i++)
			out[i] = objectWithPtrsArray[i].getNativePtr();
		return out;
	}



	/**
	 * Hands out a fresh key on every call, even for a callback already stored, and returns 0 for
	 * null. The trace logs when the size passes the last logged size plus 20, for example at 21
	 * and then at 42.
	 */
	protected static long registerCallback(JNICallback object)
	{
		long key = 0;
		if(object != null)
		{
			key = ++__lastCompletionPtr;
			__completionByPtr.put(new Long(key), object);
			if(__completionByPtr.size() > __lastCallbacksSizeNotify+20)
			{
				Log.i("JNI", "Trace: JNI has "+__completionByPtr.size()+" stored callbacks");
				__lastCallbacksSizeNotify = __completionByPtr.size();
			}
		}
		return key;
	}


	@SuppressWarnings("unused")

	protected static void unregisterCallback(long ptr)
	{
		// Does nothing: callbacks stay registered
	}


	/**
	 * The first registration for an interface wins; later ones only log and keep the old classes.
	 * Dispatchers look the entry up by the first interface the callback's own class implements, so
	 * that interface must be the one registered here.
	 */
	@SuppressWarnings("unused")
	protected static void registerCallbackClass(Class<? extends JNICallback> callbackClass, Class<? extends JNIObject> objectClass)
	{
		Class[] objectClasses = __callbackObjectByClass.get(callbackClass);
		if(objectClasses == null)
		{
			Class[] arr = {objectClass};
			__callbackObjectByClass.put(callbackClass, arr);
		}
		else
			Log.e("JNI","callback "+callbackClass.getName()+" already registered for calling with object "+objectClasses[0].getName()+" and can't change to object "+objectClass.getName());
	}


	/**
	 * The two-object dispatchers read index 1 of the entry, so the interfaces they serve must be
	 * registered through this form.
	 */
	@SuppressWarnings("unused")
	protected static void registerCallbackClass(Class<? extends JNICallback> callbackClass, Class<? extends JNIObject> objectClass, Class<? extends JNIObject> secondObjectClass)
	{
		Class[] objectClasses = __callbackObjectByClass.get(callbackClass);
		if(objectClasses == null)
		{
			Class[] arr = {objectClass, secondObjectClass};
			__callbackObjectByClass.put(callbackClass, arr);
		}
		else
			Log.e("JNI","callback "+callbackClass.getName()+" already registered for calling with object "+objectClasses[0].getName()+" and can't change to object "+objectClass.getName());
	}


	/**
	 * Calls onCall directly after the type check, so no class registration is involved. The entry
	 * stays in the map afterwards.
	 */
	@SuppressWarnings("unchecked")
	private static void tryCallCallbackFromObjC(long callbackPtr)
	{
		if(callbackPtr > 0)
		{
			JNICallback obj = __completionByPtr.get(new Long(callbackPtr));
			if(obj != null && obj instanceof JNIVoidCallback)
			{
				((JNIVoidCallback)obj).onCall();
				unregisterCallback(callbackPtr);
			}
			else
				Log.e("JNI", "callback "+obj.getClass().getName()+" is not valid");
		}
		else
			Log.e("JNI","try call not exist callback function "+ getFunctionDescription());
	}


	/**
	 * A ptr of 0 passes null; any other value is resolved to a peer of the registered class,
	 * created if needed. `Method.invoke` wraps anything thrown by onCall in
	 * InvocationTargetException, which propagates through the throws clause to the native caller.
	 */
	@SuppressWarnings({ "unchecked", "unused", "TryFinallyCanBeTryWithResources" })
	private static void tryCallCallbackFromObjC(long callbackPtr, long ptr)
			throws Exception {
		if(callbackPtr > 0)
		{
			JNICallback obj = __completionByPtr.get(new Long(callbackPtr));
			if(obj != null && obj instanceof JNIObjectCallback)
			{
				// `getInterfaces` lists only the interfaces declared directly by the callback's
				// own class, not those of its superclasses.
				Class objClass = (obj.getClass().getInterfaces())[0];
				Class finalClass = __callbackObjectByClass.get(objClass)[0];
				if(finalClass != null)
				{
					Method methods[] = obj.getClass().getMethods();

					// Looks up onCall on the callback interface (a lambda's class is not public) by
					// the registered peer class, so the interface must declare onCall with exactly
					// that parameter type.
					Method m = objClass.getMethod("onCall", finalClass);
					m.invoke(obj, ptr != 0 ? getRegisteredObject(ptr, (Class<? extends JNIObject>)finalClass) : null);

					unregisterCallback(callbackPtr);
				}
				else
					Log.e("JNI", "can't find related class for callback "+obj.getClass().getName());
			}
			else
				Log.e("JNI", "callback "+obj.getClass().getName()+" is not valid");
		}
		else
			Log.e("JNI","try call not exist callback function "+ getFunctionDescription());
	}



	/**
	 * The interface must declare onCall with the registered peer class and a primitive boolean,
	 * matching the `boolean.class` lookup.
	 */
	@SuppressWarnings({ "unchecked", "unused", "TryFinallyCanBeTryWithResources" })
	private static void tryCallCallbackFromObjC(long callbackPtr, long ptr, boolean boolean_)
			throws Exception {
		if(callbackPtr > 0)
		{
			JNICallback obj = __completionByPtr.get(new Long(callbackPtr));
			if(obj != null && obj instanceof JNIObjectWithBooleanCallback)
			{
				Class objClass = (obj.getClass().getInterfaces())[0];
				Class finalClass = __callbackObjectByClass.get(objClass)[0];
				if(finalClass != null)
				{
					objClass.getMethod("onCall", finalClass, boolean.class).invoke(obj, ptr != 0 ? getRegisteredObject(ptr, (Class<? extends JNIObject>)finalClass) : null, boolean_);
					unregisterCallback(callbackPtr);
				}
				else
					Log.e("JNI", "can't find related class for callback "+obj.getClass().getName());
			}
			else
				Log.e("JNI", "callback "+obj.getClass().getName()+" is not valid");
		}
		else
			Log.e("JNI","try call not exist callback function "+ getFunctionDescription());
	}




	/**
	 * Here a pointer of 0 or below gives null, where the single-object form tests only for 0.
	 */
	@SuppressWarnings({ "unchecked", "unused", "TryFinallyCanBeTryWithResources" })
	private static void tryCallCallbackFromObjC(long callbackPtr, long ptr1, long ptr2)
			throws Exception {
		if(callbackPtr > 0)
		{
			JNICallback obj = __completionByPtr.get(new Long(callbackPtr));
			if(obj != null && obj instanceof JNIObjectWithObjectCallback)
			{
				Class objClass = (obj.getClass().getInterfaces())[0];

				Class[] classes = __callbackObjectByClass.get(objClass);
				Class finalClass1 = classes[0];
				Class finalClass2 = classes[1];

				if(finalClass1 != null && finalClass2 != null)
				{
					objClass.getMethod("onCall", finalClass1, finalClass2).invoke(obj,
							ptr1 > 0 ? getRegisteredObject(ptr1, (Class<? extends JNIObject>)finalClass1) : null,
							ptr2 > 0 ? getRegisteredObject(ptr2, (Class<? extends JNIObject>)finalClass2) : null);
					unregisterCallback(callbackPtr);
				}
				else
					Log.e("JNI", "can't find related class for callback "+obj.getClass().getName());
			}
			else
				Log.e("JNI", "callback "+obj.getClass().getName()+" is not valid");
		}
		else
			Log.e("JNI","try call not exist callback function "+ getFunctionDescription());
	}


	/**
	 * Invoked directly with the int, without registration or reflection.
	 */
	@SuppressWarnings({"unchecked", "unused"})
	private static void tryCallCallbackFromObjC(long callbackPtr, int value)
	{
		if(callbackPtr > 0)
		{
			JNICallback obj = __completionByPtr.get(new Long(callbackPtr));
			if(obj != null && obj instanceof JNIIntCallback)
			{
				((JNIIntCallback)obj).onCall(value);
				unregisterCallback(callbackPtr);
			}
			else
				Log.e("JNI", "callback "+obj.getClass().getName()+" is not valid");
		}
		else
			Log.e("JNI","try call not exist callback function "+ getFunctionDescription());
	}


	/**
	 * Same direct dispatch as the int form, for a double.
	 */
	@SuppressWarnings({"unchecked", "unused"})
	private static void tryCallCallbackFromObjC(long callbackPtr, double value)
	{
		if(callbackPtr > 0)
		{
			JNICallback obj = __completionByPtr.get(new Long(callbackPtr));
			if(obj != null && obj instanceof JNIDoubleCallback)
			{
				((JNIDoubleCallback)obj).onCall(value);
				unregisterCallback(callbackPtr);
			}
			else
				Log.e("JNI", "callback "+obj.getClass().getName()+" is not valid");
		}
		else
			Log.e("JNI","try call not exist callback function "+ getFunctionDescription());
	}


	/**
	 * Same direct dispatch, for a boolean.
	 */
	@SuppressWarnings({"unchecked", "unused"})
	private static void tryCallCallbackFromObjC(long callbackPtr, boolean value)
	{
		if(callbackPtr > 0)
		{
			JNICallback obj = __completionByPtr.get(new Long(callbackPtr));
			if(obj != null && obj instanceof JNIBooleanCallback)
			{
				((JNIBooleanCallback)obj).onCall(value);
				unregisterCallback(callbackPtr);
			}
			else
				Log.e("JNI", "callback "+obj.getClass().getName()+" is not valid");
		}
		else
			Log.e("JNI","try call not exist callback function "+ getFunctionDescription());
	}


	/**
	 * Pointers of 0 or below are skipped, so the list can be shorter than the array: [5, 0, 7]
	 * gives two peers. A failed creation still adds null. The lookup by `List.class` matches the
	 * erased List parameter, so the element class comes only from the registration.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private static void tryCallCallbackFromObjC(long callbackPtr, long[] array)
			throws Exception {
		if(callbackPtr > 0)
		{
			JNICallback obj = __completionByPtr.get(new Long(callbackPtr));
			if(obj != null && obj instanceof JNIArrayCallback)
			{
				Class objClass = (obj.getClass().getInterfaces())[0];
				Class finalClass = __callbackObjectByClass.get(objClass)[0];
				if(finalClass != null)
				{
					Method method = objClass.getMethod("onCall", List.class);
					List list = new ArrayList();
					for(long ptr : array)
						if(ptr > 0)
							list.add(getRegisteredObject(ptr,(Class<? extends JNIObject>) finalClass));
					method.invoke(obj, list);
					unregisterCallback(callbackPtr);
				}
				else
					Log.e("JNI", "can't find related class for callback "+obj.getClass().getName());
			}
			else
				Log.e("JNI", "callback "+obj.getClass().getName()+" is not valid");
		}
		else
			Log.e("JNI","try call not exist callback function "+ getFunctionDescription());
	}



	/**
	 * Index 0 of the registered classes types the list elements and index 1 the single object;
	 * elements skip pointers of 0 or below, as in the plain array form.
	 */
	@SuppressWarnings({ "unchecked", "unused", "TryFinallyCanBeTryWithResources" })
	private static void tryCallCallbackFromObjC(long callbackPtr, long[] array, long ptr)
			throws Exception {
		if(callbackPtr > 0)
		{
			JNICallback obj = __completionByPtr.get(new Long(callbackPtr));
			if(obj != null && obj instanceof JNIArrayWithObjectCallback)
			{
				Class objClass = (obj.getClass().getInterfaces())[0];

				Class[] classes = __callbackObjectByClass.get(objClass);
				Class arrayClass = classes[0];
				Class objectClass = classes[1];

				if(arrayClass != null && objectClass != null)
				{
					Method methods[] = obj.getClass().getMethods();
					Method method = objClass.getMethod("onCall", List.class, objectClass);
					List list = new ArrayList();
					for(long ptrItem : array)
						if(ptrItem > 0)
							list.add(getRegisteredObject(ptrItem, (Class<? extends JNIObject>)arrayClass));
					method.invoke(obj, list, ptr > 0 ? getRegisteredObject(ptr, (Class<? extends JNIObject>)objectClass) : null);
					unregisterCallback(callbackPtr);
				}
				else
					Log.e("JNI", "can't find related class for callback "+obj.getClass().getName());
			}
			else
				Log.e("JNI", "callback "+obj.getClass().getName()+" is not valid");
		}
		else
			Log.e("JNI","try call not exist callback function "+ getFunctionDescription());
	}



	//interfaces
	public interface JNICallback
	{

	}

	/**
	 * T is erased, so reflective dispatch needs a subinterface that redeclares onCall with the
	 * registered peer class, listed as the callback class's first interface.
	 */
	public interface JNIObjectCallback<T extends JNIInterface> extends JNICallback
	{
		void onCall(T object);
	}

	/**
	 * Needs the same kind of subinterface, with onCall(Peer, boolean).
	 */
	public interface JNIObjectWithBooleanCallback<T extends JNIInterface> extends JNICallback
	{
		void onCall(T object, boolean boolean_);
	}

	/**
	 * Needs a subinterface redeclaring onCall with both peer classes, registered through the
	 * two-class `registerCallbackClass`.
	 */
	public interface JNIObjectWithObjectCallback<T1 extends JNIInterface, T2 extends JNIInterface> extends JNICallback
	{
		void onCall(T1 object_1, T2 object_2);
	}

	/**
	 * Looked up by `List.class`, so no redeclaration is needed, but the element class still has to
	 * be registered.
	 */
	public interface JNIArrayCallback<T extends JNIInterface> extends JNICallback
	{
		void onCall(List<T> objectList);
	}

	/**
	 * Needs a subinterface redeclaring onCall(List, Peer), with the list element class registered
	 * first and the peer class second.
	 */
	public interface JNIArrayWithObjectCallback<T1 extends JNIInterface, T2 extends JNIInterface> extends JNICallback
	{
		void onCall(List<T1> objectList, T2 object);
	}

	/**
	 * This and the next two primitive forms, like the void form, are called through a direct cast
	 * and need no registration.
	 */
	public interface JNIIntCallback extends JNICallback
	{
		void onCall(int value);
	}

	public interface JNIDoubleCallback extends JNICallback
	{
		void onCall(double value);
	}

	public interface JNIBooleanCallback extends JNICallback
	{
		void onCall(boolean value);
	}

	public interface JNIVoidCallback extends JNICallback
	{
		void onCall();
	}
}
