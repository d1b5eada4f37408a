package com.briroto.android.request;

import java.util.Comparator;
import java.util.Enumeration;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Scheduler;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.ListenerRegistry;
import com.briroto.android.hal.LocaleHelper;
import com.briroto.android.hal.LocationEngine;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

/**
 * Aggregates contacts from every registered engine, merges and sorts them on the worker, then
 * pushes the result to open sources and waiting listener tasks.
 */
class CommandQueue implements TrackerSink
{
	/**
	 * Comparator over contacts, used to sort the merged entry list.
	 */
	private interface EntrySorter extends Comparator<Contact>
	{
	}

	/**
	 * Called back by each engine; only when every engine reports a non-null contact list does it
	 * ask the owner to rebuild entries.
	 */
	private static class AvailabilityListener implements ListenerRegistry
	{
		private CommandQueue _owner;

		public AvailabilityListener(CommandQueue owner)
		{
			_owner = owner;
		}

		@Override
		public void register(LocationEngine listener)
		{
			// A single engine still returning null holds back the rebuild, so an empty list counts
			// as ready but a missing one does not.
			boolean ready = true;
			VectorList<LocationEngine> listeners = _owner._listeners;
			int listenCount = listeners.length();
			for (int ii=0; ii<listenCount; ++ii)
			{
				// The incoming listener argument is overwritten here; readiness is judged over all
				// engines, not just the caller.
				listener = listeners.at(ii);
				VectorList<Contact> result = listener.getUpdates();
				if (null == result)
				{
					ready = false;
				}
			}

			if (ready)
			{
				_owner.notifyReady();
			}
		}
	}

	/**
	 * Asynchronous task that snapshots every engine's contact list on construction and merges,
	 * dedupes and sorts them when run.
	 */
	private static class EntrySnapshot extends BaseLocationTask
	{
		private VectorList<Contact> _entries;
		private HashtableMap<String,Contact> _byKey;
		private VectorList<VectorList<Contact>> _lists;
		private CommandQueue _owner;
		private PermissionSink _permissionSink;

		public EntrySnapshot(CommandQueue owner, PermissionSink permissionSink)
		{
			// Cache off interesting values
			_owner = owner;
			_permissionSink = permissionSink;

			// Collect and calculate an upper bound on the number of entries
			int entryCount = 0;
			VectorList<LocationEngine> listeners = _owner._listeners;
			int listenCount = listeners.length();
			_lists = new VectorList<VectorList<Contact>>(listenCount);
			for (int ii=0; ii<listenCount; ++ii)
			{
				LocationEngine engine = listeners.at(ii);
				VectorList<Contact> result = engine.getUpdates();
				_lists.addElement(result);
				// Assumes every engine already has a non-null list, which the availability check
				// guarantees before this task is queued.
				entryCount += result.length();
			}

			// Create the containers for the entries
			_entries = new VectorList<Contact>(entryCount);
			_byKey = new HashtableMap<String,Contact>(entryCount);
		}

		@Override
		public boolean runsOnScheduler()
		{
			return true;
		}

		@Override
		public void execute()
		{
			buildSortedEntries();
		}

		@Override
		public void deliver()
		{
			// Hands the finished list back to the owner, which fans it out to sources and queued
			// tasks.
			_owner.setEntries(_entries);
		}

		@Override
		public void cancel()
		{
			// Nothing to do
		}

		/**
		 * Entries with a key are merged per key; keyless entries are all kept as-is.
		 */
		private void buildSortedEntries()
		{
			// Loop over all the lists
			int listCount = _lists.length();
			for (int ii=0; ii<listCount; ++ii)
			{
				// Loop over each list
				VectorList<Contact> list = _lists.at(ii);
				int listSize = list.size();
				for (int jj=0; jj<listSize; ++jj)
				{
					// Hand the permission sink to the entry's model
					Contact entry = list.elementAt(jj);
					// The entry's model is its sender, the image request that takes the sink as callback.
					PermissionModel contactInvitation = (PermissionModel)entry.getSender();
					if (null != contactInvitation)
					{
						contactInvitation.setCallback(_permissionSink);
					}

					// Either add entry to the correct bucket based on key or unique entries list otherwise
					String key = entry.getNormalizedContact();
					if (null != key)
					{
						Contact previous = _byKey.get(key);
						if (previous != null)
						{
							// Caps merging at 16 sources per key; further duplicates of that key
							// are dropped rather than merged.
							if (previous.entryCount() < 16)
							{
								entry = new MergedPerson(previous, entry);
							}
							else 
							{
								continue;
							}
						}
						_byKey.put(key, entry);
					}
					else
					{
						_entries.addElement(entry);
					}
				}
			}

			// Copy all the entries out of the key lookup table and add to the full entry list
			Enumeration<String> ee = _byKey.keys();
			while (ee.hasMoreElements())
			{
				String key = ee.nextElement();
				Contact entry = _byKey.get(key);
				_entries.addElement(entry);
			}

			// Create a sorter for the configured sort order
			int sortKey = LocaleHelper.getSortOrder();
			EntryComparator sorter = new EntryComparator(sortKey);

			// And sort the entries
			_entries.sort(sorter);
		}
	}

