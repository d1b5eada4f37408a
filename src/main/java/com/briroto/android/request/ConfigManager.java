/*
 * Keeps the persistent configuration of one account: a settings tree saved through SessionStorage,
 * plus device, accounts and tokens trees saved as JSON strings in a preference store. open must
 * run first. It builds the storage keys, decides firstRun from whether a stored session exists,
 * reads or resets the three trees, fills default settings and normalizes the device tree. Most
 * setters change the settings only in memory, while some also save at once; saveAll writes all
 * four and runs from setListener on a first run and from detach. The same object also delegates
 * event listeners and long-keyed attributes to a CommonSink, and it serves the settings again
 * under api.Session names that forward to the members above.
 */
package com.briroto.android.request;

import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.PreferenceStore;
import com.briroto.android.hal.PrefsReader;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.b.json.JsonUtil;
import java.util.Enumeration;

class ConfigManager implements Member, Container, com.briroto.android.api.Session
{
	/**
	 * Session set by setListener; isOpen reports whether it is set, and change notifications fire
	 * only while it is non-null. markInstallDisabled, checkInstallDisabled, getToken,
	 * saveConfigVersion and isConfigOutdated read time or version from it without a null check, so
	 * they must be called after setListener.
	 */
	private BrirotoSession listener;
	private ContextHolder host;
	private String accountId;
	/**
	 * Result of hashDeviceId. It is part of the device and tokens storage keys but not the
	 * accounts key, so account entries are shared by every device hash under one account id.
	 */
	private String deviceHash;

	/**
	 * Server address after Settings2.appendApiPath. It keys this account's entries in
	 * accountsState, tokensState, the per-account push map and g.iurls. setAccount and getAccount
	 * use a local of the same name taken from an invite code instead.
	 */
	private String accountKey;
	/**
	 * Stored as the "key" field of the current account entry by setCredentials.
	 */
	private String appKey;
	private String tokensStorageKey;
	private String deviceStorageKey;
	private String accountsStorageKey;
	private PrefsReader store;
	private Node settings;
	private Node deviceState;
	private Node accountsState;
	private Node tokensState;
	/**
	 * Holds the settings tree. Its hasStoredSession decides firstRun in open, and saveSettings
	 * writes through it.
	 */
	private SessionStorage configStorage = new SessionStorage();
	/**
	 * Set by open; while true, setListener writes everything to disk.
	 */
	private boolean firstRun = false;
	/**
	 * Each of these six flags is a cached copy of a settings boolean, loaded by readFlag in
	 * initDefaults. Their setters compare against the cache so that an unchanged value causes no
	 * save and no notification.
	 */
	private boolean tracking = true;
	private boolean accountLinked = true;
	private boolean cardsCreated = true;
	private boolean cardsPolling = false;
	private boolean cardsRefresh = false;
	private boolean poiCreated = false;
	/**
	 * Carries both the event listener list and the long-keyed attributes behind the Container
	 * methods; these attributes are separate from the settings tree.
	 */
	private CommonSink listeners = new CommonSink(StringUtil.literal("Config"));

	/**
	 * Built lazily by getAllowedUrls and kept until setUrlOverrides resets it to null.
	 */
	private VectorList<String> urlCache = null;

	/**
	 * Each file name is combined with the account id, and for device and tokens also with the
	 * device hash, by SessionStorage.buildKey.
	 */
	private String deviceFileName = StringUtil.literal("briroto_device_v2");
	private String accountsFileName = StringUtil.literal("briroto_accounts_v2");
	private String tokensFileName = StringUtil.literal("briroto_tokens_v2");

	private String shareLocationKey = StringUtil.literal("g.shareLoc");
	private String shareSpKey = StringUtil.literal("g.shareSp");

