package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * The kind of a Share, which Share.getKind returns and ShareEditor.setKind sets.
 */
public interface ShareType extends Identity
{
}
