/*
 * Lets many subscribers wait for a notification name on a java.util.Observable through one shared
 * Observer. When the Observable calls update with the name as its data, each handler registered
 * for that name and Observable runs. Three maps hold the shared state under the instance lock.
 * Handler lists and monitoring records are keyed by name plus the observable's hash code. A
 * per-observable counter, keyed by hash code alone, decides when this helper attaches to or
 * detaches from the Observable. For JNIObject observables, creating a key enables native
 * notification and emptying it disables it.
 */
package objc.HWCore.jni;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import objc.jnisupport.jni.JNIObject;

public class HWObserverHelper implements Observer {
	/**
	 * Created lazily by getInstance; the constructor is public, so other instances can also exist.
	 */
	private static HWObserverHelper instance = null;

	/**
	 * Key is the notification name, "_" and the observable's hash code, e.g. "changed_42"; each
	 * list holds the (observer, handler) pairs for that key.
	 */
	private Map<String, List<ObserverHelperNotificationData>> notificationDataByKey;

	/**
	 * Same keys as notificationDataByKey; keeps the observable and name needed to detach and to
	 * disable native notification once the key's list empties.
	 */
	private Map<String, ObserverHelperMonitoringData> monitoringDataByKey;

	/**
	 * Incremented in startNotify whenever the key's list holds exactly one entry afterwards, and
	 * decremented in stopNotify when a key's list empties; addObserver runs when the count is 0
	 * and deleteObserver when it falls back to 0.
	 */
	private Map<String, MutableInteger> observerCountByKey;

	/**
	 * Observer is compared by identity only, both for duplicates and for removal; the handler is
	 * what update invokes.
	 */
	private class ObserverHelperNotificationData {

		public Object observer;

		public IObserverNotifyHandler handler;
	}

	private class ObserverHelperMonitoringData {

		public Observable observable;

		public String notificationName;
	}

	/**
	 * Run from update on whichever thread the Observable notifies from; it gets no arguments, so a
	 * handler must capture any context it needs.
	 */
	public interface IObserverNotifyHandler {

		public void onNotify();
	}

	/**
	 * Maps are created before registerJavaObject, so the object is complete once registered.
	 */
	public HWObserverHelper() {
		this.notificationDataByKey  = new HashMap<String, List<ObserverHelperNotificationData> >();
		this.monitoringDataByKey    = new HashMap<String, ObserverHelperMonitoringData>();
		this.observerCountByKey     = new HashMap<String, MutableInteger>();

		JNIObject.registerJavaObject(this);
	}

	/**
	 * Any null argument is logged and ignored. An identical (observer, handler) pair is not added
	 * twice. Example: two observers subscribing to "changed" on one object share one key, and only
	 * the first causes addObserver.
	 */
	public void startNotify(Object observer, String notificationName, Observable observable, IObserverNotifyHandler handler) {
		if (observer == null || notificationName == null || observable == null || handler == null) {
			Log.e("ObserverHelper", "try to start notify object with null data");
			return;
		}

		ObserverHelperNotificationData notificationData = new ObserverHelperNotificationData();
		notificationData.observer = observer;
		notificationData.handler  = handler;

		// Stored only if the key has no monitoring record yet; otherwise this object is dropped.
		ObserverHelperMonitoringData monitoringData = new ObserverHelperMonitoringData();
		monitoringData.observable       = observable;
		monitoringData.notificationName = notificationName;

		// формируем ключ для данного наблюдения
		String key = this.buildKey(notificationName, observable);
		List<ObserverHelperNotificationData> dataList = null;
		// All three maps are read and changed inside this lock; stopNotify takes the same lock.
		synchronized (this) {
			// проверяем
			dataList = this.notificationDataByKey.get(key);
			if (dataList == null) {
				dataList = new ArrayList<ObserverHelperNotificationData>();
				this.notificationDataByKey.put(key, dataList);
			}

			// проверяем существует ли уже такой observerNotificationData в списке,
			// чтобы не добавить наблюдение 2 раза
			boolean isUnique = true;
			for (ObserverHelperNotificationData data : dataList) {
				if (data.observer == notificationData.observer && data.handler == notificationData.handler) {
					isUnique = false;
					break;
				}
			}

			// добавить нашу обертку в список уведомлений
			if (isUnique) { dataList.add(notificationData); }

			ObserverHelperMonitoringData foundMonitoringData = this.monitoringDataByKey.get(key);
			// если обертка мониторинга по ключу не существует - добавить, и если нужно, включить нотификацию ObjC
			if (foundMonitoringData == null) {
				this.monitoringDataByKey.put(key, monitoringData);
				if (observable instanceof JNIObject) {
					enableObserversOnObjC((JNIObject) observable, notificationName, key);
				}
			}

			// если в списке уведомлений первая запись - добавляем подписку на объект
			if (dataList.size() == 1) {
				String hashKey = getHashKey(monitoringData.observable);
				MutableInteger observerCount = this.observerCountByKey.get(hashKey);
				if (observerCount == null) {
					observerCount = new MutableInteger(0);
					this.observerCountByKey.put(hashKey, observerCount);
				}

				// Attaches once per observable; further keys on the same object only raise the
				// counter.
				if (observerCount.value == 0) {
					monitoringData.observable.addObserver(this);
				}
				observerCount.value++;
			}
		}
	}