	/**
	 * Runs in open after the settings are read, and adds only keys that are missing, so stored
	 * values win. The one exception is g.dirProv with source 1, which is replaced. It also creates
	 * empty accounts and tokens trees when open found no stored data for them; the device tree is
	 * handled by loadDeviceState.
	 */
	private void initDefaults()
	{
		// Initialize other settings
		if (null == settings)
		{
			// configStorage.read may yield no tree, for example on a first run; every readFlag and
			// put below needs a non-null settings.
			settings = new Variant(2);
		}
		if (!settings.hasKey(StringUtil.literal("g.cfgLabel")))
		{
			settings.put(StringUtil.literal("g.cfgLabel"), StringUtil.literal(""));
		}
		// readFlag both fills the cached field and writes the default into settings, so the flag
		// is saved with the rest even if it was never set.
		tracking = readFlag(StringUtil.literal("g.tkSt"), true);
		accountLinked = readFlag(StringUtil.literal("g.accLnkd"), true);
		cardsCreated = readFlag(StringUtil.literal("g.crdCrtd"), true);
		cardsPolling = readFlag(StringUtil.literal("g.crdPoll"), false);
		cardsRefresh = readFlag(StringUtil.literal("g.crdRfr"), false);
		poiCreated = readFlag(StringUtil.literal("g.poiCrtd"), true);

		if (!settings.hasKey(shareLocationKey))
		{
			settings.put(shareLocationKey, true);
		}
		if (!settings.hasKey(shareSpKey))
		{
			settings.put(shareSpKey, true);
		}

		if (!settings.hasKey(StringUtil.literal("g.pGrAWa")))
		{
			settings.put(StringUtil.literal("g.pGrAWa"), false);
		}

		if (!settings.hasKey(StringUtil.literal("g.tkTrmEn")))
		{
			settings.put(StringUtil.literal("g.tkTrmEn"), true);
		}

		if (!settings.hasKey(StringUtil.literal("g.expOnAr")))
		{
			// Read back as an int by getState and compared as an int by setArrivalExpiry.
			settings.put(StringUtil.literal("g.expOnAr"), 1L);
		}

		if (!settings.hasKey(StringUtil.literal("g.frcGlyProx")))
		{
			settings.put(StringUtil.literal("g.frcGlyProx"), false);
		}

		if (!settings.hasKey(StringUtil.literal("g.debug")))
		{
			settings.put(StringUtil.literal("g.debug"), false);
		}

		if (!settings.hasKey(StringUtil.literal("g.initProf")))
		{
			settings.put(StringUtil.literal("g.initProf"), true);
		}

		if (!settings.hasKey(StringUtil.literal("g.frcRfr")))
		{
			settings.put(StringUtil.literal("g.frcRfr"), false);
		}

		if (!settings.hasKey(StringUtil.literal("g.cards")))
		{
			settings.put(StringUtil.literal("g.cards"), false);
		}

		if (!settings.hasKey(StringUtil.literal("g.pois")))
		{
			settings.put(StringUtil.literal("g.pois"), false);
		}

		if (!settings.hasKey(StringUtil.literal("g.dbgLog")))
		{
			// 7 is also what parseLogLevel returns for an empty or unknown level name, so
			// setDebugLogLevel with a bad name restores this default.
			settings.put(StringUtil.literal("g.dbgLog"), 7L);
		}

		if (!settings.hasKey(StringUtil.literal("g.fileLog")))
		{
			settings.put(StringUtil.literal("g.fileLog"), 7L);
		}

		if (!settings.hasKey(StringUtil.literal("g.logUrl")))
		{
			settings.put(StringUtil.literal("g.logUrl"), Config2.getUploadUrl());
		}

		if (!settings.hasKey(StringUtil.literal("g.logUpFrq")))
		{
			settings.put(StringUtil.literal("g.logUpFrq"), 0L);
		}

		if (!settings.hasKey(StringUtil.literal("g.getRt")))
		{
			// Kept in milliseconds, as setPollInterval shows: 5000 here makes getPollInterval
			// return 5.
			settings.put(StringUtil.literal("g.getRt"), 5000L);
		}

		if (!settings.hasKey(StringUtil.literal("g.mxTktLen")))
		{
			// Read back through an int cast by getMaxTicketLength; this default, like the other
			// period and length defaults here, fits in an int.
			settings.put(StringUtil.literal("g.mxTktLen"), 14400000L);
		}

		if (!settings.hasKey(StringUtil.literal("g.ptRtPrd")))
		{
			settings.put(StringUtil.literal("g.ptRtPrd"), 120000L);
		}

		if (!settings.hasKey(StringUtil.literal("g.mxNmLen")))
		{
			settings.put(StringUtil.literal("g.mxNmLen"), 64L);
		}

		if (!settings.hasKey(StringUtil.literal("g.ptRtPlgHg")))
		{
			settings.put(StringUtil.literal("g.ptRtPlgHg"), true);
		}

		if (!settings.hasKey(StringUtil.literal("g.accPlgHg")))
		{
			settings.put(StringUtil.literal("g.accPlgHg"), true);
		}

		if (!settings.hasKey(StringUtil.literal("g.ptRtStLw")))
		{
			settings.put(StringUtil.literal("g.ptRtStLw"), false);
		}

		if (!settings.hasKey(StringUtil.literal("g.accStLw")))
		{
			settings.put(StringUtil.literal("g.accStLw"), false);
		}

		if (!settings.hasKey(StringUtil.literal("g.invPolPsh")))
		{
			settings.put(StringUtil.literal("g.invPolPsh"), true);
		}

		if (!settings.hasKey(StringUtil.literal("g.dirProv")))
		{
			Node dirProv = new Variant(2);
			dirProv.put(StringUtil.literal("src"), 4L);
			settings.put(StringUtil.literal("g.dirProv"), dirProv);
		}
		else if (1L == settings.get(StringUtil.literal("g.dirProv")).getLong(StringUtil.literal("src")))
		{
			// Replace source 1 with the default source
			Node dirProv = new Variant(2);
			dirProv.put(StringUtil.literal("src"), 4L);
			settings.put(StringUtil.literal("g.dirProv"), dirProv);
		}

		if (!settings.hasKey(StringUtil.literal("g.advXoaPrf")))
		{
			// Default is a list holding one profile object with an id and two radius values;
			// getOwner and setAdvancedProfile read and replace the whole list.
			Node xoaPrfArr = Builder.create(1);

			Node xoaPrf = Builder.create(2);
			xoaPrf.put(StringUtil.literal("id"), StringUtil.literal("platform_prox"));
			xoaPrf.put(StringUtil.literal("filter_radius"), 1000.0);
			xoaPrf.put(StringUtil.literal("arrival_radius"), 60.0);

			xoaPrfArr.add(xoaPrf);

			settings.put(StringUtil.literal("g.advXoaPrf"), xoaPrfArr);
		}

		if (null == accountsState)
		{
			accountsState = new Variant(2);
		}
		if (null == tokensState)
		{
			tokensState = new Variant(2);
		}
	}

	/**
	 * Runs last in open. If open found no device data under the hashed key, it looks under a key
	 * built without the device hash. When data is found there, it is parsed, the old entry is
	 * removed and the tree is saved under deviceStorageKey. On a first run resetState has already
	 * made deviceState non-null, so this lookup is skipped.
	 */
	private void loadDeviceState()
	{
		if (null == deviceState)
		{
			String storageKey = SessionStorage.buildKey(accountId, null, deviceFileName);
			String deviceData = store.getString(storageKey, true);
			if (StringUtil.isEmpty(deviceData))
			{
				deviceState = new Variant(2);
			}
			else
			{
				deviceState = JsonUtil.parse(deviceData);
				store.remove(storageKey, true);
				saveDevice();
			}
		}

		// getLabel reads this id, and a new install gets one from Platform.generateId.
		if (!deviceState.hasKey(StringUtil.literal("id")))
		{
			deviceState.put(StringUtil.literal("id"), Platform.generateId());
		}

		// getPushId and getStalePushes call get("pushV2") and chain on the result without a null
		// check, so this map must exist before they run.
		if (!deviceState.hasKey(StringUtil.literal("pushV2")))
		{
			Variant pushState = new Variant(2);
			deviceState.put(StringUtil.literal("pushV2"), pushState);
		}
	}

	/**
	 * Example: with "g.crdPoll" absent and default false, it puts false and returns false; with
	 * "g.crdPoll" stored as true, it returns true and leaves settings untouched.
	 */
	private boolean readFlag(String key, boolean defaultVal)
	{
		// Store the default when the key is missing so it gets saved
		if (settings.hasKey(key))
		{
			defaultVal = settings.getBool(key);
		}
		else
		{
			settings.put(key, defaultVal);
		}
		return defaultVal;
	}

	public ConfigManager()
	{
	}

	@Override
	public void setArrivalExpiry(int arrivalExpiry)
	{
		// Notifies with domain 11, type 1 only when the value really changes. Like most plain
		// setters here it does not save; the value reaches disk at the next saveSettings call,
		// which any saving setter or saveAll makes.
		if ((int)settings.getLong(StringUtil.literal("g.expOnAr")) != arrivalExpiry)
		{
			settings.put(StringUtil.literal("g.expOnAr"), arrivalExpiry);

			if (null != listener)
			{
				notifyListeners(listener, 11, 1, null);
			}
		}
	}

