/*
 * Error reporter attached to a Briroto and released by detach. Its report overloads take plain
 * text, a kind with format and trace, a format with Node parameters, or a Ticket with a level.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;

public interface ErrorSink extends Identity
{
    void detach();

    void report(Ticket ticket, String level, String message, String detail);

    void report(String text);

    void report(String kind, String format, String trace);

    void report(String format, Node params);

    void attach(Briroto errorInfo);

    void report(Ticket ticket, String level, Node params);
}
