package com.briroto.android.hal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;

import com.briroto.android.core.Collection2;
import com.briroto.android.request.AccountInfo;
import com.briroto.android.request.Logger2;
import com.briroto.android.request.ModelFactory;

/**
 * The accounts held on the device (AccountManager): each one is an AccountInfo of its name, its
 * account type and the invite type its name reads as. While active, changes are reloaded and each
 * listener is told on its own scheduler.
 */
class SessionImpl implements Session, OnAccountsUpdateListener
{
    private Context context;
    private VectorList<AccountInfo> accounts = new VectorList<AccountInfo>();
    private VectorList<Listener> listeners = new VectorList<Listener>();
    private VectorList<com.briroto.android.core.Scheduler> schedulers = new VectorList<com.briroto.android.core.Scheduler>();
    private boolean active = false;

    public SessionImpl(Context context)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    public void start()
    {
        load(getDeviceAccounts());
    }

    @Override
    public void addListener(Listener listener, com.briroto.android.core.Scheduler listenOn)
    {
        listeners.addElement(listener);
        schedulers.addElement(listenOn);
    }

    @Override
    public void setActive(boolean active)
    {
        if (active == this.active)
        {
            return;
        }
        this.active = active;
        try
        {
            AccountManager manager = AccountManager.get(context);
            if (active)
            {
                manager.addOnAccountsUpdatedListener(this, null, false);
            }
            else
            {
                manager.removeOnAccountsUpdatedListener(this);
            }
        }
        catch (Exception e)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[SessionImpl.setActive] " + e);
        }
    }

    @Override
    public Collection2<AccountInfo> getAccounts()
    {
        return accounts;
    }

    @Override
    public void onAccountsUpdated(Account[] list)
    {
        load(list);
        for (int i = 0; i < listeners.size(); ++i)
        {
            final Listener listener = listeners.at(i);
            Runnable notify = new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onSession(SessionImpl.this);
                }
            };
            com.briroto.android.core.Scheduler scheduler = schedulers.at(i);
            if (null == scheduler)
            {
                notify.run();
            }
            else
            {
                scheduler.post(notify);
            }
        }
    }

    private Account[] getDeviceAccounts()
    {
        try
        {
            return AccountManager.get(context).getAccounts();
        }
        catch (SecurityException e)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[SessionImpl.getDeviceAccounts] " + e);
            return new Account[0];
        }
    }

    private void load(Account[] list)
    {
        VectorList<AccountInfo> loaded = new VectorList<AccountInfo>(list.length);
        for (Account account : list)
        {
            loaded.addElement(ModelFactory.createAccountInfo(account.name, account.type,
                    ModelFactory.createTwitterAccount(account.name)));
        }
        accounts = loaded;
    }
}