	@Override
	public int getState()
	{
		return (int)settings.getLong(StringUtil.literal("g.expOnAr"));
	}

	@Override
	public void setSharingLocation(boolean sharing)
	{
		settings.put(shareLocationKey, sharing);

		if (null != listener)
		{
			// Type 2 marks a sharing-location change; the call fires on every set, even when the
			// value is unchanged.
			notifyListeners(listener, 11, 2, null);
		}
	}

	@Override
	public boolean isSharingLocation()
	{
		return settings.getBool(shareLocationKey);
	}

	@Override
	public void setSharingSp(boolean sharing)
	{
		settings.put(shareSpKey, sharing);
	}

	@Override
	public boolean isSharingSp()
	{
		return settings.getBool(shareSpKey);
	}

	@Override
	public void setPauseGroupAware(boolean enabled)
	{
		settings.put(StringUtil.literal("g.pGrAWa"), enabled);
	}

	@Override
	public boolean isPauseGroupAware()
	{
		return settings.getBool(StringUtil.literal("g.pGrAWa"));
	}

	@Override
	public void setTicketTerminate(boolean enabled)
	{
		settings.put(StringUtil.literal("g.tkTrmEn"), enabled);
	}

	@Override
	public boolean isTicketTerminateEnabled()
	{
		return settings.getBool(StringUtil.literal("g.tkTrmEn"));
	}

	@Override
	public long getStartTime()
	{
		// The result depends only on g.tkTrmEn: 600000 when it is enabled, 604800000 otherwise.
		return (isTicketTerminateEnabled() ? 600000L : 604800000L);
	}

	@Override
	public long getIdleTimeout()
	{
		return 172800000L;
	}

	@Override
	public int getMaxTicketLength()
	{
		return (int)settings.getLong(StringUtil.literal("g.mxTktLen"));
	}

	@Override
	public int getPointRefreshPeriod()
	{
		return (int)settings.getLong(StringUtil.literal("g.ptRtPrd"));
	}

	@Override
	public int getMaxNameLength()
	{
		return (int)settings.getLong(StringUtil.literal("g.mxNmLen"));
	}

	@Override
	public long getExpireTime()
	{
		// Reads g.accCrtd, which only setAccountCreated writes; initDefaults gives it no default.
		return settings.getLong(StringUtil.literal("g.accCrtd"));
	}

	@Override
	public void setDebug(boolean debug)
	{
		settings.put(StringUtil.literal("g.debug"), debug);
	}

	@Override
	public Node getSettings()
	{
		return settings;
	}

	@Override
	public boolean isDebug()
	{
		return settings.getBool(StringUtil.literal("g.debug"));
	}

	@Override
	public String getLabel()
	{
		// Returns the device id, not a settings value: the id comes from loadDeviceState or
		// setDeviceId.
		return deviceState.getString(StringUtil.literal("id"));
	}

	@Override
	public void setCards(boolean enabled)
	{
		settings.put(StringUtil.literal("g.cards"), enabled);
	}

	@Override
	public boolean isActive()
	{
		return settings.getBool(StringUtil.literal("g.cards"));
	}

	@Override
	public void setPois(boolean enabled)
	{
		settings.put(StringUtil.literal("g.pois"), enabled);
	}

	@Override
	public boolean isPois()
	{
		return settings.getBool(StringUtil.literal("g.pois"));
	}

	/**
	 * Validates by source. Sources 1 and 4 are taken as given. Source 3 needs a "data" child
	 * holding both "app_id" and "app_code". Any other source, or null data, returns false without
	 * changing anything. An accepted node replaces g.dirProv whole and is saved at once. Example:
	 * {src:3, data:{app_id:x}} lacks app_code and returns false.
	 */
	@Override
	public boolean applyDirectionsConfig(Node data)
	{
		boolean result = false;
		if (null != data)
		{
			// The long is cast to int before the switch, so only its int value is compared.
			int src = (int)data.getLong(StringUtil.literal("src"));
			switch (src)
			{
				case 1:
				case 4:
				{
					break;
				}
				case 3:
				{
					Node custom = data.get(StringUtil.literal("data"));
					if ((null == custom) || !custom.hasKey(StringUtil.literal("app_id")) || !custom.hasKey(StringUtil.literal("app_code")))
					{
						return result;
					}
					break;
				}
				default:
				{
					return result;
				}
			}
			settings.put(StringUtil.literal("g.dirProv"), data);
			saveSettings();
			result = true;
		}
		return result;
	}

	@Override
	public Node getDirectionsProvider()
	{
		return settings.get(StringUtil.literal("g.dirProv"));
	}

	@Override
	public void setListener(BrirotoSession listener)
	{
		this.listener = listener;

		// Once we have a listener, we should save out to disk
		if (firstRun)
		{
			// On a first run the fresh state built in open stays only in memory until this call.
			saveAll();
		}
	}

	@Override
	public void detach()
	{
		// Acts only while a listener is set: it saves, closes configStorage and drops the
		// listener, so a second call does nothing.
		if (null != listener)
		{
			saveAll();
			configStorage.close();
			listener = null;
		}
	}

	@Override
	public void open(ContextHolder host, String key, String server, String apiKey)
	{
		this.host = host;
		this.accountId = key;
		// accountKey keys the per-account entries in every tree, so two servers under one account
		// id keep separate accounts, tokens and pushes.
		this.accountKey = Settings2.appendApiPath(server);
		this.appKey = apiKey;
		deviceHash = hashDeviceId(host);
		configStorage.open(this.host, accountId, null, StringUtil.literal("config_v2"));
		// firstRun is decided before settings are loaded. On a first run, resetState wipes device,
		// account and token entries in the preference store. Nothing is written to disk until
		// setListener or detach calls saveAll.
		firstRun = !configStorage.hasStoredSession();

		// Load settings
		settings = configStorage.read();

		// Build paths
		deviceStorageKey = SessionStorage.buildKey(key, deviceHash, deviceFileName);
		accountsStorageKey = SessionStorage.buildKey(key, null, accountsFileName);
		tokensStorageKey = SessionStorage.buildKey(key, deviceHash, tokensFileName);

		// Load Device and Account
		store = HalFactory.openPreferences(this.host.getContext(), key);
		if (!firstRun)
		{
			// Each of the three keys is always read, written and removed with the same boolean
			// flag: true for device and tokens, false for accounts.
			String deviceData = store.getString(deviceStorageKey, true);
			// An empty stored string leaves the tree null; initDefaults then creates empty
			// accounts and tokens trees, and loadDeviceState handles the device tree.
			deviceState = StringUtil.isEmpty(deviceData) ? null : JsonUtil.parse(deviceData);
			String accountsData = store.getString(accountsStorageKey, false);
			accountsState = StringUtil.isEmpty(accountsData) ? null : JsonUtil.parse(accountsData);
			String tokenData = store.getString(tokensStorageKey, true);
			tokensState = StringUtil.isEmpty(tokenData) ? null : JsonUtil.parse(tokenData);
		}
		else
		{
			resetState();
		}

		// Initialize default settings
		initDefaults();

		// Normalize device state
		loadDeviceState();
	}

