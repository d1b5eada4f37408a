package com.briroto.android.request;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.api.ExtendedShareKeys;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Location2;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Message2;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.util.Enumeration;

/**
 * Keeps the in-memory list of linked accounts and a persisted per-type key/value store. Every
 * mutating call is a no-op until attach() supplies the session, and becomes one again after
 * reset(). Server work always runs as tasks on the session's event dispatcher. From how the code
 * uses them, state codes are 1 being added, 2 active, 4 unlinking and 7 refreshing.
 */
public class LinkedAccountsManager implements PointListSink, Container
{
    private BrirotoSession linkedAccountsFlag;
    private CommonSink linkedAccountsListener;
    private Node linkedAccountsStore;
    private SessionStorage linkedAccountsCache;
    private VectorList<Location2> accounts;
    private boolean initialized;

    public LinkedAccountsManager()
    {
        linkedAccountsListener = new CommonSink( StringUtil.literal( "LinkedAccountsManager" ));
        linkedAccountsCache = new SessionStorage();
        initialized = false;
        accounts = new VectorList<>();
    }

    /**
     * Reports the initialized flag. It becomes true once a full account list has been applied, or
     * at attach time when the session is not yet ready.
     */
    @Override
    public boolean getName()
    {
        return initialized;
    }

    /**
     * The "type" value inside params must match key, otherwise null is returned and nothing is
     * queued. The returned wrapper is handed back at once, while the task fills it in later.
     */
    @Override
    public Container startConfirmation( String key, Node params )
    {
        if ( (null != linkedAccountsFlag) && !StringUtil.isBlank( key ) && (null != params) )
        {
            // Get the name out of the linked account params to see if this is valid.
            String name = params.getString( StringUtil.literal( "type" ));
            if ( StringUtil.isEqual( key, name ) )
            {
                EventSourceWrapper confirmation = new EventSourceWrapper( StringUtil.literal( "ConfirmationCode" ));
                linkedAccountsFlag.getEventDispatcher().applyOption( new LinkedAccountConfirmTask( linkedAccountsFlag, confirmation, key, params ), true );
                return confirmation;
            }
        }

        return null;
    }

    @Override
    public Location2 requestAccount( String key, Node params )
    {
        return addAccount( key, params, false );
    }

    /**
     * Idempotent per key: if an account with this id already exists, it is returned as is and no
     * second AddAccountTask is queued.
     */
    @Override
    public Location2 addAccount( String key, Node params, boolean startSharers )
    {
        if ( (null != linkedAccountsFlag) && !StringUtil.isBlank( key ) && (null != params) )
        {
            // Get the name out of the linked account params to see if this is valid.
            String name = params.getString( StringUtil.literal( "type" ));
            if ( StringUtil.isEqual( key, name ) )
            {
                PointSink account = (PointSink)findAccount( key );
                if ( null == account )
                {
                    // The account goes into the list in state 1 before the task runs.
                    // replaceAccounts keeps state-1 entries, so a server refresh that happens
                    // mid-add does not drop it.
                    account = new PointSinkImpl( key );
                    account.setState( 1 );
                    accounts.addElement( account );

                    linkedAccountsFlag.getEventDispatcher().applyOption( new LinkAccountRequest( linkedAccountsFlag, account, params, startSharers ), true );
                }

                return account;
            }
        }

        return null;
    }

    /**
     * Only an active (state 2) account is moved to state 4 and queued for removal. Any other found
     * account is still returned unchanged, with no task queued.
     */
    @Override
    public Location2 unlinkAccount( String key )
    {
        if ( (null != linkedAccountsFlag) && !StringUtil.isBlank( key ) )
        {
            PointSink account = (PointSink)findAccount( key );
            if ( (null != account) && (account.getState() == 2) )
            {
                // Account is valid.  If it exists, add the unlink task.  If not, ignore it.
                account.setState( 4 );
                linkedAccountsFlag.getEventDispatcher().applyOption( new UnlinkAccountRequest( linkedAccountsFlag, account ), true );
            }

            return account;
        }

        return null;
    }