	/**
	 * Removes every subscription whose observer is this object, by identity, across all keys; an
	 * unknown observer changes nothing. Keys are collected first and cleaned in a second pass, so
	 * the key set is not changed while it is iterated.
	 */
	public void stopNotify(Object observer) {
		List<String> deleteKeys = new ArrayList<String>();
		synchronized (this) {
			Set<String> keySet = this.notificationDataByKey.keySet();
			for (String key : keySet) {
				List<ObserverHelperNotificationData> notificationDataList = this.notificationDataByKey.get(key);

				List<ObserverHelperNotificationData> deleteNotificationDataList = new ArrayList<ObserverHelperNotificationData>();
				for (ObserverHelperNotificationData data : notificationDataList) {
					if (data.observer == observer) {
						deleteNotificationDataList.add(data);
					}
				}

				if (deleteNotificationDataList.size() > 0) {
					// удаляем все пары, содержающие наблюднаца
					deleteKeys.add(key);
					// These entries keep Object's identity equals, so removeAll drops only the
					// collected entries.
					notificationDataList.removeAll(deleteNotificationDataList);
				}
			}

			for (String key : deleteKeys) {
				List<ObserverHelperNotificationData> notificationDataList = this.notificationDataByKey.get(key);
				ObserverHelperMonitoringData monitoringData = this.monitoringDataByKey.get(key);

				// A key that still has other observers keeps its monitoring record and counter
				// untouched.
				if (notificationDataList.size() == 0) {
					String hashKey = getHashKey(monitoringData.observable);
					MutableInteger observerCount = this.observerCountByKey.get(hashKey);
					// уменьшаем счетчик наблюдателей
					observerCount.value--;
					// если дошли до 0
					if (observerCount.value == 0) {
						monitoringData.observable.deleteObserver(this);
					}

					// удаляем запись
					this.monitoringDataByKey.remove(key);
					this.notificationDataByKey.remove(key);

					// если объект - нативный, удаить его из списка наблюдателей на объекте
					if (monitoringData.observable instanceof JNIObject) {
						disableObserversOnObjC((JNIObject) monitoringData.observable, monitoringData.notificationName, key);
					}
				}
			}

		}
	}

	public static HWObserverHelper getInstance() {
		if (instance == null) {
			synchronized (HWObserverHelper.class) {
				instance = new HWObserverHelper();
			}
		}
		return instance;
	}

	/**
	 * Example: name "update" on an object with hash code 42 gives "update_42".
	 */
	private String buildKey(String notificationName, Object object) {
		return notificationName + "_" + String.valueOf(object.hashCode());
	}

	/**
	 * Counter key uses the hash code only, so all notification names on one observable share a
	 * counter.
	 */
	private String getHashKey(Object object) {
		return String.valueOf(object.hashCode());
	}

	/**
	 * Passes the helper's key together with the object's native pointer to the native side.
	 */
	private void enableObserversOnObjC(JNIObject object, String notification, String objectKey) {
		this.enableObserversOnObjC(objectKey, object.getNativePtr(), notification);
	}
	private native void enableObserversOnObjC(String key, long objcObjectPtr, String notification);

	private void disableObserversOnObjC(JNIObject object, String notification, String objectKey) {
		this.disableObserversOnObjC(objectKey, object.getNativePtr(), notification);
	}

	private native void disableObserversOnObjC(String key, long objcObjectPtr, String notification);

	/**
	 * Resolves the native pointer to its registered JNIObject and has it notify observers with the
	 * name; an unknown pointer yields null and is ignored.
	 */
	private void notifyObserversFromObjC(long objcObjectPtr, String notification) {
		JNIObject object = JNIObject.getRegisteredObject(objcObjectPtr, JNIObject.class);
		if (object != null) {
			object.forceNotifyObservers(notification);
		}
	}

	/**
	 * The data must be the notification name String, else an error is logged. Handlers run on a
	 * copy of the list, so a handler may call startNotify or stopNotify without breaking the loop.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof String) {
			String key = this.buildKey((String) data, observable);

			List<ObserverHelperNotificationData> list = this.notificationDataByKey.get(key);
			if (list != null) {
				List<ObserverHelperNotificationData> notifyers = new ArrayList<ObserverHelperNotificationData>(list);
				if (notifyers != null) {

					for (ObserverHelperNotificationData notifyer: notifyers) {
						notifyer.handler.onNotify();
					}
				}
			}
		} else {
			Log.e("", "observable object call update without string data");
		}
	}
}