	/**
	 * Order is settings first, then device, accounts and tokens; every step rewrites its whole
	 * tree.
	 */
	@Override
	public void saveAll()
	{
		// Save all the data again
		saveSettings();

		// Save the auxilary data to disk
		saveDevice();
		saveAccounts();
		saveTokens();
	}

	private void saveSettings()
	{
		configStorage.write(settings);
	}

	private void saveDevice()
	{
		store.putString(deviceStorageKey, JsonUtil.toJson(deviceState), true);
	}

	private void saveAccounts()
	{
		store.putString(accountsStorageKey, JsonUtil.toJson(accountsState), false);
	}

	private void saveTokens()
	{
		store.putString(tokensStorageKey, JsonUtil.toJson(tokensState), true);
	}

	/**
	 * Hashes the platform device id, giving the value that open folds into the device and tokens
	 * keys.
	 */
	static public String hashDeviceId(ContextHolder host)
	{
		return Platform.hash(Platform.getDeviceId(host.getContext()));
	}

	static public void writeConfigEntry(PreferenceStore store, String accountId)
	{
		// Removes the account's "config_v2" entry from the given store; it writes nothing.
		store.remove(SessionStorage.buildKey(accountId, null, StringUtil.literal("config_v2")));
	}

	@Override
	public boolean isFirstRun()
	{
		return firstRun;
	}

	@Override
	public void setTracking(boolean tracking)
	{
		// An unchanged value returns early, so no save and no type 4 notification happen.
		if (tracking != this.tracking)
		{
			this.tracking = tracking;
			settings.put(StringUtil.literal("g.tkSt"), this.tracking);
			saveSettings();

			if (null != listener)
			{
				notifyListeners(listener, 11, 4, null);
			}
		}
	}

	@Override
	public boolean isTrackingOn()
	{
		return tracking;
	}

	@Override
	public void setAccountLinked(boolean accountLinked)
	{
		if (accountLinked != this.accountLinked)
		{
			this.accountLinked = accountLinked;
			settings.put(StringUtil.literal("g.accLnkd"), this.accountLinked);
			saveSettings();

			if (null != listener)
			{
				notifyListeners(listener, 11, 8, null);
			}
		}
	}

	@Override
	public boolean isAccountLinked()
	{
		return accountLinked;
	}

	@Override
	public void setAccountCreated(long accountCreated)
	{
		// Not saved here; getExpireTime reads it back.
		settings.put(StringUtil.literal("g.accCrtd"), accountCreated);
	}

	@Override
	public void setCardsCreated(boolean cardsCreated)
	{
		if (cardsCreated != this.cardsCreated)
		{
			this.cardsCreated = cardsCreated;
			settings.put(StringUtil.literal("g.crdCrtd"), this.cardsCreated);
			saveSettings();
		}
	}

	@Override
	public boolean isCardsCreated()
	{
		return cardsCreated;
	}

	@Override
	public void setCardsPolling(boolean cardsPolling)
	{
		if (cardsPolling != this.cardsPolling)
		{
			this.cardsPolling = cardsPolling;
			settings.put(StringUtil.literal("g.crdPoll"), this.cardsPolling);
			saveSettings();
		}
	}

	@Override
	public boolean isCardsPolling()
	{
		return cardsPolling;
	}

	@Override
	public void setCardsRefresh(boolean cardsRefresh)
	{
		if (cardsRefresh != this.cardsRefresh)
		{
			this.cardsRefresh = cardsRefresh;
			settings.put(StringUtil.literal("g.crdRfr"), this.cardsRefresh);
			saveSettings();
		}
	}

	@Override
	public boolean isCardsRefresh()
	{
		return cardsRefresh;
	}

	@Override
	public void setPoiCreated(boolean poiCreated)
	{
		if (poiCreated != this.poiCreated)
		{
			this.poiCreated = poiCreated;
			settings.put(StringUtil.literal("g.poiCrtd"), this.poiCreated);
			saveSettings();
		}
	}

	@Override
	public boolean isPoiCreated()
	{
		return poiCreated;
	}

	/**
	 * Records the session time, the raw app version and the session version under g.instDsbld and
	 * saves at once. checkInstallDisabled compares only the "av" field.
	 */
	@Override
	public void markInstallDisabled()
	{
		Node instDisabled = new Variant(2);
		instDisabled.put(StringUtil.literal("ts"), listener.getCurrentTime());
		instDisabled.put(StringUtil.literal("av"), DeviceInfo.getAppVersion(listener.getContextHolder().getContext()));
		instDisabled.put(StringUtil.literal("pv"), listener.getVersion());
		settings.put(StringUtil.literal("g.instDsbld"), instDisabled);
		saveSettings();
	}

	/**
	 * Returns true only while the stored app version equals the current one. On a mismatch it
	 * removes the record and saves, so later calls return false until markInstallDisabled runs
	 * again. With no record it returns false.
	 */
	@Override
	public boolean checkInstallDisabled()
	{
		boolean result = false;

		Node instDisabled = settings.get(StringUtil.literal("g.instDsbld"));
		if (null != instDisabled)
		{
			// Determine if stored version matches current
			if (StringUtil.isEqual(instDisabled.getString(StringUtil.literal("av")), DeviceInfo.getAppVersion(listener.getContextHolder().getContext())))
			{
				// Installed app is still disabled
				result = true;
			}
			else
			{
				// Version changed, clear state
				settings.remove(StringUtil.literal("g.instDsbld"));
				saveSettings();
			}
		}

		return result;
	}

	@Override
	public void setAccount(String inviteCode, String id, String key, String token)
	{
		// An invite code that does not parse gives null, and nothing is stored.
		String accountKey = Settings2.parseInviteCode(inviteCode);
		if (null != accountKey)
		{
			// storeAccount's parameters shift here: id goes to "key", key goes to "un" and token
			// goes to "psw".
			storeAccount(Settings2.appendApiPath(accountKey), id, key, token);
		}
	}