	/**
	 * Orders contacts by sort key 2 on key, otherwise by full name with sort key 1 preferring
	 * last-first.
	 */
	public static class EntryComparator implements EntrySorter
	{
		private int _sortKey;

		public EntryComparator(int sortKey)
		{
			_sortKey = sortKey;
		}

		public int compareEntries(Contact left, Contact right)
		{
			int result = 0;
			if (2 == _sortKey)
			{
				// Wrapping the key avoids comparing null keys directly.
				String leftScreenName = StringUtil.wrap(left.getNormalizedContact());
				String rightScreenName = StringUtil.wrap(right.getNormalizedContact());
				result = LocaleHelper.compare(leftScreenName, rightScreenName);
			}
			else
			{
				String leftFullName = _sortKey == 1 ? nameLastFirst(left) : left.getName();
				if (null == leftFullName)
				{
					// Falls back to the other name order, then to the display name, so a contact
					// with any name still sorts by it.
					leftFullName = _sortKey == 1 ? left.getName() : nameLastFirst(left);

					if (null == leftFullName)
					{
						leftFullName = left.getDisplayName();
					}
				}

				String rightFullName = _sortKey == 1 ? nameLastFirst(right) : right.getName();
				if (null == rightFullName)
				{
					rightFullName = _sortKey == 1 ? right.getName() : nameLastFirst(right);

					if (null == rightFullName)
					{
						rightFullName = right.getDisplayName();
					}
				}

				// compare them
				if ((null != leftFullName) && (null != rightFullName))
				{
					result = LocaleHelper.compare(leftFullName, rightFullName);
				}
				else if (null != leftFullName)
				{
					result = -1;
				}
				else if (null != rightFullName)
				{
					result = 1;
				}
			}

			return result;
		}

		private static String nameLastFirst(Contact contact)
		{
			// Last name then first name; null without a last name, so the caller falls back.
			if (null == contact.getLastName())
			{
				return null;
			}
			return (null == contact.getFirstName()) ? contact.getLastName() : contact.getLastName() + " " + contact.getFirstName();
		}

		@Override
		public int compare(Contact object, Contact object1) {
			return compareEntries(object, object1);
		}
	}

	private VectorList<Contact> _pendingEntries;
	private VectorList<LocationEngine> _listeners;
	private VectorList<MutableItemSource> _requests;
	private VectorList<ItemListener> _queuedTasks;
	private Scheduler _scheduler;
	private BrirotoSession _session;
	private WorkerTaskQueue _queueSink;

	/**
	 * Entries stay null until the first snapshot completes, which is how later calls tell "not
	 * loaded" from "loaded but empty".
	 */
	public CommandQueue()
	{
		// Initialize
		_pendingEntries = null;
		_listeners = new VectorList<LocationEngine>();
		_requests = new VectorList<MutableItemSource>();
		_queuedTasks = new VectorList<ItemListener>();
	}

	@Override
	public void start(Briroto session)
	{
		// Open a new worker
		_session = (BrirotoSession)session;
		_scheduler = session.getScheduler();
		// All snapshot and resolver tasks run through this single worker queue.
		_queueSink = new WorkerTaskQueue(_scheduler);
		_queueSink.start(2);

		// Start all engines
		VectorList<LocationEngine> listeners = _listeners;
		int listenCount = listeners.length();
		for (int ii=0; ii<listenCount; ++ii)
		{
			LocationEngine listener = listeners.at(ii);
			// Each engine gets its own availability listener bound to this queue.
			ListenerRegistry registry = new AvailabilityListener(StringUtil.wrap(this));
			listener.addListener(registry, _scheduler);
		}
	}
	
	@Override
	public void stop()
	{
		// Unregister all events
		cancelAll();

		// Close the worker
		_queueSink.shutdown(true);
		_queueSink = null;
		
		// Stop all subordinate objects
		VectorList<LocationEngine> listeners = _listeners;
		int engineCount = listeners.length();
		for (int ii=0; ii<engineCount; ++ii)
		{
			listeners.at(ii).stop();
		}
		_listeners.removeAllElements();

		// Clear all state
		_pendingEntries = null;
		_scheduler = null;
		_session = null;
	}

	@Override
	public void setActive(boolean active)
	{
		// Activate all listeners
		VectorList<LocationEngine> listeners = _listeners;
		int listenCount = listeners.length();
		for (int ii=0; ii<listenCount; ++ii)
		{
			LocationEngine listener = listeners.at(ii);
			listener.setEnabled(active);
		}
	}

