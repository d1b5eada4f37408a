/*
 * Caches images for one session in two tiers: an in-memory LRU cache keyed by URL, and a disk
 * store opened as a preference store and described by an index saved under a session-specific key.
 * attach must come first: it builds the memory cache and a single worker queue, then queues the
 * index load. detach shuts the queue down, then cleans up and saves the index. Writes, removals,
 * index loads and saves run as small tasks on that queue, each calling back into a public method
 * here. The index list is kept least recently used first and mirrored by a name map holding the
 * same entry objects; a cleanup at most every 30 days trims it to 100 entries and deletes
 * untracked files. The PermissionSet methods at the end forward to the cache methods.
 */
package com.briroto.android.request;

import com.briroto.android.api.Sender;
import com.briroto.android.core.Node;
import com.briroto.android.hal.AudioPlayer;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.PreferenceStore;
import com.briroto.android.hal.StringUtil;

import java.util.Enumeration;

class DiskImageCache implements ImageCache, PermissionSet {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Constructors                                                                               */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public DiskImageCache()
    {
    }

	////////////////////////////////////////////////////////////////////////////////////////////////
	/* ImageCache                                                                               */
	////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void attach(BrirotoSession session)
    {
        m_session = session;
        // The context holder is kept so openFileCache can reach the platform context later, when
        // the index load runs on the queue.
        m_storage = session.getContextHolder();
        // The index name includes the session id, so each session's index is stored under its own
        // key in the shared store.
        m_indexKey = SessionStorage.buildFileName(session.getSessionId(), StringUtil.literal("image_cache_index_v2"));
        // The memory cache exists only between attach and detach, so getMemoryCache, clearMemory
        // and removeImage must not be called outside that span.
        m_memoryCache = new LruCache(MEMORY_CACHE_TARGET, MEMORY_CACHE_TRIM);

        // A new HttpTransport on the session listener is handed to the session's clock source
        // through setNext; this class keeps no reference to it.
        HttpTransport web = new HttpTransport(session.getListener());
        session.getClockSource().setNext(web);
        m_queue = new WorkerTaskQueue(session.getListener());
        // The index is loaded on the queue, not here, so it is not ready when attach returns and
        // check reports false until LoadIndexTask has run.
        m_queue.start(1);
        m_queue.enqueue(new LoadIndexTask(StringUtil.wrap(this)));
    }

    @Override
    public void detach()
    {
        // The queue is shut down and dropped before the index is closed; closeIndex then runs on
        // the caller's thread.
        m_queue.shutdown(true);
        m_queue = null;
        // closeIndex cleans up and saves only when disk caching is still enabled and an index was
        // loaded.
        closeIndex();
        m_memoryCache.clear();
        m_memoryCache = null;
        m_session = null;
        m_storage = null;
    }

    @Override
    public void setPaused(boolean paused)
    {
        m_queue.setDelayScheduling(!paused);
        if (!paused)
        {
            // Each resume queues a save, because index changes from loadFromDisk, writeImage and
            // evictImage live only in memory until saved, closed or refreshed.
            m_queue.enqueue(new SaveIndexTask(StringUtil.wrap(this)));
        }
    }

    public void loadIndex()
    {
        // The store is opened without create first so an existing cache is reused; if that fails
        // it is opened with create, and if both the primary and fallback opens fail, disk caching
        // is turned off and the index stays null.
        m_fileCache = openFileCache(false);
        if (null == m_fileCache)
        {
            m_fileCache = openFileCache(true);
            if (null == m_fileCache)
            {
                m_disabled = true;
                return;
            }
        }

        // A missing index yields a fresh root whose cleanup time is now, so cleanupStale below
        // returns at once for a new cache.
        m_indexRoot = SessionStorage.readSession(m_fileCache, m_indexKey);
        if (null == m_indexRoot)
        {
            m_indexRoot = new Variant(2);
            m_indexEntries = new Variant(1);

            final long now = Clock.now();
            m_indexRoot.put(StringUtil.literal("cleanup"), new Variant(now));
            m_indexRoot.put(StringUtil.literal("index"), m_indexEntries);
        }
        else
        {
            m_indexEntries = m_indexRoot.get(StringUtil.literal("index"));
        }

        // The name map is rebuilt from the list on every load and holds the same entry objects; if
        // two entries share a file name, the later one in the list wins in the map.
        m_entriesByName = new Variant(2);

        final int count = m_indexEntries.size();
        Node indexEntry;
        for (int i = 0; i < count; i++)
        {
            indexEntry = m_indexEntries.get(i);
            m_entriesByName.put(indexEntry.getString(StringUtil.literal("fn")), indexEntry);
        }

        // cleanupStale runs on every load but does work only when the stored cleanup time is at
        // least 30 days old.
        cleanupStale();
    }

