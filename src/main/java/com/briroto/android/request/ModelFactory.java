/*
 * Static entry points that construct the package's concrete implementations and hand them back as
 * interface or base types, so callers need not name the concrete classes. The class keeps no
 * state; each method either builds a new object from its arguments or forwards to a static helper
 * of another class. The methods that take an Android Context usually pass its application context
 * to HalFactory before building. createLocationEngine also wires a new AvatarFetcher around the
 * engine into the session's clock source. Several method names do not match what they return, so
 * check the body before choosing one.
 */
package com.briroto.android.request;

import android.content.Context;
import com.briroto.android.api.Address;
import com.briroto.android.api.Arrival;
import com.briroto.android.api.Container;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Editor;
import com.briroto.android.api.ExtendedProfile;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Header;
import com.briroto.android.api.Invite;
import com.briroto.android.api.MutableProfile;
import com.briroto.android.api.Profile2;
import com.briroto.android.api.RosterEntry;
import com.briroto.android.api.Share;
import com.briroto.android.api.ShareEditor;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.Timer2;
import com.briroto.android.api.Validator;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Node;
import com.briroto.android.core.Position;
import com.briroto.android.core.Scheduler;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.LocationEngine;
import com.briroto.android.hal.PreferenceStore;
import com.briroto.android.hal.PropertyStore;

public class ModelFactory
{
    /**
     * The URL is handed straight to a new ShareUrlRequest; nothing is validated here.
     */
    public static Validator createNullNotifier( String nullNotifierUrl )
    {
        return new ShareUrlRequest( nullNotifierUrl );
    }

    public static Briroto createBriroto( Context context, String baseUrl, String apiKey, String localeCode )
    {
        // Uses the application context rather than the caller's context, so the session does not
        // keep a shorter-lived Activity alive.
        ContextHolder contextHolder = HalFactory.contextHolder( context.getApplicationContext() );
        // The holder from HalFactory is cast to PlatformContext; a holder of any other type throws
        // ClassCastException.
        return new BrirotoImpl( (com.briroto.android.hal.PlatformContext) contextHolder, baseUrl, apiKey, localeCode );
    }

    public static Briroto createBriroto( ContextHolder contextHolder, String baseUrl, String apiKey, String localeCode )
    {
        // Unlike the Context overload, the holder is used exactly as supplied and is cast to
        // PlatformContext, with the same ClassCastException if it has another type.
        return new BrirotoImpl( (com.briroto.android.hal.PlatformContext) contextHolder, baseUrl, apiKey, localeCode );
    }

    public static LocationSource createGeoLocation( long timestamp, double lat, double lng )
    {
        // Only time and position are given. Altitude, bearing, accuracy, speed and vertical
        // accuracy are NaN, so their has* checks are false, and the constructor sets floor to -1.
        return new GeoLocation( timestamp, lat, lng, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN );
    }

    public static com.briroto.android.core.Region createPoint( double lat, double lng, double radius, String provider )
    {
        return new LocationPoint( lat, lng, radius, 0, provider );
    }

    public static RecordList createRecordList()
    {
        return new LocationTrack();
    }

    public static RosterEntry createGroupMember( long id, long startTimestamp, String levels, Node data )
    {
        return new GroupMember( id, startTimestamp, levels, data );
    }

    /**
     * A new TicketManager is built on each call; createInvite at the end of this class builds the
     * same type.
     */
    public static TicketGroup createTicketGroup()
    {
        return new TicketManager();
    }

    public static com.briroto.android.request.Ticket createTicket( boolean destination )
    {
        return new TicketImpl( destination );
    }

    public static TicketModel createEmptyList()
    {
        return new GroupImpl();
    }

    public static Invite createInvite( int type, String address, String name )
    {
        // Argument order here is type, address, name, while createInviteFull takes type, name,
        // country identifier, address, so be careful when switching between the two.
        return Invitation.create( type, address, name );
    }

    public static Invite createInviteFull( int type, String name, String countryIdentifier, String address )
    {
        return Invitation.createFull( type, name, countryIdentifier, address );
    }

    public static Destination createDestination( double lat, double lng, String name )
    {
        return new Place( lat, lng, name );
    }