    /**
     * As with unlink, only state 2 triggers a refresh. State 7 is still counted as active by
     * countAccounts while the refresh runs.
     */
    @Override
    public Location2 refreshAccount( String key, Node params )
    {
        if ( (null != linkedAccountsFlag) && !StringUtil.isBlank( key ) && (null != params) )
        {
            // Get the name out of the linked account params to see if this is valid.
            String name = params.getString( StringUtil.literal( "type" ));
            if ( StringUtil.isEqual( key, name ) )
            {
                PointSink account = (PointSink)findAccount( key );
                if ( (null != account) && (account.getState() == 2) )
                {
                    // Account is valid: queue the token refresh task.
                    account.setState( 7 );
                    linkedAccountsFlag.getEventDispatcher().applyOption( new RefreshLinkedAccountRequest( linkedAccountsFlag, account, params ), true );
                }

                return account;
            }
        }

        return null;
    }

    /**
     * linkedAccountsStore is non-null while attached, because loadStore never returns null.
     */
    @Override
    public Node getEntry( String type, String key )
    {
        if ( (null != linkedAccountsFlag) && !StringUtil.isBlank( type ) && !StringUtil.isBlank( key ) )
        {
            // Get the object registered with the given name.
            Node store = linkedAccountsStore.get( type );
            if ( null != store )
            {
                // Get the specified key from the object.
                return store.get( key );
            }
        }

        return null;
    }

    /**
     * Every successful put writes the whole store back to the cache at once. A null value or a
     * blank type or key is ignored without persisting.
     */
    @Override
    public void setEntry( String type, String key, Node value )
    {
        if ( (null != linkedAccountsFlag) && !StringUtil.isBlank( type ) && !StringUtil.isBlank( key ) && (null != value) )
        {
            // Get the object registered with the given type
            Node store = linkedAccountsStore.get( type );
            if ( null == store )
            {
                // Nothing there - create a new object.
                store = new Variant( 2 );
                linkedAccountsStore.put( type, store );
            }

            // Add the key/value pair to the type store.
            store.put( key, value );

            // Serialize the updated linked accounts store.
            getDest();
        }
    }

    /**
     * Linear scan by id; the first match wins.
     */
    @Override
    public Location2 findAccount( String key )
    {
        // Check for valid params.
        if ( StringUtil.isBlank( key ) )
        {
            return null;
        }

        // Iterate through all linked accounts, looking for a match.
        Location2 account;
        int count = accounts.size();
        for ( int index = 0; index < count; ++index )
        {
            account = accounts.elementAt( index );
            if ( StringUtil.isEqual( key, account.getId() ))
            {
                // match found.  Return it.
                return account;
            }
        }

        // No match found - return null.
        return null;
    }

    /**
     * Returns the live list, not a copy. replaceAccounts swaps in a new list, so a reference held
     * from earlier goes stale.
     */
    @Override
    public Collection2<Location2> getAccounts()
    {
        return accounts;
    }

    /**
     * Counts states 2 and 7 only, so accounts still being added (1) or being unlinked (4) are
     * excluded. With onlyVerified, an account also needs flags equal to 1.
     */
    @Override
    public int countAccounts( boolean onlyVerified )
    {
        int count = 0;

        // Loop through all accounts.
        PointSink account;
        int stateCode;
        int maxCount = accounts.size();
        for ( int index = 0; index < maxCount; ++index )
        {
            account = (PointSink)accounts.elementAt( index );

            // Only count active accounts or accounts being refreshed.
            stateCode = account.getState();
            if ( (stateCode == 2) || (stateCode == 7) )
            {
                // If we are counting everything or if this account is verified, add to the count.
                if ( !onlyVerified || ((account.getFlags() == 1)) )
                {
                    ++count;
                }
            }
        }

        // Return the final result.
        return count;
    }

    /**
     * Despite its name, this queues a reload of all linked accounts from the server. It returns
     * false only when not attached.
     */
    @Override
    public boolean remove()
    {
        // If initialize has been called, go ahead and start the task to reload the linked accounts.
        if ( null == linkedAccountsFlag )
        {
            return false;
        }

        // Queue up the task to do the actual linked accounts fetch.
        linkedAccountsFlag.getEventDispatcher().applyOption( new LinkedAccountsTask( linkedAccountsFlag ), true );

        // At this point, the task was queued successfully.
        return true;
    }

