package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.core.Storage;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.PreferenceStore;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonUtil;

////////////////////////////////////////////////////////////////////////////////
class SessionStorage
    implements Storage
{
    //--------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------

    private PreferenceStore _storage;
    private String _storageKey;

    //--------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------

    /**
     * Default constructor.
     */
    public SessionStorage()
    {
    }

    /**
     * Open specified storage unit.
     */
    public void openSession(BrirotoSession session, String user, String postfix)
    {
        // Open session.
        open(session.getContext(), session.getSessionId(), user, postfix);
    }

    /**
     * Open storage unit for specified context.
     */
    public void open(ContextHolder context, String prefix, String location, String postfix)
    {
        // Open existing storage.
        _storage = HalFactory.openDirectory(context.getContext(), location, true);
        if (null == _storage)
        {
            // Unable to open storage, try to create new one.
            _storage = HalFactory.createDirectory(context.getContext(), location, true);
            if (null == _storage)
            {
                Logger2.log(Logger2.LEVEL_ERROR, "[StorageUnit.start] Failed to open/create directory " + location);
            }
        }

        // Generate storage key.
        _storageKey = buildFileName(prefix, postfix);
    }

    /**
     * Closes storage unit.
     */
    public void close()
    {
        // Reset storage.
        _storage = null;
        _storageKey = null;
    }

    //--------------------------------------------------------------------
    // Storage Overrides
    //--------------------------------------------------------------------

    /**
     * Writes session-related information.
     */
    public void write(Node state)
    {
        if (null != _storage)
        {
            writeSession(_storage, _storageKey, state);
        }
    }

    /**
     * Reads session-related information.
     */
    public Node read()
    {
        return (null != _storage ? readSession(_storage, _storageKey) : null);
    }

    /**
     * Checks if session information exists.
     */
    public boolean hasStoredSession()
    {
        return ((null != _storage) ? hasSession(_storage, _storageKey) : false);
    }

    /**
     * Destroys stored session information.
     */
    public void delete()
    {
        if (null != _storage)
        {
            _storage.remove(_storageKey);
        }
    }

    //--------------------------------------------------------------------
    // Static Methods
    //--------------------------------------------------------------------

    public static Node readSession(PreferenceStore storage, String key)
    {
        // Read string with session data.
        Node ticketData = null;
        String data = storage.getString(key);
        // Empty or missing data gives null rather than a parse attempt.
        if (!StringUtil.isEmpty(data))
        {
            // Deserialize session data.
            ticketData = JsonUtil.parse(data);
        }

        return ticketData;
    }

    public static void writeSession(PreferenceStore storage, String key, Node state)
    {
        storage.putString(key, JsonUtil.toJson(state));
    }

    public static boolean hasSession(PreferenceStore storage, String key)
    {
        // Check whether the key is stored.
        return storage.contains(key);
    }

    public static boolean deleteSession(BrirotoSession session, String user, String postfix)
    {
        String dataKey = buildFileName(session.getSessionId(), postfix);
        PreferenceStore storage = HalFactory.openDirectory(session.getContext().getContext(), user, true);
        return (null != storage) && storage.remove(dataKey);
    }

    /**
     * An empty user is left out, e.g. ("a","s") gives "a_s.dat" and (null,"s") gives "s.dat".
     */
    public static String buildFileName(String user, String postfix)
    {
        StringBuilder builder = new StringBuilder(128);
        if (!StringUtil.isEmpty(user))
        {
            builder.append(user);
            builder.append('_');
        }

        builder.append(postfix);
        builder.append(".dat");

        return builder.toString();
    }

    /**
     * Each empty part is skipped with its separator, e.g. ("u", null, "p") gives "u_p".
     */
    public static String buildKey(String user, String session, String postfix)
    {
        StringBuilder builder = new StringBuilder(128);
        if (!StringUtil.isEmpty(user))
        {
            builder.append(user);
            builder.append('_');
        }

        if (!StringUtil.isEmpty(session))
        {
            builder.append(session);
            builder.append('_');
        }

        builder.append(postfix);

        return builder.toString();
    }
}
