package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * Receives the result of a history query over a time range.
 */
public interface RangeListener extends Identity
{
}
