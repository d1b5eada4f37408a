package com.briroto.android.request;

import com.briroto.android.hal.PropertyStore;
import com.briroto.android.hal.StringUtil;

/**
 * HTTP job: sends one request with a timeout, and on failure schedules retries with a back-off
 * policy.
 */
public class HttpJob extends BaseLocationTask {
    /**
     * -1 stands for no status, while 0 is the default value of statusCode.
     */
    public static final int NO_STATUS = -1;

    /**
     * Codes from 400 to 599 inclusive count as errors for the back-off policy.
     */
    public static final int MIN_ERROR_CODE = 400;
    public static final int MAX_ERROR_CODE = 599;

    protected PropertyStore request = null;
    protected int statusCode = 0;
    protected boolean allowRetry = false;
    protected boolean cancelled = false;
    protected boolean succeeded = false;
    protected int retryCount = 0;

    protected ProgressTracker policy = ModelFactory.createPhoneBook();

    /**
     * A null or empty payload counts as having no data.
     */
    public static int resolveMethod(int method, String payload) {
        return resolveMethodFlag(method, !StringUtil.isEmpty(payload));
    }

    public static int resolveMethodFlag(int method, boolean has_data) {
        // An undefined method (0) becomes GET (1); GET with data becomes POST (2).
        if (0 == method) {
            method = 1;
        }
        if (has_data && 1 == method) {
            method = 2;
        }
        return method;
    }

    /**
     * Any unknown code, including 0 and 1, is sent as GET.
     */
    public static String methodName(int method) {
        String name;

        switch (method) {
        case 2:
            name = StringUtil.literal("POST");
            break;
        case 3:
            name = StringUtil.literal("PUT");
            break;
        case 4:
            name = StringUtil.literal("DELETE");
            break;
        default:
            name = StringUtil.literal("GET");
            break;
        }

        return name;
    }

    /**
     * Matching is exact and case-sensitive; unknown names give 0, which resolveMethodFlag later
     * turns into GET.
     */
    public static int methodCode(String name) {
        int code = 0;

        // Throws NullPointerException when name is null.
        if (name.equals("POST")) {
            code = 2;
        } else if (name.equals("GET")) {
            code = 1;
        } else if (name.equals("PUT")) {
            code = 3;
        } else if (name.equals("DELETE")) {
            code = 4;
        }

        return code;
    }

