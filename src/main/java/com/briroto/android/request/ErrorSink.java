package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;

/**
 * Collects errors either against a ticket or as free text.
 */
public interface ErrorSink extends Identity
{
    void start();

    void addError(Ticket ticket, String level, String message, String detail);

    void addErrorText(String text);

    void addErrorText(String kind, String format, String trace);

    void addErrorText(String format, Node params);

    void addTask(Briroto errorInfo);

    void addError(Ticket ticket, String level, Node params);
}