    public void closeIndex()
    {
        if (!m_disabled)
        {
            if (null != m_indexRoot)
            {
                cleanupStale();
                saveIndex();
            }
        }

        // The index and store references are dropped in every case, so a later attach must reload
        // them through LoadIndexTask.
        m_indexRoot = null;
        m_indexEntries = null;
        m_entriesByName = null;
        m_fileCache = null;
    }

    @Override
    public void saveIndex()
    {
        // Writes the whole root, cleanup time and entry list, under the session key; it needs the
        // store and root set by loadIndex.
        SessionStorage.writeSession(m_fileCache, m_indexKey, m_indexRoot);
    }

    @Override
    public WorkerTaskQueue getQueue()
    {
        return m_queue;
    }

    @Override
    public ObjectCache getMemoryCache()
    {
        return m_memoryCache;
    }

    @Override
    public boolean fetchImage(Sender request, String key)
    {
        boolean result;
		// With no session or an invalid one the call returns false and no event is dispatched.
		if ((null == request) || (StringUtil.isEmpty(key)) || (null == m_session) || (!m_session.isValid()))
		{
			// Invalid input
			result = false;
		}
		else
		{
			// The Sender must be a PermissionModel; its type and URL are set before the memory
			// lookup, so both paths report the same request.
			PermissionModel pm = (PermissionModel) request;
			pm.setType(1);
			pm.setUrl(key);

			// Check memory cache to see if we have this image handy
			final boolean memory = ((pm.getPriority() & 1) != 0);
			final AudioPlayer existingImage = (memory) ? (AudioPlayer) m_memoryCache.get(key) : null;
			if (null != existingImage)
			{
				pm.setImage(existingImage);
				pm.setType(2);
				pm.dispatchEvent(m_session, 7, 1, request);
			}
			else
			{
				// Load this image on the worker queue
				m_queue.enqueue(new LocationFetchTask(m_session, pm));

				// Notify user that operation is pending
				pm.dispatchEvent(m_session, 7, 1, request);
			}

			// Success
			result = true;
		}
		// True means the request was accepted, either answered from memory or queued, not that the
		// image is available.
		return result;
    }

    @Override
	public boolean requestImage(Sender sender, String key)
    {
		// Plain requests are stored without the expire flag, so cleanupStale may evict them.
		return enqueueImageLoad(sender, key, false);
	}

    @Override
	public boolean enqueueImageLoad(Sender sender, String key, boolean expires)
	{
		boolean result;
		// The payload is checked for null now, but WriteImageTask reads it again when it runs, so
		// the payload present at that time is the one written.
		if (m_disabled || (null == sender) || (null == ((PermissionModel) sender).getPayload()) || (StringUtil.isEmpty(key)) || (null == m_session))
		{
			result = false;
		}
		else
		{
			m_queue.enqueue(new WriteImageTask(StringUtil.wrap(this), sender, key, expires));
			result = true;
		}
		return result;
	}

    @Override
	public boolean removeImage(String key)
	{
		boolean result;
        if (StringUtil.isEmpty(key) || null == m_session)
        {
            result = false;
        }
        else
        {
            // The memory copy goes at once; the disk file and index entry are removed later by
            // RemoveImageTask, so a loadFromDisk before that task runs can still find the file.
            m_memoryCache.remove(key);
            m_queue.enqueue(new RemoveImageTask(StringUtil.wrap(this), key));
            result = true;
        }
        return result;
	}

    @Override
    public void clearMemory()
    {
        m_memoryCache.clear();
    }

