package com.briroto.android.sync;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import com.briroto.android.core.Collection2;
import com.briroto.android.request.Result;

/**
 * Channel that looks up commands by name, sends requests with optional response ids and arguments,
 * and dispatches incoming commands.
 */
public interface CommandChannel extends Container {

    public Message2 findCommand(String name);
    public void start();
    public void addListener(Briroto eventSink);
    public void sendRequest(Message2 payload);
    public void sendRequestWithId(Message2 payload, String responseId);
    public void sendRequestWithArgs(Message2 payload, String responseId, Collection2<Object> args);
    public void setResponder(MessageSender responder);
    public void dispatchCommand(String commandName, Collection2<Object> args);
    public void stop();
    void cancelRequest(Message2 payload);
    Result getResult(Message2 payload);
}
