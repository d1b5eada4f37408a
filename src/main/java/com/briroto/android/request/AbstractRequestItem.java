/*
 * Empty base class whose subclasses take on the StatusCodeInfo interface and nothing more.
 */
package com.briroto.android.request;

abstract class AbstractRequestItem implements StatusCodeInfo
{
}
