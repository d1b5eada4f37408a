package com.briroto.android.api;

/**
 * The favorites and drafts store the session hands invitations to; InvitationSink adds its setters.
 */
public interface InvitationHandler
{
}