    /**
     * Maps an invite type code to a fixed account key. Any other type, or not being attached,
     * yields false.
     */
    @Override
    public boolean hasLinkedAccount( Invite invite )
    {
        // Check if we have the correct type cached.
        boolean found = false;
        if ( (null != linkedAccountsFlag) && (null != invite) )
        {
            switch ( invite.getType() )
            {
                case 10:
                    if ( null != findAccount( StringUtil.literal( "evernote" ) ))
                    {
                        found = true;
                    }
                    break;

                case 5:
                    if ( null != findAccount( StringUtil.literal( "facebook" ) ))
                    {
                        found = true;
                    }
                    break;

                case 4:
                    if ( null != findAccount( StringUtil.literal( "twitter" ) ))
                    {
                        found = true;
                    }
                    break;

                default:
                    // Unsupported type.
                    found = false;
                    break;
            }
        }

        return found;
    }

    /**
     * These builders produce params for addAccount and related calls. The "type" entry is what
     * startConfirmation, addAccount and refreshAccount compare against the key.
     */
    public static Node createSocialEntry( String token )
    {
        Node params = Builder.create( 2 );
        params.put( StringUtil.literal( "type" ), ExtendedShareKeys.facebook() );
        params.put( StringUtil.literal( "token" ), token );

        return params;
    }

    public static Node createOAuthEntry( String key, String secret, String token, String tokenSecret )
    {
        Node params = Builder.create( 2 );
        params.put( StringUtil.literal( "type" ), ExtendedShareKeys.twitter() );
        params.put( StringUtil.literal( "consumer_key" ), key );
        params.put( StringUtil.literal( "consumer_secret" ), secret );
        params.put( StringUtil.literal( "oauth_token" ), token );
        params.put( StringUtil.literal( "oauth_token_secret" ), tokenSecret );

        return params;
    }

    public static Node createAccessEntry( String token )
    {
        Node params = Builder.create( 2 );
        params.put( StringUtil.literal( "type" ), ExtendedShareKeys.evernote() );
        params.put( StringUtil.literal( "token" ), token );

        return params;
    }

    public static Node createBearerEntry( String token )
    {
        Node params = Builder.create( 2 );
        params.put( StringUtil.literal( "type" ), ExtendedShareKeys.googlePlus() );
        params.put( StringUtil.literal( "token" ), token );

        return params;
    }

    public static Node createCodeEntry( String code )
    {
        Node params = Builder.create( 2 );
        params.put( StringUtil.literal( "type" ), ExtendedShareKeys.googlePlus() );
        params.put( StringUtil.literal( "code" ), code );

        return params;
    }

    public static Node createEmptyEntry()
    {
        Node params = Builder.create( 2 );
        params.put( StringUtil.literal( "type" ), ExtendedShareKeys.pairing() );

        return params;
    }

    public static Node createFacebookAccount( String address )
    {
        Node params = Builder.create( 2 );
        params.put( StringUtil.literal( "type" ), ExtendedShareKeys.phone() );
        params.put( StringUtil.literal( "address" ), address );

        return params;
    }

    public static Node createHandleEntry( String address )
    {
        Node params = Builder.create( 2 );
        params.put( StringUtil.literal( "type" ), ExtendedShareKeys.email() );
        params.put( StringUtil.literal( "address" ), address );

        return params;
    }

    /**
     * The cache is opened with the session's platform and app version under a fixed store name, so
     * entries saved by earlier runs reload here.
     */
    @Override
    public void attach( BrirotoSession flagship )
    {
        // Save off the reference to our owning Briroto.
        linkedAccountsFlag = flagship;

        // Create the linked accounts cache and attempt to load the contents.
        linkedAccountsCache.open( linkedAccountsFlag.getContextHolder(), linkedAccountsFlag.getAppVersion(), null, StringUtil.literal( "linked_accounts_v2" ));
        linkedAccountsStore = loadStore();

        // If the session is already ready, we need to initialize the list of accounts too.
        if ( flagship.getEventDispatcher().isReady() )
        {
            // When the session is already ready, the account list is fetched now and initialized
            // is set later by replaceAccounts. Otherwise the flag is set at once.
            remove();
        }
        else
        {
            initialized = true;
        }
    }