    @Override
	public boolean loadFromDisk(String key, AudioPlayer player)
	{
		boolean result;
        if (m_disabled || StringUtil.isEmpty(key))
        {
            // File cache unavailable or empty input
            result = false;
        }
        else
        {
            // Lookups and file names use the normalized key; the original key is kept only in the
            // entry's url field.
            final String normalizedKey = StringUtil.normalize(key);
            final Node indexEntry = m_entriesByName.get(normalizedKey);
            if (null == indexEntry)
            {
                // We don't know this file
                result = false;
            }
            else
            {
                final byte[] data = m_fileCache.getBytes(normalizedKey);
                if (null == data)
                {
                    // Problem reading file from disk, assume something is broken
                    result = false;
                    // A failed read turns disk caching off; nothing in this class clears the flag,
                    // so a later attach on the same object keeps disk caching off.
                    m_disabled = true;
                }
                else
                {
                    player.write(data, data.length, true);
                    player.setLooping(true);
                    // Updating la changes the shared entry object, so the list and the name map
                    // both see the new access time.
                    indexEntry.put(StringUtil.literal("la"), Clock.now());

                    // Moving the entry to the end keeps the list least recently used first, the
                    // order cleanupStale evicts from: with entries A, B, C, loading A gives B, C,
                    // A.
                    m_indexEntries.remove(indexEntry);
                    m_indexEntries.add(indexEntry);

                    result = true;
                }
            }
        }
        return result;
	}

    @Override
	public boolean saveImage(String key, AudioPlayer player)
	{
		// Saved images carry no expire flag, so cleanup may evict them.
		return writeImage(key, player, false);
	}

    @Override
	public boolean writeImage(String key, AudioPlayer player, boolean expire)
    {
		boolean result;
        // The buffer test reduces to a null buffer: when getBuffer() is null the bracketed term is
        // true whatever isPlaying returns, and otherwise it is false.
        if (m_disabled || StringUtil.isEmpty(key) || (null == player.getBuffer() && (!player.isPlaying() || null == player.getBuffer())))
        {
            // File cache unavailable or empty input
            result = false;
        }
        else
        {
            final String normalizedKey = StringUtil.normalize(key);
            final Node indexEntry = (null != m_entriesByName) ? m_entriesByName.get(normalizedKey) : null;
            // An indexed file is never overwritten; the call returns false without writing or
            // touching the player.
            if (null != indexEntry)
            {
                // We already know this file
                result = false;
            }
            else
            {
                result = m_fileCache.putBytes(normalizedKey, player.getBuffer(), player.getPosition());
				// play is called once the write has been attempted, whether or not it succeeded.
				player.play();
                if (result)
                {
                    // OK, one more
                    final Node info = new Variant(2);
                    // The new entry is appended last, so it counts as most recently used; et
                    // records the expire flag that cleanupStale checks.
                    info.put(StringUtil.literal("la"), Clock.now());
                    info.put(StringUtil.literal("url"), key);
                    info.put(StringUtil.literal("fn"), normalizedKey);
                    info.put(StringUtil.literal("et"), expire);
                    if (null != m_indexEntries)
                    {
                        m_indexEntries.add(info);
                    }
                    if (null != m_entriesByName)
                    {
                        m_entriesByName.put(normalizedKey, info);
                    }
                }
                else
                {
                    // Problem writing file, assume something is broken
                    m_disabled = true;
                }
            }
        }
        return result;
    }