	@Override
	public Node getAccount(String inviteCode)
	{
		Node result = null;

		// Parse the invite code
		String accountKey = Settings2.parseInviteCode(inviteCode);
		if (null != accountKey)
		{
			result = getAccountEntry(Settings2.appendApiPath(accountKey));
		}

		return result;
	}

	@Override
	public void setCredentials(String id, String key)
	{
		// appKey goes to "key", id to "un" and key to "psw" under the current accountKey.
		storeAccount(accountKey, appKey, id, key);
	}

	@Override
	public Node getCurrentAccount()
	{
		return getAccountEntry(accountKey);
	}

	@Override
	public void setDeviceId(String deviceId)
	{
		// A non-empty id is written and saved; an empty id leaves the stored id as it is whenever
		// deviceState exists.
		if (!StringUtil.isEmpty(deviceId) || (null == deviceState))
		{
			deviceState.put(StringUtil.literal("id"), deviceId);
			saveDevice();
		}
	}

	/**
	 * Replaces any earlier entry for the same account key and saves the accounts tree at once.
	 */
	private void storeAccount(String accountKey, String inviteId, String id, String key)
	{
		Node info = new Variant(2);
		info.put(StringUtil.literal("key"), inviteId);
		info.put(StringUtil.literal("un"), id);
		info.put(StringUtil.literal("psw"), key);
		accountsState.put(accountKey, info);
		saveAccounts();
	}

	public Node getAccountEntry(String accountKey)
	{
		Node result = null;
		if (null != accountsState)
		{
			result = accountsState.get(accountKey);
		}
		return result;
	}

	/**
	 * Works without open. It sets host, rebuilds accountsStorageKey, and reads the accounts string
	 * from preferences opened for the given account id, leaving the store field alone.
	 * accountsState is replaced only when that string is non-empty. It returns null when there is
	 * no data, the parse gives null, or the invite code matches no entry.
	 */
	@Override
	public Node loadAccount(ContextHolder host, String accountId, String inviteCode)
	{
		Node info = null;

		// Pick up the host for later
		this.host = host;

		// Load Account data
		accountsStorageKey = SessionStorage.buildKey(accountId, null, accountsFileName);
		String accountsData = HalFactory.openPreferences(this.host.getContext(), accountId).getString(accountsStorageKey, false);
		if (!StringUtil.isEmpty(accountsData))
		{
			accountsState = JsonUtil.parse(accountsData);
			if (null != accountsState)
			{
				info = getAccount(inviteCode);
			}
		}

		return info;
	}

	@Override
	public Node getAccounts()
	{
		return accountsState;
	}

	/**
	 * Uses store and the three keys, so it is valid only after open has built them. It replaces
	 * all three trees with empty ones but does not save them.
	 */
	@Override
	public void resetState()
	{
		// Clear previous state files
		store.remove(deviceStorageKey, true);
		store.remove(accountsStorageKey, false);
		store.remove(tokensStorageKey, true);

		// Initialize new state
		deviceState = new Variant(2);
		accountsState = new Variant(2);
		tokensState = new Variant(2);
	}

	@Override
	public void setToken(String token, long expires)
	{
		// One token per account key; a new one overwrites the old and is saved at once.
		Node tokenObj = new Variant(2);
		tokenObj.put(StringUtil.literal("token"), token);
		tokenObj.put(StringUtil.literal("valid"), expires);
		tokensState.put(accountKey, tokenObj);
		saveTokens();
	}

	/**
	 * A token is expired when "valid" is less than the session time; an equal time still counts as
	 * valid. Example: valid 1000 and time 1001 clears and saves the tokens tree, then returns
	 * null.
	 */
	@Override
	public String getToken()
	{
		String authToken = null;

		// We have an auth token, make sure it is still valid
		Node tokenObj = tokensState.get(accountKey);
		if (null != tokenObj)
		{
			if (tokenObj.getLong(StringUtil.literal("valid")) < listener.getCurrentTime())
			{
				// We have hit our expiry time, clear our token
				clearToken();
			}
			else
			{
				// Get our authorization token
				authToken = tokenObj.getString(StringUtil.literal("token"));
			}
		}

		return authToken;
	}

	@Override
	public void clearToken()
	{
		tokensState.remove(accountKey);
		saveTokens();
	}

	/**
	 * Stores the node under g.iurls for the current account without saving. Only the node's keys
	 * are used later by getAllowedUrls. Clearing urlCache makes the next lookup rebuild the list.
	 */
	@Override
	public void setUrlOverrides(Node urls)
	{
		Node overrides = settings.get(StringUtil.literal("g.iurls"));
		if (null == overrides)
		{
			overrides = new Variant(2);
			settings.put(StringUtil.literal("g.iurls"), overrides);
		}
		overrides.put(accountKey, urls);
		urlCache = null;
	}

	/**
	 * Builds the list once and reuses it. With no override for this account, the list starts with
	 * two default hosts; otherwise it starts with each override key, with "/" appended when
	 * missing, so "host.test/app" becomes "host.test/app/". One more host is added while g.cards
	 * is on. Six scheme prefixes ending in ":" are always appended last.
	 */
	@Override
	public Collection2<String> getAllowedUrls()
	{
		if (null == urlCache)
		{
			VectorList<String> result = new VectorList<String>();
			Node invites = settings.get(StringUtil.literal("g.iurls"));
			Node urlsNode = (null == invites) ? null : invites.get(accountKey);
			if (null == urlsNode)
			{
				// Use default host list
				result.addElement(StringUtil.literal("briroto.com/"));
				result.addElement(StringUtil.literal("briroto.me/"));
			}
			else
			{
				String slash = StringUtil.literal("/");
				Enumeration<String> invKeys = urlsNode.keys();
				while (invKeys.hasMoreElements())
				{
					String url = invKeys.nextElement();
					if (!url.endsWith(slash))
					{
						url += slash;
					}
					result.addElement(url);
				}
			}

			if (isActive())
			{
				result.addElement(StringUtil.literal("briroto.co/"));
			}

			result.addElement(StringUtil.literal("briroto:"));
			result.addElement(StringUtil.literal("briroto2:"));
			result.addElement(StringUtil.literal("briroto3:"));
			result.addElement(StringUtil.literal("briroto4:"));
			result.addElement(StringUtil.literal("briroto5:"));
			result.addElement(StringUtil.literal("briroto6:"));

			urlCache = result;
		}

		return urlCache;
	}

