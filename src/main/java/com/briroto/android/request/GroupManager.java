package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Group;
import com.briroto.android.hal.PreferenceStore;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

import java.util.Enumeration;

/**
 * Tracks the session's groups in insertion order, with a reference count per group and a store
 * that persists every group but the first.
 */
class GroupManager implements TicketGroupSink
{
	public GroupManager()
	{
		// Index 0 is always the own group once start has run; findGroup, evaluateReady and
		// saveGroups depend on that position.
		_groupList = new VectorList<Group>();
		_groupIndex = new RefCounter<Group>();
 		_groupStore = new SessionStorage();
        _eventHub = new CommonSink(StringUtil.staticString("GroupManager"));
		_groupsReady = false;
	}

	/**
	 * Ready once all groups are loaded and the manager has been started.
	 */
	@Override public boolean isReady() { return (_groupsReady && _started); }

	/**
	 * Address checks and group accessors
	 */
	@Override public boolean isValid(String address) { return (0 == this.validate(address)); }
	/**
	 * isValid treats a classification of 0 as valid, so any other code returned here means the
	 * address is rejected.
	 */
	@Override public int validate(String address) {  return Invitation.classifyCode(address); }
	/**
	 * Groups created through this accessor are persisted, unlike those recreated by loadGroups.
	 */
	@Override public Group getGroup(String address) { return this.obtainGroup(address, true); }
	@Override public Collection2<Group> getGroups() { return _groupList; }
	@Override public boolean isActive() { return this.anyActive(_groupList.elements()); }
	@Override public boolean isRetainedActive() { return this.anyActive(_groupIndex.keys()); }

	/**
	 * Obtains group by address. Creates if needed.
	 * 
	 * @param 	address Group address
	 * @param	bInsert true to store the group if created, false to keep it in memory only.
	 * 
	 * @return	Corresponding group
	 */
	public Group obtainGroup(String address, boolean bInsert)
	{
		// Before start or after stop there is no session, so nothing is looked up or created.
		if (null == _session)
		{
			return null;
		}
		
		Group result = null;
		// Returns null for an address that does not normalize, and the method then returns null
		// without touching the list.
		String id = Invitation.normalizeAddress(address, true);
		if (null != id)
		{
			// Search for it
			result = findGroup(id);
			// Lookup is case-insensitive, so an address differing only in case reuses the existing
			// group.
			if (null == result)
			{
				// Create a new group
				TicketModel obj = new GroupImpl();
				obj.setId(id);
				obj.setName(id);
				// State 2 is what applyResponse later checks for to report the group as newly
				// added.
				obj.setState(2);

				// Add it to the list
				insertGroup(obj, bInsert);

				// Queue a fetch for this group
				syncGroup(obj);

				// Store in result
				result = obj;
			}
		}

		return result;
	}

	/**
	 * Gets a group by its id.
	 * 
	 * @param 	id 	Corresponding id
	 *  
	 * @return	Corresponding group.
	 */
	@Override
	public Group findGroup(String id)
	{
		if (StringUtil.isEmpty(id))
		{
			return null;
		}
		
		// A linear scan; groups with an empty id never match.
		int count = _groupList.size();
		for (int ii=0; ii<count; ++ii)
		{		
			Group obj = _groupList.elementAt(ii);
			String obj_id = obj.getId();
			if (!StringUtil.isEmpty(obj_id)) 
			{
				if (id.equalsIgnoreCase(obj_id))
				{
					return obj;
				}
			}
		}
		return null;
	}
	
	/**
	 * Enumerates over the groups in the manager's index.
	 */
	@Override
	public Enumeration<Group> getRetainedGroups()
	{
		return _groupIndex.keys();
	}
	
