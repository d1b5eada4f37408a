/*
 * Declares the top-level container from which the rest of the API is reached. It offers accessors
 * for each subsystem, start, stop and pause calls, container and sender factories, and many
 * preference, credential and connection-state getters and setters.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.core.Scheduler;
import com.briroto.android.hal.Requester;

public interface Briroto extends Container
{
	/**
	 * Returns an Outbox, while getOutbox further down returns a TicketCollection.
	 */
	Outbox getTickets();
	GroupList getGroups();
	Status getMessages();
	/**
	 * The return type, not the method name, picks the interface: getContacts yields Settings2,
	 * getSettings yields Contacts and getLocations yields Preferences.
	 */
	Settings2 getContacts();
	StateController getAccount();
	Contacts getSettings();
	Lookup getPreferences();
	ItemCollection getFormatter();
	Preferences getLocations();
	Navigator getNavigator();
	Requester getRequester();
	ItemList getItems();
    Attributes getShares();
	TicketCollection getOutbox();
	Directory getSender();
    ShareList getStatus();

	void pause();
	long getUptime();
	String getVersion();
	String getAppName();
	void start();
	String getApiKey();
	void stop();
	boolean isRunning();
	boolean isPaused();
	int getCount(boolean open);
	/**
	 * There are three overloads: a prefix with an int type; a userId with a type and an Invite; or
	 * a prefix with a settings Node, the same form Contacts declares.
	 */
	Container createContainer(String prefix, int type);
	Container createContainer(String userId, int type, Invite invite);
	Container createContainer(String prefix, Node settings);
	Sender createSender(String name, Node info, Node properties);
	Ticket findTicket(Participant sender);
	void setStatus(int forecast);
	void setRange(int level, int ttl);
	void setScheduler(Scheduler scheduler);
	void setApiKey(String key);
	boolean isValid();
	boolean contains(Node user);
	boolean hasTicket(Ticket ticket);
	boolean checkCredentials(String userId, String appId);
	/**
	 * Preferences are keyed by String: setPreference writes the value read here, hasPreference
	 * tests for it and removePreference deletes it.
	 */
	String getPreference(String name);
	void reset();
	void setLimit(int limit);
	void removeTicket(Ticket ticket);
	void setPreference(String key, String value);
	void setEnabled(boolean enabled);
	boolean isAllowed(String name, int type, Invite invite);
	Collection2<Container> getContainers(EventListener excluding);
	Collection2<String> getKeys(String prefix);
	void clearAll();
	void putValue(String key, String value);
	void setMuted(boolean muted);
	int indexOf(String name);
	void setUpdateTime(long updated);
	void setPaused(boolean paused);
	boolean isInitialized();
	void removePreference(String name);
	void setSecure(boolean secure);
	boolean isSecure();
	void setUserId(String key);
	void setTracking(boolean tracking);
	boolean isTracking();
	String getUserId();
	void setLogging(boolean isLogging);
	boolean hasPreference(String name);
	Scheduler getScheduler();
	void setServerUrl(String url);
	int getStatusCode();
	int getErrorCount();
	boolean isConnected();
	int getRetryCount();
	boolean isLoggedIn();
	long getLastUpdate();
	boolean isSynced();
	boolean isReady();
	boolean isNetworkAvailable();
	String getServerUrl();
	boolean isInvited();
	String getBuildId();
	String getSessionId();
	String getDeviceName();
	/**
	 * Returns a Session, whereas getSession returns an ArrivalList.
	 */
	Session getSessionInfo();
    ArrivalList getSession();
}