    public static Address createAddress( String name, String line1, String line2, String line3, String city, String country )
    {
        return new PostalAddress( name, line1, line2, line3, city, country );
    }

    public static TicketSource createTicketSource( Arrival arrival, Ticket group )
    {
        return new GroupMember2( arrival, group );
    }

    public static TrackerSink createCommandQueue()
    {
        return new CommandQueue();
    }

    public static LocationEngine createLocationEngine( Briroto briroto, Context context )
    {
        // Location Changes.
        LocationEngine locationEngine = HalFactory.locationEngine( context );
        // The cast fails with ClassCastException unless the Briroto instance is a BrirotoSession,
        // as BrirotoImpl from createBriroto is expected to be.
        BrirotoSession session = (BrirotoSession) briroto;
        // The new AvatarFetcher wrapping the engine is passed to setNext on the session's clock
        // source, so this call changes the session as well as returning the engine.
        session.getClockSource().setNext( new AvatarFetcher( locationEngine ) );

        return locationEngine;
    }

    public static SessionManager createTypeOnlyAccount()
    {
        return new CalendarManager();
    }

    public static PendingAction createPendingAction( String type, boolean ticket, long id, String name, Invite invite, Collection2<Invite> invites )
    {
        return new PendingAction( type, ticket, id, name, invite, invites );
    }

    public static AccountInfo createAccountInfo( String address, String code, int status )
    {
        return new AddressEntry( address, code ,status );
    }

    public static ObjectCache createLruCache( int appId, int sizeInBytes )
    {
        // Forwards both values unchanged to the LruCache constructor.
        return new LruCache( appId, sizeInBytes );
    }

    /**
     * Like createBriroto, this takes the application context so the processor does not hold a
     * short-lived context.
     */
    public static SessionControl createSessionControl( Context context, String baseUrl )
    {
        ContextHolder contextHolder = HalFactory.contextHolder( context.getApplicationContext() );
        return new NotificationProcessor( contextHolder, baseUrl );
    }

    public static PersistedChannel createPersistedChannel( Scheduler targetSchedular )
    {
        return new PersistedChannel( targetSchedular );
    }

    public static ExtensionHost createExtensionManager()
    {
        return new ExtensionManager();
    }

    public static Contact createContact( long id, String name, String type, String iconUrl, String description )
    {
        return new EntityRecord( id, name, type, iconUrl, description );
    }

    public static Member createConfigManager()
    {
        return new ConfigManager();
    }

    public static PermissionModel createContactModel( ContactInfo contact )
    {
        // Same as the two-argument overload with a null message.
        return new DefaultImageRequest( null, contact );
    }

    public static PermissionModel createContactModel( String message, ContactInfo contact )
    {
        return new DefaultImageRequest( message, contact );
    }

    public static Container findAccountById( String id )
    {
        // Nothing is looked up: the id is wrapped in a new EventSourceWrapper on every call.
        return new EventSourceWrapper( id );
    }

    public static com.briroto.android.core.Storage createSessionStorage( Context context, String storeId )
    {
        ContextHolder contextHolder = HalFactory.contextHolder( context.getApplicationContext() );
        SessionStorage newStorage = new SessionStorage();
        // Returned already opened under storeId, with null for the second and third arguments.
        // LinkedAccountsManager closes the storage it opens, and callers here hold the same
        // responsibility.
        newStorage.open( contextHolder, null, null, storeId );

        return newStorage;
    }

    public static void writeUsers( Context context, String key )
    {
        // The raw context is passed, not its application context. If HalFactory returns no store,
        // nothing is written and the method returns quietly.
        PreferenceStore newStorage = HalFactory.preferenceStore( context, null, true );
        if ( null == newStorage )
        {
            return;
        }

        UserManager2.writeUsersTo( newStorage, key );
    }

    public static com.briroto.android.api.Request parseUrl( String url )
    {
        return ParsedUrl.parse( url );
    }

    public static com.briroto.android.api.ProgressEditor createInviteList()
    {
        return new TrackHolder();
    }

    public static WorkerTaskQueue createTaskQueue( Scheduler targetSchedular )
    {
        return new WorkerTaskQueue( targetSchedular );
    }

    public static String createServiceAccess( int accountId )
    {
        // Builds nothing despite its name: it returns Invitation's type name for the given
        // integer.
        return Invitation.getTypeName( accountId );
    }

