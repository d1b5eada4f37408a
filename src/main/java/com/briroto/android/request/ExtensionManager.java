/*
 * Keeps an ordered list of ContactSink extensions, attaches each one to a Briroto context, and
 * tracks which extension is currently active. Extensions added before attach are attached inside
 * attach, and those added afterwards are attached at once; both paths also disable them while
 * m_enabled is false. Activating an extension switches the context's user id to that extension's
 * handler, and deactivating it restores the owner id.
 */
package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.api.Briroto;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class ExtensionManager implements ExtensionRegistry, ExtensionHost
{
    public ExtensionManager()
    {
        m_extensions = new VectorList<ContactSink>();
        m_enabled = false;
    }

    @Override
    public Collection2<ContactSink> getExtensions()
    {
        return m_extensions;
    }

    @Override
    public void addExtension(ContactSink ext)
    {
        m_extensions.addElement(ext);

        // Attach now only if attach has already run; otherwise attach picks this extension up from
        // the list later.
        if (m_context != null) {
            ext.attach(m_context, createContext());

            if (!m_enabled) {
                ext.setEnabled(false);
            }
        }
    }

    @Override
    public void onExtensionState(ContactSink extension, boolean active)
    {
    }

    @Override
    public void attach(Briroto context)
    {
        m_context = context;

        ExtensionRegistry reg = createContext();

        for (int i = 0, size = m_extensions.size(); i < size; i++) {
            m_extensions.elementAt(i).attach(m_context, reg);

            if (!m_enabled) {
                m_extensions.elementAt(i).setEnabled(false);
            }
        }
    }

    @Override
    public void detach()
    {
        for (int i = 0, size = m_extensions.size(); i < size; i++) {
            m_extensions.elementAt(i).detach();
        }
        // The list is emptied, so extensions must be added again before a later attach.
        m_extensions.removeAllElements();

        m_context = null;
        m_current = null;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Extensions are told only when the state actually changes; m_enabled starts false, so a
        // first setEnabled(false) does nothing.
        if (m_enabled != enabled) {
            m_enabled = enabled;

            for (int i = 0, size = m_extensions.size(); i < size; i++) {
                m_extensions.elementAt(i).setEnabled(m_enabled);
            }
        }
    }

    @Override
    public void setOwnerId(String ownerId)
    {
        m_ownerId = ownerId;
    }

    @Override
    public void activate(ContactSink ext)
    {
        // A mismatch is only logged; the new extension still becomes current below.
        if (m_current != null && m_current != ext) {
            Logger2.log(Logger2.LEVEL_ERROR, "[ExtensionManager.activated] Attempting to " +
                           "activate extension " + ext.getName() +
                           " while extension " + m_current.getName() + " is active");
        }

        m_current = ext;
        // Needs attach to have run first, because m_context is dereferenced here.
        m_context.setUserId(m_current.getHandler());
    }

    @Override
    public void deactivate(ContactSink ext)
    {
        // When a different extension is current, nothing is cleared and the context's user id
        // stays unchanged.
        if (m_current != null && m_current != ext) {
            Logger2.log(Logger2.LEVEL_ERROR, "[ExtensionManager:deactivated] Attempting to " +
                           "deactivate extension " + ext.getName() +
                           " while extension " + m_current.getName() + " is active");
        } else {
            m_current = null;
            m_context.setUserId(m_ownerId);
        }
    }

    private ExtensionRegistry createContext()
    {
        return StringUtil.wrap(ExtensionManager.this);
    }

    private VectorList<ContactSink> m_extensions;
    private Briroto m_context;
    private boolean m_enabled;
    private String m_ownerId;
    private ContactSink m_current;
}