	/**
	 * Adds a reference to the specified group.
	 * 
	 * @param 	group 	Group to retain
	 * 
	 * @return	Corresponding count
	 */
	@Override
	public int retainGroup(Group group)
	{
		// Returns 0 without counting when there is no session, so callers cannot tell shutdown
		// from a group with no references.
		int count = 0;

		// Don't allow more references once we're in shutdown
		if (null != _session)
		{
			// Increment count for this object
			count = _groupIndex.increment(group);
			
			// Propagate to extended interface
			((TicketModel)group).onRetained(count);
			
			// First reference to any group other than our own
			if (1 == count)
			{
				// Only the first reference to a group other than the own group changes the task
				// queue's retry setting.
				if (group != _ownGroup)
				{
					if (null != _taskQueue)
					{
						_taskQueue.setRetries(5000);
					}
				}
			}
		}

		return count;
	}

	/**
	 * Releases a persistent reference on the specified group.
	 * 
	 * @param 	group	Group to release
	 * 
	 * @return	Number of remaining references
	 */
	@Override
	public int releaseGroup(Group group)
	{
		// After stop this returns 0 without decrementing, which also ends the forceClear loop in
		// releaseAll.
		int count = 0;
		
		// Don't allow modifications once we're in shutdown
		if (null != _session)
		{
			// Update state with new count
			count = _groupIndex.decrement(group);
			
			// Propagate to extended interface
			((TicketModel)group).onReleased(count);
		}

		return count;
	}
	
	/**
	 * Adds one reference to every managed group.
	 */
	@Override
	public void retainAll()
	{
		int count = _groupList.size();
		for (int ii=0; ii<count; ++ii)
		{
			retainGroup(_groupList.elementAt(ii));
		}
	}

	/**
	 * Causes all managed groups to be released.
	 */
	@Override
	public void releaseAll(boolean forceClear)
	{
		int count = _groupList.size();
		for (int ii=0; ii<count; ++ii)
		{
			Group obj = _groupList.elementAt(ii);
			// With forceClear the loop runs until the count reaches 0; a single release may leave
			// references behind.
			if (forceClear)
			{
				// Repeat until all are fully released
				while (releaseGroup(obj) > 0) { }
			}
			else
			{
				// Only release once
				releaseGroup(obj);
			}
		}
	}
	