    /**
     * The session reference is cleared, which makes every other mutator a no-op until attach() is
     * called again.
     */
    @Override
    public void reset()
    {
        // Close the linked accounts cache.
        linkedAccountsStore = null;
        linkedAccountsCache.close();
        linkedAccountsFlag = null;
        accounts.removeAllElements();
    }

    /**
     * Keeps existing instances for accounts that still exist, so references callers already hold
     * stay valid. New server accounts are used directly, and local accounts still in state 1 are
     * carried over. Every other old account is dropped.
     */
    @Override
    public void replaceAccounts( VectorList<Location2> newAccounts )
    {
        // First, look though updated list of accounts and, if we already have them, swap them out for the new version.
        VectorList<Location2> updatedAccounts = new VectorList<>();

        PointSink account;
        PointSink update;
        int count = newAccounts.size();
        for ( int index = 0; index < count; ++index )
        {
            // Get next account.
            update = (PointSink)newAccounts.elementAt( index );
            account = (PointSink)findAccount( update.getId() );

            // If we don't have it, simply add to the resulting accounts list.
            if ( null == account )
            {
                updatedAccounts.addElement( update );
            }
            else
            {
                // Existing account: keep the old instance and apply the update to it.
                accounts.removeElement( account );

                updatedAccounts.addElement( account );
                // The update's state is reset to 0 before applyUpdate copies it onto the kept
                // instance.
                update.setState( 0 );
                account.applyUpdate( update );
            }
        }

        // Now find all the accounts in our old collection that are not in the updated list.
        count = accounts.size();
        for ( int index = 0; index < count; ++index )
        {
            // Get next account.
            account = (PointSink)accounts.elementAt( index );

            // If still being added, add to the updated list.
            if ( account.getState() == 1 )
            {
                updatedAccounts.addElement( account );
            }
        }

        // Finally, store the updated list of accounts.
        accounts = updatedAccounts;
        initialized = true;

        // Update session flag indicating if we have one or more accounts.
        boolean linked = (accounts.size() > 0);
        // Requires an attached session. This dereferences linkedAccountsFlag without a null check.
        linkedAccountsFlag.getSessionStateImpl().setAccountLinked( linked );

        // Notify any listeners that we got a full list of linked accounts from the server.
        onEvent( linkedAccountsFlag, 13, 64, null );
    }

    @Override
    public void notifyMessage( Message2 message )
    {
        // Report the message to any interested listeners.
        onEvent( linkedAccountsFlag, 13, 128, message );
    }

    /**
     * Callbacks from queued tasks are ignored when the pending account is no longer in the list,
     * for example after reset or replaceAccounts dropped it.
     */
    @Override
    public void onAccountAdded( PointSink pending, PointSink update )
    {
        // See if this was a valid pending operation.
        if ( accounts.contains( pending ) )
        {
            int state = update.getFlags();
            if ( 1 == state )
            {
                // Update session flag to indicate we have one or more accounts.
                linkedAccountsFlag.getSessionStateImpl().setAccountLinked( true );
            }

            // Notify any listeners that the account was added.
            notifyAccountChanged( pending, update, 1, false );
        }
    }

    /**
     * Failed and cancelled accounts are removed from the list. Expired, reset and updated ones
     * stay in it.
     */
    @Override
    public void onAccountFailed( PointSink pending, PointSink update )
    {
        // Update pending account.
        if ( accounts.contains( pending ) )
        {
            notifyAccountChanged( pending, update, 2, true );
        }
    }

    @Override
    public void onAccountCancelled( PointSink pending, PointSink update )
    {
        // Update pending account.
        if ( accounts.contains( pending ) )
        {
            notifyAccountChanged( pending, update, 4, true );
        }
    }

    @Override
    public void onAccountExpired( PointSink pending, PointSink update )
    {
        // Update pending account.
        if ( accounts.contains( pending ) )
        {
            notifyAccountChanged( pending, update, 8, false );
        }
    }

