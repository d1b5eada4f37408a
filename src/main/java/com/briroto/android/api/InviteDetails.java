package com.briroto.android.api;

/**
 * A card type's details (locale, zone, options and items); InviteSink adds its setters.
 */
public interface InviteDetails extends Settings3
{
}
