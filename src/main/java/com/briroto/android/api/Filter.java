/*
 * Declares a predicate that decides whether each Ticket is accepted; Outbox takes one through
 * setFilter.
 */
package com.briroto.android.api;

import com.briroto.android.core.Identity;

public interface Filter extends Identity
{
	boolean accepts(Ticket ticket);
}