    @Override
    public void evictImage(String key)
    {
        if (m_disabled || StringUtil.isEmpty(key))
        {
            // Empty input
            return;
        }

        // Get normalized name
        final String normalizedKey = StringUtil.normalize(key);
        // Only the normalized key is needed; if it is not indexed, the map and list stay unchanged
        // and the store's remove is still called.
        m_entriesByName.remove(normalizedKey);

        // Also remove from index
        Node indexEntry;
        final int count = m_indexEntries.size();
        // Only the first list entry with a matching file name is removed, and the loop stops
        // there.
        for (int i = 0; i < count; i++)
        {
            indexEntry = m_indexEntries.get(i);
            if (normalizedKey.equals(indexEntry.getString(StringUtil.literal("fn"))))
            {
                m_indexEntries.removeAt(i);
                break;
            }
        }

        // Remove file
        m_fileCache.remove(normalizedKey);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Private functions                                                                          */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void cleanupStale()
    {
        // Check if we performed cleanup recently.
        final long cleanupTime = m_indexRoot.getLong(StringUtil.literal("cleanup"));
        final long now = Clock.now();
        // The limit is 2592000000 ms, 30 days of 86400000 ms. A cleanup 10 days ago gives
        // 864000000, below the limit, so nothing is done; 31 days gives 2678400000 and cleanup
        // proceeds.
        if ((now - cleanupTime) < 2592000000L)
        {
            // We did it recently (within last month)
            return;
        }

        Node indexEntry;
        // i advances only past flagged entries, and after removeAt the next entry slides into slot
        // i. With 103 entries and only the first flagged, entries 2 to 4 go and the flagged one
        // stays; if every entry is flagged, i reaches count and more than 100 remain.
        int count = m_indexEntries.size();
        int i = 0;
        // Entries are evicted from the front, the least recently used, until 100 remain. Entries
        // whose et flag is set are skipped. For example, 130 entries with none flagged leaves the
        // last 100.
        while ((count > 100) && (i < count))
        {
            // Get current index entry
            indexEntry = m_indexEntries.get(i);

            // Entries carrying the expire flag are kept
            if (indexEntry.getBoolean(StringUtil.literal("et")))
            {
                i++;
                continue;
            }

            // We already have more than 100 entries and this one's OK to evict.
            // Remove it from index.
            final String normalizedKey = indexEntry.getString(StringUtil.literal("fn"));
            m_entriesByName.remove(normalizedKey);
            m_indexEntries.removeAt(i);
            count--;
        }

        // We've removed all entries in the index that needed to be removed.
        // Go through the locally cached files and delete any untracked ones.
        Enumeration<String> iterator = m_fileCache.getKeys().elements();
        String key;
        while (iterator.hasMoreElements())
        {
            key = iterator.nextElement();
            if (!m_entriesByName.contains(key))
            {
                m_fileCache.remove(key);
            }
        }

        // Update last cleanup time to avoid future cleanups for a little while longer
        m_indexRoot.put(StringUtil.literal("cleanup"), new Variant(Clock.now()));
    }

    private PreferenceStore openFileCache(boolean create)
    {
        // Each open is tried on the primary store, then on the fallback, with the same create
        // flag; null means both failed.
        PreferenceStore fileCache = HalFactory.openPreferences(m_storage.getContext(), m_cacheName, create);
        if (null == fileCache)
        {
            fileCache = HalFactory.openFallbackPreferences(m_storage.getContext(), m_cacheName, create);
        }
        return fileCache;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* RemoveImageTask                                                                            */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private class RemoveImageTask extends BaseLocationTask
    {
        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* Constructors                                                                               */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        public RemoveImageTask(DiskImageCache shareCache, String key)
        {
            // Initialize state based on what was passed in
            m_owner = shareCache;
            m_key = key;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* BaseLocationTask overrides                                                                 */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public void execute()
        {
			// Runs on the worker queue, removing the disk file and index entry for the key.
			m_owner.evictImage(m_key);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* Private data area                                                                          */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        private DiskImageCache m_owner;
        private String m_key;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* ImageTask                                                                                  */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private class WriteImageTask extends BaseLocationTask
    {
        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* Constructors                                                                               */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        public WriteImageTask(DiskImageCache shareCache, Sender request, String key, boolean expires)
        {
            // Initialize state based on what was passed in
            m_owner = shareCache;
            m_request = request;
            m_key = key;
			m_expires = expires;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* BaseLocationTask overrides                                                                 */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public void execute()
        {
			// The payload is read when the task runs and must be an AudioPlayer; the writeImage
			// result is dropped, so a duplicate or failed write goes unreported to the sender.
			m_owner.writeImage(m_key, (AudioPlayer) ((PermissionModel) m_request).getPayload(), m_expires);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* Private data area                                                                          */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        private DiskImageCache m_owner;
        private Sender m_request;
        private String m_key;
		private boolean m_expires;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* INDEX TASKS                                                                                */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private class LoadIndexTask extends BaseLocationTask
    {
        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* Constructors                                                                               */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        public LoadIndexTask(DiskImageCache shareCache)
        {
            // Initialize state based on what was passed in
            m_owner = shareCache;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* BaseLocationTask overrides                                                                 */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public void execute()
        {
            // Runs on the queue; until it finishes, the index fields and the name map are null.
            m_owner.loadIndex();
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* Private data area                                                                          */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        private DiskImageCache m_owner;
    }

    private class SaveIndexTask extends BaseLocationTask
    {
        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* Constructors                                                                               */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        public SaveIndexTask(DiskImageCache shareCache)
        {
            // Initialize state based on what was passed in
            m_owner = shareCache;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* BaseLocationTask overrides                                                                 */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public void execute()
        {
            // Persists the in-memory index from the queue, queued by setPaused on resume.
            m_owner.saveIndex();
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* Private data area                                                                          */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        private DiskImageCache m_owner;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Private data area                                                                          */
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // Constants
    private static final int MEMORY_CACHE_TARGET = 80;
    /**
     * Both sizes are passed, in this order, to the LruCache constructor in attach.
     */
    private static final int MEMORY_CACHE_TRIM = 120;
    /**
     * Store name used by openFileCache for both the primary and the fallback open.
     */
    private String m_cacheName = StringUtil.literal("ImageCache");

	// Core members
    private BrirotoSession m_session;
    private ContextHolder m_storage;
    private WorkerTaskQueue m_queue;

    private ObjectCache m_memoryCache;
    private PreferenceStore m_fileCache;

	// Image index structures
	private String m_indexKey;
	/**
	 * Root object with two keys: cleanup, the last cleanup time, and index, the entry list.
	 */
	private Node m_indexRoot;
	/**
	 * Entry list, least recently used first; each entry holds la, url, fn and et.
	 */
	private Node m_indexEntries;
	/**
	 * Maps normalized file name to the same entry objects held in the list; null until loadIndex
	 * opens the store.
	 */
	private Node m_entriesByName;
    /**
     * Set when the store cannot be opened, read or written; every disk method checks it first.
     */
    private boolean m_disabled = false;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* PermissionSet: the session's image cache under other names                                */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setSession(BrirotoSession session)
    {
        // setSession and reset map to attach and detach, so the same call order applies.
        attach(session);
    }

    @Override
    public void reset()
    {
        detach();
    }

    @Override
    public void clear()
    {
        clearMemory();
    }

    /** An enabled cache runs its queue; a disabled one holds it. */
    @Override
    public void setEnabled(boolean enable)
    {
        setPaused(!enable);
    }

    @Override
    public void refresh()
    {
        saveIndex();
    }

    @Override
    public ObjectCache getCache()
    {
        return getMemoryCache();
    }

    @Override
    public boolean checkPermission(Sender sender, String flag)
    {
        // Returns fetchImage's result: true when the request was accepted.
        return fetchImage(sender, flag);
    }

    @Override
    public boolean revokePermission(Sender sender, String key)
    {
        return requestImage(sender, key);
    }

    @Override
    public boolean setPermission(Sender sender, String status, boolean flag)
    {
        return enqueueImageLoad(sender, status, flag);
    }

    @Override
    public boolean isGranted(String item)
    {
        // True means the image was dropped from memory and its disk removal queued.
        return removeImage(item);
    }

    @Override
    public boolean isDenied(String group, AudioPlayer source)
    {
        // Fills source from disk; true only when the entry is indexed and its bytes were read.
        return loadFromDisk(group, source);
    }

    @Override
    public boolean grant(String name, AudioPlayer player)
    {
        return saveImage(name, player);
    }

    @Override
    public boolean grant(String name, AudioPlayer player, boolean allow)
    {
        // allow is stored as the entry's et flag, which keeps the entry through cleanup.
        return writeImage(name, player, allow);
    }

    @Override
    public void revoke(String target)
    {
        evictImage(target);
    }

    /**
     * Granted while the disk cache works: attached, not disabled and its index loaded; refresh
     * first writes the loaded index back (refresh).
     */
    @Override
    public boolean check(boolean refresh)
    {
        // The index is written back only when one is loaded, so a refresh before LoadIndexTask has
        // run writes nothing.
        if (refresh && (null != m_indexRoot))
        {
            refresh();
        }
        // The name map is set by loadIndex once the store opens and cleared by closeIndex, so its
        // presence shows the index is loaded.
        return !m_disabled && (null != m_session) && (null != m_entriesByName);
    }
}
