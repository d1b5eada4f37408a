/*
 * Server connection that creates and queues HttpJob entries and sends participants with a Token.
 * It takes a Briroto and a HalNetwork provider and has start, stop, pause, resume, flush and
 * active controls.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Participant;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.HalNetwork;

public interface ServerSink extends Identity
{
    HttpJob createJob(String name, int type);

    void start();

    void sendParticipants(Collection2<Participant> participants, Token token);

    void setBriroto(Briroto briroto);

    void addJob(HttpJob job);

    void setNetworkProvider(HalNetwork provider);

    void setActive(boolean active);

    void stop();

    void pause();

    void resume();

    void flush();
}
