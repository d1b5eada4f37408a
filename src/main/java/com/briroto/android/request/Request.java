/*
 * Contract for one request: how its URL, method, body, content type and timeout are produced, how
 * its reply is parsed through a JSON handler and applied by process, and how it is ordered,
 * retried, cancelled, timed and reset.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.b.json.JsonHandler;
import com.briroto.android.b.json.JsonStateStack;

public interface Request extends Identity
{
    boolean isPersistent();
    JsonHandler createHandler(JsonStateStack stateStack);
    int getMethod();
    boolean appendUrl(StringBuilder url);
    boolean process();
    void cancel();
    long getStartTime();
    String getPath();
    long getTimeout();
    String getContentType();
    String getErrorText();
    String getBody();
    int compareWith(Request other);
    void adjustTime(long delta);
    boolean shouldRetry(boolean bg, int failCount);
    boolean isAuthRequired();
    void setStatusCode(long code);
    long getStatusCode();
    long getTime();
    String getResult();
    String getErrorDetail();
    void reset();
}