	/**
	 * Determines whether or not any of the enumerated groups is
	 * in an active state and has an id.
	 * 
	 * @return	true if active, false if not.
	 */
	private boolean anyActive(Enumeration<Group> e)
	{
		Group obj;
		while (e.hasMoreElements())
		{
			obj = e.nextElement();
			// Both the active state (4) and a non-null id are needed; a group still being fetched
			// never counts.
			if ((4 == ((TicketModel)obj).getState()) && (null != obj.getId()))
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isRetained(Group group)
	{
		return (0 != _groupIndex.count(group));
	}
	
	/**
	 * Initializes the delegate instance.
	 * 
	 * @param 	session 	Current session
	 */
	@Override
	public void start(BrirotoSession session)
	{
		// Order matters: the session and task queue must be set before loadGroups, because
		// obtainGroup returns null without a session and syncGroup queues on the task queue.
		_session = session;
		_taskQueue = _session.getEventDispatcher();
		_groupStore.openSession(session, null, StringUtil.staticString(("groups_v2")));

		// Our own group is added without persisting it.
		_ownGroup = new ContactGroup();
		// Inserted first so it occupies index 0, and with false so it is never written to storage.
		insertGroup(_ownGroup, false);

        // Add in any group ids stored from a previous run
        loadGroups();
	}

	/**
	 * Deallocates the delegate.
	 */
	@Override
	public void stop()
	{
		// Drop all groups without persisting
		clearGroups();

        // Close storage and drop listeners
        _groupStore.close();
        // clearGroups runs before listeners are removed, so the removal events for each group are
        // still delivered.
        _eventHub.removeAllListeners();

		_taskQueue = null;
		_session = null;
	}

	/**
	 * Deletes the stored groups file for the given user.
	 */
	public static void writeState(PreferenceStore prefs, String userId)
	{
		prefs.remove(SessionStorage.buildFileName(userId, StringUtil.staticString(("groups_v2"))));
	}

	/**
	 * Adds a ticket group to meta-data tracking and stores it.
	 * 
	 * @param 	group 	New ticket group to add
	 */
	@Override
	public void addGroup(TicketModel group)
	{
		insertGroup(group, true);
	}

	/**
	 * Adds a ticket group to meta-data tracking.
	 * 
	 * @param 	obj  	New ticket group to add
	 * @param	bStore	true to store, false to keep "in-memory" only
	 */
	public void insertGroup(TicketModel obj, boolean bStore)
	{
		// Duplicates are not checked here; callers that must avoid them go through findGroup
		// first.
		_groupList.addElement(obj);

        // Associate the group with the current session.
        obj.setSession(_session);

		// Update in store
		if (bStore)
		{
			saveGroups();
		}

		// Make sure our ready status is reevaluated on re-add
		if (obj != _ownGroup)
		{
			// The own group is excluded because evaluateReady skips index 0 anyway.
			refreshReady();
		}

		dispatchEvent(_session, 9, 4, obj);
	}

	/**
	 * Removes a group and stores the change.
	 * 
	 * @param 	obj 	Corresponding instance
	 */
	@Override
	public void removeGroup(TicketModel obj)
	{
		eraseGroup(obj, true);
	}

	/**
	 * Erases the specified group.
	 * 
	 * @param 	obj 	Corresponding instance
	 * @param	bStore	true to store, false to keep "in-memory" only
	 */
	public void eraseGroup(TicketModel obj, boolean bStore)
	{
		boolean removed = _groupList.removeElement(obj);
		// The count is decremented even when the group was not in the list.
		_groupIndex.decrement(obj);
		if (removed)
		{
			// Update in store
			if (bStore)
			{
				saveGroups();
			}
			
			// Disassociate group from current session.
			obj.setSession((BrirotoSession) null);

			// Make sure our ready status is reevaluated
			refreshReady();
	
			// Sent only when something was actually removed, so repeated erases produce a single
			// event.
			dispatchEvent(_session, 9, 8, obj);
		}
	}

	/**
	 * Clears recorded list of group objects.
	 */
	private void clearGroups()
	{
		// Counts are cleared first so the decrement in each erase has nothing to act on.
		_groupIndex.clear();

		while (_groupList.size() > 0)
		{
			// Always removes index 0, so the own group is erased too and the loop ends with an
			// empty list.
			eraseGroup((TicketModel) _groupList.elementAt(0), false);
		}
	}

	/**
	 * Queues a specific task to fetch a group.
	 * 
	 * @param   group   Corresponding group instance to fetch.
	 */
	@Override
	public void syncGroup(TicketModel group)
	{
		GroupFetchRequest task = new GroupFetchRequest(_session, group);
		// Uses _taskQueue directly, so this fails after stop or before start.
		_taskQueue.applyOption(task, true);
	}
	
	/**
	 * Creates a new invite for the specified group.
	 * 
	 * @param 	group 	Corresponding TicketModel object.
	 * @param	param	Invite parameters.
	 */
	@Override
	public void createInvite(TicketModel group, ParticipantSink param)
	{
		param.setSender(_session.getUserManager().getSelf().getSender());
		CreateInviteRequest2 task = new CreateInviteRequest2(_session, group, param);
		_taskQueue.applyOption(task, true);
	}

	/**
	 * Queues a request for the group's events.
	 * 
	 * @param 	obj 	Corresponding group.
	 */
	@Override
	public void requestEvents(TicketModel obj)
	{
		GroupEventsRequest task = new GroupEventsRequest(_session, obj);
		_taskQueue.applyOption(task, true);
	}
	
	/**
	 * Leaves the specified group.
	 * 
	 * @param 	obj 	Corresponding group instance
	 */
	@Override
	public void leaveGroup(TicketModel obj)
	{
		LeaveGroupRequest task = new LeaveGroupRequest(_session, obj);
		_taskQueue.applyOption(task, true);
	}
	
	@Override
	public void refreshReady()
	{
		evaluateReady(false);
	}
	
	/**
	 * Determines if all contained groups were successfully loaded and,
	 * if so, marks the manager as ready.
	 * 
	 * @param 	sync 	true to post the event, false to dispatch it directly
	 */
	public void evaluateReady(boolean sync)
	{
		// Only check as long as we have not already caused a transition.
		if (!_groupsReady)
		{
			// Make sure all contained groups (except our own) have been loaded.
			int count = _groupList.size();
			// Starts at 1 to skip the own group; with only the own group in the list the manager
			// becomes ready straight away.
			for (int ii=1; ii<count; ++ii)
			{
				Group group = _groupList.elementAt(ii);
				if (4 != ((TicketModel)group).getState())
				{
					// Not ready yet
					return; 
				}
			}

			// Mark ourselves as ready
			_groupsReady = true;

			// Dispatch event to let others know
			if (sync)
			{
				// The posted path defers markStarted to the task, so isReady stays false until the
				// handler runs it.
				postEvent(9, 32, null);
			}
			else
			{
				markStarted();
				dispatchEvent(_session, 9, 32, null);
			}
		}		
	}

	/**
	 * Marks the manager as started.
	 */
	public void markStarted()
	{
		_started = true;
	}

	private void postEvent(int changes, int reason, Identity extra)
	{
		EventCallback callback = new EventCallback(StringUtil.wrapThis(this), changes, reason, extra);
		
		GroupPostTask task = new GroupPostTask(_session, StringUtil.wrapThis(this), callback);
		// Runs later on the session's handler rather than inside the current call.
		_session.getListener().post(task);
	}

	private static class GroupPostTask implements Runnable
	{
		public GroupPostTask(Briroto entryContext, GroupManager context, LocationSink callback)
		{
			_entryContext = entryContext;
			_callback = callback;
			_context = context;
		}
		
        @Override
        public void run()
        {
        	// If the session has stopped by the time this runs, neither the start flag nor the
        	// event is delivered.
        	if (_entryContext.isRunning())
        	{
				_context.markStarted();
				_callback.dispatch(_entryContext);
        	}
        }
        
        private Briroto				_entryContext;
        private LocationSink 		_callback;
    	private GroupManager 		_context;
	}

	/**
	 * Loads list of groups from last persisted index.
	 */
	private void loadGroups()
	{
	    // Bail if index is not available
	    Node index = _groupStore.read();
	    if (null == index)
	    {
	        return;
	    }

		// Bail if group list was not stored
	    Node entries = index.get(StringUtil.staticString(("groups")));
	    if (null == entries)
	    {
	    	return;
	    }

		// Populate the groups
	    int count = entries.size();
		for (int ii=0; ii<count; ++ii)
		{
			Node entry = entries.get(ii);
			TicketModel obj = new GroupImpl();
			obj.readFrom(entry);
			
			// Obtain the group by its stored id without persisting it.
			obtainGroup(obj.getId(), false);
		}
	}

	/**
	 * Saves manager state
	 */
	private void saveGroups()
	{
		// Always saves, so when the list is empty an index without "groups" overwrites the
		// previous one.
		Node index = new Variant(2);
		
	    int count = _groupList.length();
	    if (count > 0)
	    {
			// Build an array of all groups except our own.
			Variant map;
			Variant entries = new Variant(1);
			TicketModel obj;
			// Starts at 1 so the own group at index 0 is never persisted.
			for (int ii=1; ii<count; ++ii)
			{
				obj = (TicketModel) _groupList.elementAt(ii);
    			map = new Variant(2);
    			obj.writeTo(map, 0);
    	    	entries.add(map);
    		}
    	    
			// Create our final storage map
	    	index.put(StringUtil.staticString(("groups")), entries);
	    }
		
	    // Persist
	    _groupStore.write(index);
	}

	/**
	 * Adds a new event listener.
	 * 
	 * @param 	listener 	Listener to add.
	 */
	@Override
	public boolean addListener(EventListener listener) { return _eventHub.addListener(listener); }

	/**
	 * Removes an existing listener.
	 * 
	 * @param 	listener 	Listener to remove.
	 */
	@Override
	public boolean removeListener(EventListener listener) { return _eventHub.removeListener(listener); }
	
	/**
	 * Gets a list of existing listeners.
	 */
	@Override
	public Collection2<EventListener> getListeners() { return _eventHub.getListeners(); }
	
	/**
	 * Broadcast method for distributing events out to all interested listener objects.
	 * 
	 * @param 	object 			Briroto object that caused this event
	 * @param 	changes 		Container representing the change that occurred
	 * @param 	reason 			Bit vector of specific reasons for these changes
	 * @param 	extra			Extra information related to the change
	 */
	@Override
	public void dispatchEvent(Briroto object, int changes, int reason, Object extra)
	{
		_eventHub.eventsOccurred(StringUtil.wrapThis(this), object, changes, reason, extra);
	}
	
	/**
	 * Returns true if an attribute with the specified index exists.
	 */
	@Override
	public boolean hasAttribute(long index) { return _eventHub.hasAttribute(index); }
	
	/**
	 * Sets an attribute with the specified index.
	 */
	@Override
	public void setAttribute(long index, Object value) { _eventHub.setAttribute(index, value); }
	
	/**
	 * Gets an attribute with the specified index.
	 */
	@Override
	public Object getAttribute(long index) { return _eventHub.getAttribute(index); }
	
	/**
	 * Clears an attribute with the specified index.
	 */
	@Override
	public void removeAttribute(long index) {	_eventHub.removeAttribute(index); }
	
	/**
	 * Returns a list of set integer attribute keys.
	 */
	@Override
	public Enumeration<Long> getAttributeKeys() { return _eventHub.getAttributeKeys(); }
	
	/**
	 * Copies all relevant features of the input container into this one.
	 */
	@Override
	public void copyAttributesFrom(Container container) { _eventHub.copyAttributesFrom(container);}
	
	private BrirotoSession						    _session;
	private TicketController							_taskQueue;
	private VectorList<Group>				_groupList;
    private RefCounter<Group>               _groupIndex;
	private SessionStorage					_groupStore;
	private CommonSink      			    _eventHub;
	private TicketModel								_ownGroup;
	private boolean							_groupsReady;
	private boolean                         _started;

	// Container members under the names above.
	@Override
	public void put(long index, Object value) { setAttribute(index, value); }

	@Override
	public Object get(long index) { return getAttribute(index); }

	@Override
	public boolean containsKey(long index) { return hasAttribute(index); }

	@Override
	public void remove(long index) { removeAttribute(index); }

	@Override
	public Enumeration<Long> keys() { return getAttributeKeys(); }

	@Override
	public void putAll(Container container) { copyAttributesFrom(container); }

	@Override
	public boolean containsListener(EventListener listener) { return _eventHub.containsListener(listener); }

	@Override
	public void onEvent(Briroto object, int changes, int reason, Object extra) { dispatchEvent(object, changes, reason, extra); }

	// api.GroupList members under the names above.
	@Override
	public int indexOf(Group group) { return retainGroup(group); }

	@Override
	public int getPosition(Group group) { return releaseGroup(group); }

	@Override
	public void setSorted(boolean sorted) { releaseAll(sorted); }

	@Override
	public boolean isSorted() { return isReady(); }

	@Override
	public boolean containsId(String aliasId) { return isValid(aliasId); }

	@Override
	public int indexOfId(String id) { return validate(id); }

	@Override
	public Collection2<Group> getItems() { return getGroups(); }

	@Override
	public boolean hasGroups() { return isActive(); }

	@Override
	public boolean contains(Group group) { return isRetained(group); }

	@Override
	public Group removeGroup(String id) { return findGroup(id); }

	@Override
	public Enumeration<Group> iterator() { return getRetainedGroups(); }

	@Override
	public void clearAll() { retainAll(); }

	@Override
	public boolean isEmpty() { return isRetainedActive(); }

	// The session counts as active while a retained group is active.
	@Override
	public boolean hasActivity() { return isRetainedActive(); }
}
