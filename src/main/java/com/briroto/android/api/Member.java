/*
 * Declares a Participant subtype that adds no members of its own.
 */
package com.briroto.android.api;

public interface Member extends Participant
{

}
