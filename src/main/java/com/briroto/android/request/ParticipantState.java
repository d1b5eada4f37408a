package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * The state a ParticipantSink is set to and reports.
 */
public interface ParticipantState extends Identity
{
}