    public static void applyBearer(PropertyStore request, String auth_token) {
        // A null token sets no header; an empty token still sends "Bearer ".
        if (null != auth_token) {
            String key = StringUtil.literal("Authorization");
            String value = new StringBuilder(64).append("Bearer ").append(auth_token).toString();
            request.setHeader(key, value);
        }
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    /**
     * Clears the flags and closes the request. The timeout timer also calls this.
     */
    public void resetState() {
        cancelled = false;
        succeeded = false;

        if (null != request) {
            request.close();
        }
    }

    public void onPrepare() {
        // Override if special handling is required.
    }

    public void onRetry() {
        // Override if special handling is required.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean runsOnScheduler() {
        return true;
    }

    public void setAuthToken(String token) {
        applyBearer(request, token);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        // Prepare everything that we need to process request.
        cancelled = false;
        succeeded = false;
        // A new request is made for every attempt; onPrepare can set cancelled to stop before
        // sending.
        request = ModelFactory.getDeviceInfo();
        onPrepare();
        if (cancelled || _done) {
            return;
        }

        // Apply timeouts from the policy.
        request.setConnectTimeout(policy.getMaxTimeout());
        request.setReadTimeout(policy.computeTimeout());

        // Start a timeout timer.
        TimeoutTimer task = null;
        // With no scheduler nothing times out, so send relies only on the connect and read
        // timeouts.
        if (null != _scheduler) {
            task = new TimeoutTimer(StringUtil.wrap(this));
            _scheduler.schedule(task, policy.getMaxTimeoutMillis());
        }

        // Execute the request.
        try {
            request.send();
        } catch (Exception ex) {
            // A failed send is logged without rethrowing; the status read afterwards decides the
            // result.
            Logger2.logException(ex, false);
        }

        // Timeout is no longer needed.
        if (null != task) {
            // Setting the timer's flag makes a late run do nothing, even if scheduler.cancel does
            // not stop it.
            task.cancel();
            _scheduler.cancel(task);
        }
        if (cancelled || _done) {
            return;
        }

        // Was request successful?
        statusCode = request.getResponseCode();
        // Flags are checked again because the timeout may have fired while the status was being
        // read.
        int length = request.getContentLength();
        if (cancelled || _done) {
            return;
        }
        // Success means a non-zero status and a non-empty body, so a 500 with a body also counts
        // as success.
        succeeded = isRetryNeeded(statusCode, length);

        // Process the response when it succeeded or retry is allowed.
        if (succeeded || allowRetry) {
            onRetry();
            request.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deliver() {
        onComplete();
    }

    public void onComplete() {
        // Check the outcome.
        if (cancelled || isSucceeded()) {
            // It suceeded or has been cancelled!
            retryCount = 0;
            // Success or cancellation ends the failure streak, so the next failure starts back-off
            // from the beginning.
            policy.reset();
        } else {
            // It failed!
            Logger2.log(Logger2.LEVEL_WARN, StringUtil.literal("HttpJob.onComplete request failed with code: ") + StringUtil.fromInt(statusCode) + StringUtil.literal(" url: ") + StringUtil.literal(request.getUrl()));

            // Retries depend on the scheduler being present but are posted to the task's queue.
            if (null != _scheduler) {
                // Increment number of consecutive failures by one; if the strategy says it should retry then schedule next retry.
                ++retryCount;
                int delay = nextRetryDelay(retryCount);
                // A delay of -1 from the policy means give up: nothing is scheduled and the job fails.
                if (-1 != delay) {
                    Logger2.log(Logger2.LEVEL_WARN, StringUtil.literal("HttpJob.onComplete retry scheduled after failures: ") + StringUtil.fromInt(retryCount));
                    _callbacks.schedule(StringUtil.wrap(this), delay);
                } else {
                    onFailure();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepare() {
        // Be sure to pass this notification to base class.
        super.prepare();
    }

    @Override
    public void complete() {
        super.complete();
        retryCount = 0;
        policy.reset();
    }

    /**
     * Ends the job: no retry follows and the queue completes it.
     */
    public void finish() {
        markDone();
    }

    /**
     * Posts another attempt after the policy's next delay.
     */
    public void scheduleRetry() {
        _callbacks.schedule(StringUtil.wrap(this), nextRetryDelay(retryCount));
    }

    /**
     * Called when the job gives up after its last retry.
     */
    public void onFailure() {
        // Override if special handling is required.
    }

    /**
     * Called when the timeout timer closes the request.
     */
    public void onTimeout() {
        // Override if special handling is required.
    }

    @Override
    public void cancel() {
        super.cancel();
        resetState();
        // Set after resetState clears it, so onComplete treats the job as cancelled, not failed.
        cancelled = true;
        onCancel();
    }

    /**
     * Called when the job is cancelled.
     */
    public void onCancel() {
        // Override if special handling is required.
    }

    public boolean isRetryNeeded(int status_code, int payload_length) {
        // If we got a valid response then we were successful.
        return ((0 != status_code) && (0 != payload_length));
    }

    public int nextRetryDelay(int failures) {
        // Only HTTP error codes count toward back-off; status 0 does not.
        if ((statusCode >= MIN_ERROR_CODE) && (statusCode <= MAX_ERROR_CODE)) {
            policy.useMaxDelay();
        }

        return policy.nextDelay();
    }

    /**
     * One-shot timeout. cancel marks it expired so a late run does not reset a request that has
     * finished.
     */
    private static class TimeoutTimer implements Runnable {
        private HttpJob owner;
        private boolean expired;

        public TimeoutTimer(HttpJob owner) {
            this.owner = owner;
            this.expired = false;
        }

        public void cancel() {
            expired = true;
        }

        @Override
        public void run() {
            if (!expired) {
                Logger2.log(Logger2.LEVEL_INFO, "HttpJob.TimeoutTimer.run");
                owner.resetState();
                owner.onTimeout();
            }
        }
    }
}