    @Override
    public void onAccountReset( PointSink pending, PointSink update )
    {
        // Update pending account.
        if ( accounts.contains( pending ) )
        {
            notifyAccountChanged( pending, update, 16, false );
        }
    }

    @Override
    public void onAccountUpdated( PointSink pending, PointSink update )
    {
        // Update pending account.
        if ( accounts.contains( pending ) )
        {
            // Code 7 on the update's message means verification is still needed. The account is
            // then dropped from the list and keeps its message, otherwise the message is cleared.
            boolean needsVerification = (update.getMessage().getCode() == 7);

            // Update the data - but clear any error associated with this update unless it still needs verification.
            notifyAccountChanged( pending, update, 32, needsVerification );
            if ( !needsVerification )
            {
                pending.setMessage( null );
            }
        }
    }

    private Node loadStore()
    {
        Node stored = linkedAccountsCache.read();
        if ( null == stored )
        {
            // Create the base linked accounts store.
            stored = new Variant( 2 );
        }

        return stored;
    }

    private void getDest()
    {
        // Cache the current state of the in-memory linked accounts cache.
        linkedAccountsCache.write( linkedAccountsStore );
    }

    /**
     * The update is applied before removal and dispatch, so listeners see the final state.
     * newState is passed as the event's why value under what 13.
     */
    private void notifyAccountChanged( PointSink pending, PointSink update, int newState, boolean remove )
    {
        pending.applyUpdate( update );
        if ( remove )
        {
            accounts.removeElement( pending );
        }

        onEvent( linkedAccountsFlag, 13, newState, pending );
    }

    @Override
    public boolean addListener( EventListener listener )
    {
        return linkedAccountsListener.addListener( listener );
    }

    @Override
    public boolean removeListener( EventListener listener )
    {
        return linkedAccountsListener.removeListener( listener );
    }

    @Override
    public boolean containsListener( EventListener listener )
    {
        return linkedAccountsListener.containsListener( listener );
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return linkedAccountsListener.getListeners();
    }

    @Override
    public boolean containsKey( long key )
    {
        return linkedAccountsListener.hasAttribute( key );
    }

    @Override
    public void put( long key, Object value )
    {
        linkedAccountsListener.setAttribute( key, value );
    }

    @Override
    public Object get( long key )
    {
        return linkedAccountsListener.getAttribute( key );
    }

    @Override
    public void remove( long key )
    {
        linkedAccountsListener.removeAttribute( key );
    }

    @Override
    public Enumeration<Long> keys()
    {
        return linkedAccountsListener.getAttributeKeys();
    }

    @Override
    public void putAll( Container source )
    {
        linkedAccountsListener.copyAttributesFrom( source );
    }

    @Override
    public void onEvent( Briroto source, int what, int why, Object ref )
    {
        linkedAccountsListener.eventsOccurred( StringUtil.wrap( this ), source, what, why, ref );
    }
    /**
     * api.Contacts under the names this class holds: a location is a linked account, keyed by its
     * type, and a node is an entry of the per-type store.
     */
    @Override
    public int countContacts( boolean withEmails ) { return countAccounts( withEmails ); }

    @Override
    public Node findNode( String key, String value ) { return getEntry( key, value ); }

    @Override
    public Container createContainer( String prefix, Node settings ) { return startConfirmation( prefix, settings ); }

    @Override
    public Location2 getLocation( String id ) { return findAccount( id ); }

    @Override
    public Location2 addLocation( String id, Node node, boolean removesOnLogout ) { return addAccount( id, node, removesOnLogout ); }

    @Override
    public void setNode( String id, String key, Node value ) { setEntry( id, key, value ); }

    @Override
    public boolean isEmpty() { return accounts.isEmpty(); }

    @Override
    public boolean hasInvite( Invite invite ) { return hasLinkedAccount( invite ); }

    @Override
    public Collection2<Location2> getLocations() { return getAccounts(); }

    @Override
    public Location2 removeLocation( String id ) { return unlinkAccount( id ); }

    @Override
    public Location2 updateLocation( String id, Node record ) { return refreshAccount( id, record ); }

    @Override
    public Location2 replaceLocation( String id, Node record ) { return requestAccount( id, record ); }

    @Override
    public boolean isLoaded() { return getName(); }
}