    public static int createTokenAccount( String accountName )
    {
        // Maps a name back to its integer type through Invitation.typeFromName; no account is
        // created.
        return Invitation.typeFromName( accountName );
    }

    public static int createTwitterAccount( String address )
    {
        // Returns the type that Invitation.guessType infers from the address; no account is
        // created.
        return Invitation.guessType( address );
    }

    public static boolean isKnownType( int i )
    {
        return Invitation.isKnownType( i );
    }

    public static String stateName( int status )
    {
        // Paired with createCodeAccount below, which parses a state name back into its int through
        // TicketImpl.parseState.
        return TicketImpl.stateName( status );
    }

    public static int createCodeAccount( String status )
    {
        return TicketImpl.parseState( status );
    }

    public static String buildUrlWithTicket( BrirotoSession briroto, String sender, com.briroto.android.request.Ticket ticket, String template, String urlBase )
    {
        return TicketUrlBuilder.buildUrlWithTicket( briroto, sender, ticket, template, urlBase );
    }

    public static Header createTicketEntry( String id, boolean incoming, Ticket group, Position origin, double distance, int types )
    {
        return new TicketEntry( id, incoming, group, origin, distance, types );
    }

    public static Timer2 createTimedTicket( String id, boolean incoming, Ticket group, long elapsedTime )
    {
        return new TimedTicket( id, incoming, group, elapsedTime );
    }

    public static MemberSink createProximityTrigger( String id, boolean incoming, Ticket group, long remainingMeters, int elapsedTime, Ticket origin )
    {
        return new ProximityTrigger( id, incoming, group, remainingMeters, elapsedTime, origin );
    }

    public static PropertyStore getDeviceInfo()
    {
        // Forwards to HalFactory; no object is built in this class.
        return HalFactory.propertyStore();
    }

    public static ProgressTracker createPhoneBook()
    {
        return new RetryPolicy();
    }

    public static Scheduler getCurrentContext()
    {
        return HalFactory.scheduler();
    }

    public static ResultHolder createUserPair( Arrival arrival, RosterEntry self )
    {
        return new UserPair( arrival, self );
    }

    public static AccountSink createCard( String address, String method )
    {
        // Card.create fills the card from address and method, while createOwnerList below returns
        // an empty Card from the no-argument constructor.
        return Card.create( address, method );
    }

    public static AccountSink createOwnerList()
    {
        return new Card();
    }

    public static ShareSink createAccountSet()
    {
        return new CardMemberImpl();
    }

    public static TicketBuilder createCardEntry()
    {
        return new CardEntry();
    }

    public static TicketEditor createNotificationRecord()
    {
        return new NotificationRecord();
    }

    public static TicketProperties createCardTypeInfo()
    {
        return new CardTypeInfo();
    }

    public static Editor createCardWrapper( int newCardId )
    {
        return new CardWrapper( newCardId );
    }

    public static UserSink createCardRequestData( int id )
    {
        return new CardRequestData( id );
    }

    public static GroupSink createCardBinding()
    {
        return new CardBindingImpl();
    }

    public static Profile2 createRecord()
    {
        return new RecordImpl();
    }

    public static MutableProfile createTicketRecord()
    {
        return new TicketRecordImpl();
    }

    public static ExtendedProfile createInviteRecord()
    {
        return new InviteRecordImpl();
    }

    public static MutableProfile createTicketRecord( Share source )
    {
        if ( null == source )
        {
            // A null source gives null rather than an empty record. Use the no-argument
            // createTicketRecord for an empty one.
            return null;
        }
        return new TicketRecordImpl( source );
    }

    public static ExtendedProfile createInviteRecord( String json )
    {
        return new InviteRecordImpl( json );
    }

    public static ShareEditor createShareEditor()
    {
        // The builder starts from no source; the overload below seeds it from an existing Share.
        return new ProfileBuilder( null );
    }

    public static ShareEditor createShareEditor( Share source )
    {
        return new ProfileBuilder( source );
    }

    public static com.briroto.android.request.Invite createInvite()
    {
        // Builds a new TicketManager, the same type createTicketGroup returns, typed here as this
        // package's Invite.
        return new TicketManager();
    }
}