	@Override
	public boolean isAllowedUrl(String url)
	{
		// Check if empty url or if no settings or key exists
		if (StringUtil.isEmpty(url) || (null == settings) || (null == accountKey))
		{
			// Before open, settings or accountKey is null, so every url passes, and so does an
			// empty url.
			return true;
		}

		// Make sure we end with a slash
		if (!url.endsWith("/") && !url.endsWith(":"))
		{
			// Matching is exact equality after this normalization, not a prefix test:
			// "host.test/app" matches the entry "host.test/app/", but "host.test/app/page" does
			// not.
			url += "/";
		}

		// Test if the url matches any allowed url
		Collection2<String> allowedUrls = getAllowedUrls();
		int count = allowedUrls.length();
		for (int i = 0; i < count; i++)
		{
			if (allowedUrls.at(i).equals(url))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public void setPushId(String senderId, String pushId)
	{
		Node pushes = deviceState.get(StringUtil.literal("pushV2"));
		// An empty sender id, or a missing push map, leaves everything unchanged.
		if ((null == pushes) || StringUtil.isEmpty(senderId))
		{
			return;
		}

		// Update our push id, and save it out
		Node accountPushes = pushes.get(accountKey);
		if (null == accountPushes)
		{
			accountPushes = new Variant(2);
			pushes.put(accountKey, accountPushes);
		}

		Node push = new Variant(2);
		push.put(StringUtil.literal("ts"), Clock.now());
		push.put(StringUtil.literal("id"), pushId);
		// The stored version is the normalized one from getAppVersion, which is also what
		// getPushId and getStalePushes compare against.
		push.put(StringUtil.literal("ver"), getAppVersion());
		accountPushes.put(senderId, push);

		saveDevice();
	}

	/**
	 * Returns the id only when the entry's version matches the current normalized app version and
	 * ts + 604800000 is not less than now. An entry failing either test is removed and the device
	 * tree saved, and null is returned.
	 */
	@Override
	public String getPushId(String senderId)
	{
		String pushId = null;

		// Get the id we should use for the provided sender id
		if (!StringUtil.isEmpty(senderId))
		{
			Node accountPushes = deviceState.get(StringUtil.literal("pushV2")).get(accountKey);
			if (null != accountPushes)
			{
				Node push = accountPushes.get(senderId);
				if (null != push)
				{
					String appVersion = getAppVersion();
					if (StringUtil.isEqual(appVersion, push.getString(StringUtil.literal("ver"))))
					{
						long pushTime = push.getLong(StringUtil.literal("ts"));
						if (pushTime + 604800000L < Clock.now())
						{
							accountPushes.remove(senderId);
							saveDevice();
						}
						else
						{
							pushId = push.getString(StringUtil.literal("id"));
						}
					}
					else
					{
						accountPushes.remove(senderId);
						saveDevice();
					}
				}
			}
		}

		return pushId;
	}

	/**
	 * Returns a map from sender id to push id for entries whose version is current and whose ts is
	 * older than now - 604800000. It removes nothing. It returns null when the account has no
	 * entries, and an empty node when none are stale; entries from other versions are left out.
	 */
	@Override
	public Node getStalePushes()
	{
		Node stale = null;

		// Get the current account pushes
		Node accountPushes = deviceState.get(StringUtil.literal("pushV2")).get(accountKey);
		if ((null != accountPushes) && (0 != accountPushes.size()))
		{
			String currentVersion = getAppVersion();
			long staleTime = Clock.now() - 604800000L;
			stale = new Variant(2);
			Enumeration<String> pushIds = accountPushes.keys();
			while (pushIds.hasMoreElements())
			{
				String senderId = pushIds.nextElement();
				Node push = accountPushes.get(senderId);
				String pushVersion = push.getString(StringUtil.literal("ver"));
				long timestamp = push.getLong(StringUtil.literal("ts"));
				if (StringUtil.isEqual(pushVersion, currentVersion) && (timestamp < staleTime))
				{
					stale.put(senderId, push.getString(StringUtil.literal("id")));
				}
			}
		}

		return stale;
	}

	@Override
	public void removePush(String senderId)
	{
		Node pushes = deviceState.get(StringUtil.literal("pushV2"));
		if ((null == pushes) || StringUtil.isEmpty(senderId))
		{
			return;
		}

		// Remove our push
		Node accountPushes = pushes.get(accountKey);
		if (null != accountPushes)
		{
			accountPushes.remove(senderId);
			saveDevice();
		}
	}

	private String getAppVersion()
	{
		// Normalized, unlike the raw DeviceInfo version that the install-disabled and
		// config-version checks compare.
		return StringUtil.normalize(DeviceInfo.getAppVersion(host.getContext()));
	}

	@Override
	public void setConfigLabel(String configLabel)
	{
		settings.put(StringUtil.literal("g.cfgLabel"), configLabel);
	}

	@Override
	public String getConfigLabel()
	{
		return settings.getString(StringUtil.literal("g.cfgLabel"));
	}

	@Override
	public void saveConfigVersion()
	{
		// Reuses the existing record when there is one, overwrites av, ov and pv, then saves.
		Node cfgVer = settings.get(StringUtil.literal("g.cfgVer"));
		if (null == cfgVer)
		{
			cfgVer = Builder.create(2);
		}
		cfgVer.put(StringUtil.literal("av"), DeviceInfo.getAppVersion(listener.getContextHolder().getContext()));
		cfgVer.put(StringUtil.literal("ov"), DeviceInfo.getOsVersion());
		cfgVer.put(StringUtil.literal("pv"), listener.getVersion());
		settings.put(StringUtil.literal("g.cfgVer"), cfgVer);
		saveSettings();
	}

	@Override
	public boolean isConfigOutdated()
	{
		// Outdated when no record exists or when any of app version, OS version or session version
		// differs from the stored one.
		boolean outdated = true;

		Node cfgVer = settings.get(StringUtil.literal("g.cfgVer"));
		if (null != cfgVer)
		{
			String av = DeviceInfo.getAppVersion(listener.getContextHolder().getContext());
			String ov = DeviceInfo.getOsVersion();
			String pv = listener.getVersion();
			if (StringUtil.isEqual(cfgVer.getString(StringUtil.literal("av")), av) &&
				StringUtil.isEqual(cfgVer.getString(StringUtil.literal("ov")), ov) &&
				StringUtil.isEqual(cfgVer.getString(StringUtil.literal("pv")), pv))
			{
				outdated = false;
			}
		}

		return outdated;
	}

	@Override
	public void setViewer(String viewer)
	{
		settings.put(StringUtil.literal("g.viewer"), viewer);
	}

	@Override
	public String getViewer()
	{
		return settings.getString(StringUtil.literal("g.viewer"));
	}

	/**
	 * Matching ignores case: "Warning" gives 4. An empty or unknown name gives 7, the same as the
	 * defaults in initDefaults.
	 */
	static private long parseLogLevel(String logLevel)
	{
		long level = 7L;
		if (!StringUtil.isEmpty(logLevel))
		{
			if (logLevel.equalsIgnoreCase("info"))
			{
				level = 1L;
			}
			else if (logLevel.equalsIgnoreCase("dump"))
			{
				level = 2L;
			}
			else if (logLevel.equalsIgnoreCase("notice"))
			{
				level = 3L;
			}
			else if (logLevel.equalsIgnoreCase("warning"))
			{
				level = 4L;
			}
			else if (logLevel.equalsIgnoreCase("error"))
			{
				level = 5L;
			}
			else if (logLevel.equalsIgnoreCase("critical"))
			{
				level = 6L;
			}
		}

		return level;
	}

	@Override
	public long getDebugLogLevel()
	{
		return settings.getLong(StringUtil.literal("g.dbgLog"));
	}

	@Override
	public void setDebugLogLevel(String logLevel)
	{
		settings.put(StringUtil.literal("g.dbgLog"), parseLogLevel(logLevel));
	}

	@Override
	public long getFileLogLevel()
	{
		return settings.getLong(StringUtil.literal("g.fileLog"));
	}

	@Override
	public void setFileLogLevel(String logLevel)
	{
		settings.put(StringUtil.literal("g.fileLog"), parseLogLevel(logLevel));
	}

	@Override
	public void setLogUrl(String url)
	{
		settings.put(StringUtil.literal("g.logUrl"), url);
	}

	@Override
	public String getLogUrl()
	{
		return settings.getString(StringUtil.literal("g.logUrl"));
	}

	@Override
	public void setLogUploadFrequency(long frequency)
	{
		settings.put(StringUtil.literal("g.logUpFrq"), frequency);
	}

	@Override
	public long getLogUploadFrequencyValue()
	{
		return settings.getLong(StringUtil.literal("g.logUpFrq"));
	}

	@Override
	public long getRefreshInterval()
	{
		return settings.getLong(StringUtil.literal("g.getRt"));
	}

	@Override
	public void setMaxTicketLength(int maxTicketLength)
	{
		settings.put(StringUtil.literal("g.mxTktLen"), maxTicketLength);
	}

	@Override
	public void setPointRefreshPeriod(int pointRefreshPeriod)
	{
		settings.put(StringUtil.literal("g.ptRtPrd"), pointRefreshPeriod);
	}

	@Override
	public void setMaxNameLength(int maxNameLength)
	{
		settings.put(StringUtil.literal("g.mxNmLen"), maxNameLength);
	}

	@Override
	public void setForceRefresh(boolean forceRefresh)
	{
		settings.put(StringUtil.literal("g.frcRfr"), forceRefresh);
	}

	@Override
	public boolean isForceRefresh()
	{
		return settings.getBool(StringUtil.literal("g.frcRfr"));
	}

	@Override
	public boolean isForceBrirotoProximity()
	{
		// Forced by setting, or when the device lacks native proximity support
		return settings.getBool(StringUtil.literal("g.frcGlyProx")) || !HalFactory.hasNativeProximity(host.getContext());
	}

	@Override
	public void setAdvancedProfile(Node profile)
	{
		// A null profile is ignored. Otherwise the list is replaced without saving, and type 1 is
		// sent, the same type as setArrivalExpiry.
		if (null != profile)
		{
			settings.put(StringUtil.literal("g.advXoaPrf"), profile);

			if (null != listener)
			{
				notifyListeners(listener, 11, 1, null);
			}
		}
	}

	@Override
	public Node getOwner()
	{
		return settings.get(StringUtil.literal("g.advXoaPrf"));
	}

	@Override
	public void setPointPlugged(boolean pointPlugged)
	{
		settings.put(StringUtil.literal("g.ptRtPlgHg"), pointPlugged);
	}

	@Override
	public boolean isPointPlugged()
	{
		return settings.getBool(StringUtil.literal("g.ptRtPlgHg"));
	}

	@Override
	public void setAccuracyPlugged(boolean accuracyPlugged)
	{
		settings.put(StringUtil.literal("g.accPlgHg"), accuracyPlugged);
	}

	@Override
	public boolean isAccuracyPlugged()
	{
		return settings.getBool(StringUtil.literal("g.accPlgHg"));
	}

	@Override
	public void setPointStreamLowPower(boolean pointStreamLowPower)
	{
		settings.put(StringUtil.literal("g.ptRtStLw"), pointStreamLowPower);
	}

	@Override
	public boolean isPointStreamLowPower()
	{
		return settings.getBool(StringUtil.literal("g.ptRtStLw"));
	}

	@Override
	public void setAccStreamLowPower(boolean accStreamLowPower)
	{
		settings.put(StringUtil.literal("g.accStLw"), accStreamLowPower);
	}

	@Override
	public boolean isAccStreamLowPower()
	{
		return settings.getBool(StringUtil.literal("g.accStLw"));
	}

	@Override
	public void setInvPolPush(boolean invPolPush)
	{
		settings.put(StringUtil.literal("g.invPolPsh"), invPolPush);
	}

	@Override
	public boolean isInvPolPush()
	{
		return settings.getBool(StringUtil.literal("g.invPolPsh"));
	}

	/********************************************************************
	 EventSink
	 *******************************************************************/

	@Override
	public boolean addListener(EventListener listener)
	{
		return listeners.addListener(listener);
	}

	@Override
	public boolean removeListener(EventListener listener)
	{
		return listeners.removeListener(listener);
	}

	@Override
	public Collection2<EventListener> getListeners()
	{
		return listeners.getListeners();
	}

	@Override
	public void notifyListeners(Briroto source, int messageDomain, int messageType, Object userData)
	{
		// The sender is this object wrapped by StringUtil.wrap; source, domain, type and userData
		// are passed through unchanged.
		listeners.eventsOccurred(StringUtil.wrap(this), source, messageDomain, messageType, userData);
	}

	/********************************************************************
	 Container
	 *******************************************************************/

	@Override
	public boolean containsKey(long key)
	{
		// These Container methods act on the CommonSink attributes, not on the settings tree.
		return listeners.hasAttribute(key);
	}

	@Override
	public void put(long key, Object object)
	{
		listeners.setAttribute(key, object);
	}

	@Override
	public Object get(long key)
	{
		return listeners.getAttribute(key);
	}

	@Override
	public void removeObject(long key)
	{
		listeners.removeAttribute(key);
	}

	@Override
	public Enumeration<Long> keys()
	{
		return listeners.getAttributeKeys();
	}

	@Override
	public void clearListeners(Container container)
	{
		CommonSink.clearSinkListeners(container);
	}

	/*
	 * Container's names for the keyed store and listener list above.
	 */
	@Override
	public void remove(long key)
	{
		removeObject(key);
	}

	@Override
	public void putAll(Container source)
	{
		listeners.copyAttributesFrom(source);
	}

	@Override
	public boolean containsListener(EventListener listener)
	{
		return listeners.containsListener(listener);
	}

	@Override
	public void onEvent(Briroto source, int messageDomain, int messageType, Object userData)
	{
		// Re-broadcasts any event it receives to this object's own listeners.
		notifyListeners(source, messageDomain, messageType, userData);
	}

	@Override
	public boolean isAvatarSyncEnabled()
	{
		// g.avSync and the other keys read by the methods from here to isHideInactive get no
		// default in initDefaults, and none of them has a setter in this class.
		return settings.getBool(StringUtil.literal("g.avSync"));
	}

	@Override
	public boolean isAvatarUploadForced()
	{
		return settings.getBool(StringUtil.literal("g.avUpFrc"));
	}

	@Override
	public boolean isSiblingsEnabled()
	{
		return settings.getBool(StringUtil.literal("g.sibEn"));
	}

	@Override
	public boolean isViewersEnabled()
	{
		return settings.getBool(StringUtil.literal("g.vwrEn"));
	}

	@Override
	public boolean getFullTrailSetting()
	{
		return settings.getBool(StringUtil.literal("g.fullTrl"));
	}

	/** The poll interval in seconds; it is kept as the refresh interval, in milliseconds. */
	@Override
	public void setPollInterval(int seconds)
	{
		// Multiplying by 1000L makes the product a long, so large values are not wrapped to int.
		// Example: 30 stores 30000.
		settings.put(StringUtil.literal("g.getRt"), seconds * 1000L);
	}

	@Override
	public int getPollInterval()
	{
		// Integer division truncates: a stored 5500 reads back as 5.
		return (int)(getRefreshInterval() / 1000L);
	}

	@Override
	public long getLastSyncTime()
	{
		return settings.getLong(StringUtil.literal("g.lstSync"));
	}

	@Override
	public void setLastSyncTime(long time)
	{
		settings.put(StringUtil.literal("g.lstSync"), time);
	}

	@Override
	public boolean isSpeedEnabled()
	{
		return settings.getBool(StringUtil.literal("g.spdEn"));
	}

	@Override
	public boolean isHideInactive()
	{
		return settings.getBool(StringUtil.literal("g.hdInact"));
	}

	@Override
	public void setHasTickets(boolean hasTickets)
	{
		// Unlike most plain setters, it saves at once.
		settings.put(StringUtil.literal("g.hasTix"), hasTickets);
		saveSettings();
	}

	@Override
	public boolean hasHistory()
	{
		return settings.getBool(StringUtil.literal("g.hasTix"));
	}

	@Override
	public boolean hasPendingState()
	{
		return settings.getBool(StringUtil.literal("g.pndSt"));
	}

	@Override
	public boolean isGroupOwner()
	{
		return settings.getBool(StringUtil.literal("g.grpOwn"));
	}

	@Override
	public boolean isOwner()
	{
		return settings.getBool(StringUtil.literal("g.own"));
	}

	@Override
	public long getHistoryWindow()
	{
		// Without the setting the window is -1, which callers read as unbounded.
		String key = StringUtil.literal("g.hstWnd");
		return (settings.hasKey(key) ? settings.getLong(key) : -1L);
	}

	@Override
	public long getCreateTimeout()
	{
		// 0 when the server sets none: ticket creation is then retried without a time limit.
		return settings.getLong(StringUtil.literal("g.tktCrtTmo"));
	}

	/*
	 * api.Session, the session info the app reads through Briroto.getSessionInfo(), under the
	 * names it gives the members above: getState, getOwner, getStartTime, getExpireTime,
	 * getLabel and isActive are shared; the rest forward here.
	 */
	@Override
	public void setState(int state)
	{
		// Forwards to setArrivalExpiry, so it sends a type 1 notification only when the value
		// changes.
		setArrivalExpiry(state);
	}

	@Override
	public void setOwner(Node group)
	{
		setAdvancedProfile(group);
	}

	@Override
	public boolean isOwner(Node group)
	{
		// True only when the given node equals the whole stored g.advXoaPrf list; null is never an
		// owner.
		return (null != group) && group.equals(getOwner());
	}

	@Override
	public void setLocked(boolean locked)
	{
		setDebug(locked);
	}

	@Override
	public void setHidden(boolean hidden)
	{
		setCards(hidden);
	}

	@Override
	public void setPinned(boolean pinned)
	{
		// Forwards to setSharingLocation, so it sends a type 2 notification on every call while a
		// listener is set.
		setSharingLocation(pinned);
	}

	@Override
	public boolean isPinned()
	{
		return isSharingLocation();
	}

	@Override
	public void setMuted(boolean muted)
	{
		setSharingSp(muted);
	}

	@Override
	public boolean isMuted()
	{
		return isSharingSp();
	}

	@Override
	public void setEnded(boolean ended)
	{
		setPauseGroupAware(ended);
	}

	@Override
	public boolean isEnded()
	{
		return isPauseGroupAware();
	}

	@Override
	public void setShared(boolean shared)
	{
		setTicketTerminate(shared);
	}

	@Override
	public boolean isShared()
	{
		return isTicketTerminateEnabled();
	}

	@Override
	public void setReadOnly(boolean readOnly)
	{
		setPois(readOnly);
	}

	@Override
	public long getCreateTime()
	{
		return getIdleTimeout();
	}

	@Override
	public int getColor()
	{
		return getMaxTicketLength();
	}

	@Override
	public int getIndex()
	{
		return getPointRefreshPeriod();
	}

	@Override
	public int getCount()
	{
		return getMaxNameLength();
	}

	@Override
	public Node getNode()
	{
		return getSettings();
	}

	@Override
	public boolean isReady()
	{
		return isPois();
	}

	@Override
	public Node getTarget()
	{
		return getDirectionsProvider();
	}

	@Override
	public void close()
	{
		// Same as detach: it saves and closes only while a listener is set.
		detach();
	}

	/** Open from setListener until close (detach) lets the listener go. */
	@Override
	public boolean isOpen()
	{
		return (null != listener);
	}
}
