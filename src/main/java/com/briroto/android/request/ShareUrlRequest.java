/*
 * Checks an invite code against the server on a background queue and reports the outcome once to a
 * BooleanListener. matches creates a one-thread WorkerTaskQueue and enqueues a ShareUrlTask. The
 * task builds the ping URL from the parsed code, parses the JSON reply and calls back into finish.
 * finish clears the task and shuts the queue down, so the request is ready for another check; at
 * most one check runs at a time.
 */
package com.briroto.android.request;

import com.briroto.android.api.BooleanListener;
import com.briroto.android.api.Validator;
import com.briroto.android.core.Node;
import com.briroto.android.core.Scheduler;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonUtil;

class ShareUrlRequest implements Validator
{
    public ShareUrlRequest(String base)
    {
        // Keep the parsed code; it is checked against the server later.
        m_baseUrl = Settings2.parseInviteCode(base);
        // parseInviteCode may give null; matches then submits nothing and returns false.
        m_transport = HalFactory.scheduler();
    }

    @Override
    public boolean matches(BooleanListener listener)
    {
        boolean submitted = false;
        // A non-null m_task means a check is still running, so a second call returns false instead
        // of starting another queue.
        if((null != m_baseUrl) && (null == m_task))
        {
            if(null != m_baseUrl)
            {
                // Submit the check on a new worker queue.
                m_request = new WorkerTaskQueue(m_transport);
                m_request.start(1);
                m_request.setDelayScheduling(true);
                // The listener travels with the task and is only used when the check ends.
                m_task = new ShareUrlTask(StringUtil.wrap(this), listener);
                m_request.enqueue(m_task);
                submitted = true;
            }
        }
        return submitted;
    }

    private void finish(boolean valid, BooleanListener listener)
    {
        m_task = null;
        // The queue is shut down before the listener is told, and m_request is cleared so the next
        // matches builds a new queue.
        m_request.shutdown(true);
        m_request = null;
        if(null != listener)
        {
            listener.notifyResult(valid);
        }
    }

    private static class ShareUrlTask extends HttpJob
    {
        public ShareUrlTask(ShareUrlRequest request, BooleanListener listener)
        {
            m_request = request;
            m_listener = listener;
        }

        @Override
        public void onPrepare()
        {
            // Form the request URL.
            StringBuilder sb = new StringBuilder(256);
            // Example: with code abc, the URL is the secure scheme, then abc, then the API version
            // path, then the ping path, with no separators added here.
            sb.append(Config2.getSecureScheme());
            sb.append(m_request.m_baseUrl);
            sb.append(Config2.getApiVersionPath());
            sb.append(Config2.getPingPath());

            request.open(sb.toString());
        }

        @Override
        public void onRetry()
        {
            // Parse the response if we were successful.
            if(isSucceeded())
            {
                Node root = JsonUtil.parse(request.getResponseText());
                if(null != root) {
                    m_type = root.getString(StringUtil.literal("result"));
                    // Only a result of ok goes on to the nested status; any other result is kept
                    // as the type. Example: result ok with response status pending gives pending,
                    // which onComplete reports as invalid, while result ok with no response object
                    // keeps ok.
                    if(!StringUtil.isEmpty(m_type) && m_type.equals("ok"))
                    {
                        Node response = root.getChild(StringUtil.literal("response"));
                        if(null != response) {
                            m_type = response.getString(StringUtil.literal("status"));
                        }
                    }
                }
                if(StringUtil.isEmpty(m_type)) {
                    m_type = StringUtil.literal("failure");
                }
            }
        }

        @Override
        public void onComplete()
        {
            super.onComplete();
            if(isSucceeded()) {
                // Valid only when the type left by onRetry is ok.
                m_request.finish(m_type.equals("ok"), m_listener);
            } else {
                // Give up once more than four retries have happened.
                if(retryCount > 4)
                {
                    // Ends the job itself before reporting false; at four retries or fewer nothing
                    // is reported and the job is left to retry.
                    finish();
                    m_request.finish(false, m_listener);
                }
            }
        }

        @Override
        public void onFailure()
        {
            super.onFailure();
            m_request.finish(false, m_listener);
        }

        private ShareUrlRequest m_request;
        private BooleanListener m_listener;
        private String m_type;
    }

    private String m_baseUrl;
    private Scheduler m_transport;
    private WorkerTaskQueue m_request;
    /**
     * Set while a check is pending and cleared in finish.
     */
    private Callback2 m_task;
}
