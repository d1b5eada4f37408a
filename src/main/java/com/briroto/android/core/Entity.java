package com.briroto.android.core;

/**
 * A model object that can hand out a copy of itself.
 */
public interface Entity extends Identity {
  Entity duplicate();
}