	@Override
	public void addEngine(LocationEngine engine)
	{
		// Add the engine to the list
		_listeners.addElement(engine);

		// If not already attached, there is nothing to do
		if (_session != null)
		{
			// Otherwise, start the engine right away
			ListenerRegistry registry = new AvailabilityListener(StringUtil.wrap(this));
			engine.addListener(registry, _scheduler);
		}
	}

	@Override
	public void pause()
	{
		// Pause all listeners
		VectorList<LocationEngine> listeners = _listeners;
		int listenCount = listeners.length();
		for (int ii=0; ii<listenCount; ++ii)
		{
			LocationEngine listener = listeners.at(ii);
			listener.start();
		}
	}

	/**
	 * Returns null when not attached.
	 */
	@Override
	public ItemSource createSource(String interval, int limit)
	{
		// Only create sources while attached
		MutableItemSource creator = null;
		if (null != _session)
		{
			// Create an instance of the correct type
			creator = new PersonList(_session, _queueSink, interval, limit);
			_requests.addElement(creator);

			// If we have entries, refresh immediately
			if (null != _pendingEntries)
			{
				// A source created after entries are known gets them at once instead of waiting
				// for the next rebuild.
				creator.addItems(_pendingEntries);
			}
		}

		// Return the new collection to the caller
		return creator;
	}

	@Override
	public void removeSource(ItemSource source)
	{
		// Only sources created by this queue may be passed here; the cast fails otherwise.
		MutableItemSource creator = (MutableItemSource)source;

		// Clean-up the source
		creator.remove();
		_requests.removeElement(creator);
	}

	@Override
	public void addItemListener(Collection2<Invite> invites, LocationSink locationSink)
	{
		// The queue might not be attached yet, if not, there is nothing to do
		if (null != _session)
		{
			// Create a task to resolve the invites
			ItemListener snapshot = new ParticipantTask(_session, invites, locationSink);

			// If we have existing entries, queue update immediately
			if (null != _pendingEntries)
			{
				int entryCount = _pendingEntries.length();
				if (entryCount > 0)
				{
					snapshot.setCallback(_pendingEntries);
					_queueSink.enqueue((Callback2)snapshot);
				}
			}
			else
			{
				// Add the task to the list
				_queuedTasks.addElement(snapshot);
			}
		}
	}

	@Override
	public void cancelAll()
	{
		// Cancel in-flight requests
		cancelRequests();
		
		// Clear all queued tasks
		clearTasks();
	}

	@Override
	public void cancelRequests()
	{
		// Cancel all requests
		VectorList<MutableItemSource> requests = _requests;
		int reqCount = requests.size();
		for (int ii=0; ii<reqCount; ++ii)
		{
			requests.elementAt(ii).remove();
		}
		_requests.removeAllElements();
	}

	@Override
	public void clearTasks()
	{
		// Cancel all queued tasks
		_queuedTasks.removeAllElements();
	}
	
	private void refreshEntries()
	{
		// If we have entries, push them out to all outstanding sources
		if (null != _pendingEntries)
		{
			VectorList<MutableItemSource> requests = _requests;
			int reqCount = requests.size();
			for (int ii=0; ii<reqCount; ++ii)
			{
				MutableItemSource request = requests.elementAt(ii);
				request.addItems(_pendingEntries);
			}
		}
	}

	private void flushQueuedTasks()
	{
		// If we have entries, initialize them with our list of entries
		if (null != _pendingEntries)
		{
			int entryCount = _pendingEntries.length();
			if (entryCount > 0)
			{
				VectorList<ItemListener> queuedTasks = _queuedTasks;
				int taskCount = queuedTasks.size();
				for (int ii=0; ii<taskCount; ++ii)
				{
					ItemListener task = queuedTasks.elementAt(ii);
					task.setCallback(_pendingEntries);
					_queueSink.enqueue((Callback2)task);
				}
			}

			// Clear all the queued tasks
			clearTasks();
		}
	}

	private void notifyReady()
	{
		// Rebuild the merged entry list on the worker
		if (null != _session)
		{
			// Each engine becoming ready schedules a full rebuild; several may be queued in a row.
			EntrySnapshot task = new EntrySnapshot(StringUtil.wrap(this), _session.getPermissionSink());
			_queueSink.enqueue(task);
		}
	}

	/**
	 * Order matters: sources are refreshed before waiting tasks are flushed, and both see the same
	 * list.
	 */
	private void setEntries(VectorList<Contact> entries)
	{
		// Set the entries based on the passed entries
		_pendingEntries = entries;

		// Refresh all the current requests
		refreshEntries();

		// Run any queued tasks
		flushQueuedTasks();
	}
}
