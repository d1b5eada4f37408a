/*
 * Drives an account sign-in sequence: a start call picks a step source, and that step's results or
 * a fallback account-creation request move the flow along. Every request is wrapped in a
 * single-step or multi-step batch and enqueued through the session's schedule manager. While
 * m_activeStep or m_pendingRequest is set, a new hasFlag or addEntry call is refused, and
 * callbacks clear these fields before forwarding outcomes to the single registered listener. After
 * stop clears m_session, late callbacks are ignored. createFlow separately starts a confirmation
 * step and hands back its event container.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.core.Scheduler;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.ExtendedShareKeys;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Message2;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class SignInManager implements GogoListener, TicketListener2, SyncListener
{
    public static Container createFlow(BrirotoSession session, String type, Node response)
    {
        // Returns null unless type is non-empty and equals the response's own "type" field;
        // otherwise a LoginStep is started and its confirmation container returned.
        return (!StringUtil.isEmpty(type) && response != null && StringUtil.isEqual(type, response.getString(StringUtil.literal("type"))))
            ? new LoginStep(session, type, response).start() : null;
    }

    @Override
    public void attach(BrirotoSession session)
    {
        m_session = session;
    }

    @Override
    public void stop()
    {
        // start clears the active step and the pending request before the listener and session are
        // dropped.
        start();
        m_listener = null;
        m_session = null;
    }

    @Override
    public void addListener(TicketListener2 listener)
    {
        m_listener = listener;
    }

    @Override
    public boolean hasFlag(String type)
    {
        boolean started = false;

        // Only one flow may run at a time; the result tells the caller whether this call started
        // one.
        if (m_activeStep == null && m_pendingRequest == null) {
            started = true;

            // A stored root node is replayed; failing that, a platform step is created when the
            // session state allows it, and otherwise a step that never handles anything is used.
            Node response = m_session.getRootNode();
            if (response != null) {
                m_activeStep = new PendingStep(m_session.getScheduler(), response);
            } else if (m_session.getSessionStateImpl().isPois()) {
                m_activeStep = HalFactory.create(m_session.getContext().getContext(), m_session.getScheduler(), m_session.getServerUrl());
            } else {
                m_activeStep = new NullStep();
            }

            m_activeStep.addListener(createListener());

            // If the step cannot handle the type, the flow falls back to a plain account-creation
            // request; this still counts as started.
            if (!m_activeStep.hasPoi(type)) {
                m_activeStep = null;
                startPlainStep();
            }
        }

        return started;
    }

    @Override
    public boolean addEntry(String id, String password, String authToken)
    {
        boolean started = false;

        if (m_activeStep == null && m_pendingRequest == null) {
            started = true;
            // Only password and authToken are passed on, as the login task's id and password.
            startLogin(password, authToken);
        }

        return started;
    }

    @Override
    public void start()
    {
        // Lets the step release its work before it is dropped.
        if (m_activeStep != null) {
            m_activeStep.refresh();
            m_activeStep = null;
        }

        m_pendingRequest = null;
    }

    @Override
    public void onPair(String key, String arg)
    {
        // Once stop has cleared the session, callbacks arriving later are ignored.
        if (null != m_session) {
            m_activeStep = null;
            m_pendingRequest = null;

            if (m_listener != null) {
                m_listener.onPair(key, arg);
            }
        }
    }

    @Override
    public void onNode(Node response)
    {
        processResponse(response);
    }

    @Override
    public void onComplete(boolean complete, int code, Message2 vars)
    {
        if (null != m_session) {
            // A failed result from a step falls back to a plain account-creation request. The
            // listener hears the outcome only when no step was active or the result is complete.
            boolean had_step = (null != m_activeStep);
            m_activeStep = null;
            m_pendingRequest = null;

            if (!had_step || complete) {
                if (m_listener != null) {
                    m_listener.onComplete(complete, code, vars);
                }
            } else {
                startPlainStep();
            }
        }
    }

    @Override
    public void onTimestamp(String key, long progress)
    {
        if (null != m_session) {
            // The active step is left in place; only the pending request ends here.
            m_pendingRequest = null;

            if (m_listener != null) {
                m_listener.onTimestamp(key, progress);
            }
        }
    }

    @Override
    public void onMessage(int code, Message2 vars)
    {
        if (null != m_session) {
            m_pendingRequest = null;

            if (m_listener != null) {
                m_listener.onMessage(code, vars);
            }
        }
    }

    @Override
    public void onCode(String key, String arg)
    {
        onPair(key, arg);
    }

    @Override
    public void onResult(Node response)
    {
        if (null != m_session) {
            m_activeStep = null;
            m_pendingRequest = null;
            processResponse(response);
        }
    }

    @Override
    public void onPairing(String email, String phone, String code)
    {
        if (null != m_session) {
            m_activeStep = null;
            m_pendingRequest = null;
            startCodeCheck(email, phone, code);
        }
    }

    @Override
    public void onActiveChanged(boolean active, int code)
    {
        onComplete(active, code, null);
    }

    private void startPlainStep()
    {
        Request create = new CreateAccountRequest(m_session, createCallback());
        runStep(create);
    }

    /**
     * An empty type, or an "account" response lacking id or password, ends the flow as complete
     * with code 4.
     */
    private void processResponse(Node response)
    {
        String type = response.getString(StringUtil.literal("type"));

        if (StringUtil.isEmpty(type)) {
            onComplete(true, 4, null);
        } else if (type.equals("account")) {
            String id = response.getString(StringUtil.literal("id"));
            String password = response.getString(StringUtil.literal("password"));
            String deviceId = response.getString(StringUtil.literal("device_id"));
            if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(password)) {
                // The device id is stored before the listener hears of the credentials.
                m_session.getSessionStateImpl().setDeviceId(deviceId);
                // Credentials are sent through the pair callback as (id, password); the device
                // id is stored before the listener hears of it.
                onPair(id, password);
            } else {
                onComplete(true, 4, null);
            }
        } else {
            VectorList<Request> reqs = new VectorList<Request>();
            // For the pairing type without a "code" field, a pairing request runs first, then
            // account creation, in that order within one batch.
            if (ExtendedShareKeys.pairing().equals(type) && !response.containsKey(StringUtil.literal("code"))) {
                reqs.addElement(new PairingRequest(m_session, createCallback(), response));
            }
            reqs.addElement(new CreateAccountRequest(m_session, createCallback(), response));
            runSteps(reqs);
        }
    }

    private void startCodeCheck(String email, String phone, String code)
    {
        Request req = new CreateAccountRequest(m_session, createCallback(), email, phone, code);
        runStep(req);
    }

    private void startLogin(String id, String password)
    {
        LoginTask login = new LoginTask(m_session, id, password, createCallback());
        runStep(login);
    }

    private void runStep(Request step)
    {
        VectorList<Request> steps = new VectorList<Request>();
        steps.addElement(step);
        runSteps(steps);
    }

    /**
     * The batch reports to a listener that ignores everything; outcomes come back through the
     * callbacks created for each request.
     */
    private void runSteps(VectorList<Request> steps)
    {
        BatchRequest2 batch = new BatchRequest2(m_session, new NoopListener(), steps);
        // Setting this blocks new flows until a callback clears it.
        m_pendingRequest = new ThrottledRequest(m_session, batch);
        m_session.getScheduleManager().enqueue(m_pendingRequest);
    }

    private GogoListener createListener()
    {
        return StringUtil.wrap(SignInManager.this);
    }

    private TicketListener2 createCallback()
    {
        return StringUtil.wrap(SignInManager.this);
    }

    private BrirotoSession m_session;
    private TicketListener2 m_listener;
    private PoiSource m_activeStep;
    private HttpJob m_pendingRequest;

    /**
     * Step used when neither a root node nor a platform step is available; it reports false for
     * every key, which forces the plain-request fallback.
     */
    private static class NullStep implements PoiSource
    {
        @Override
        public void addListener(GogoListener l)
        {
        }

        @Override
        public boolean hasPoi(String key)
        {
            return false;
        }

        @Override
        public void refresh()
        {
        }
    }

    /**
     * Replays a response that is already known as if a step had produced it.
     */
    private static class PendingStep implements PoiSource
    {
        public PendingStep(Scheduler dispatcher, Node response)
        {
            m_dispatcher = dispatcher;
            m_response = response;
        }

        @Override
        public void addListener(GogoListener l)
        {
            m_listener = l;
        }

        @Override
        public boolean hasPoi(String key)
        {
            // Returns false when no listener is set yet, so hasFlag must add the listener before
            // asking. The result is delivered later through the scheduler, not during this call.
            if (m_listener != null) {
                m_dispatcher.schedule(new DeferredNotify(m_listener, m_response));
                return true;
            }

            return false;
        }

        @Override
        public void refresh()
        {
        }

        private Scheduler m_dispatcher;
        private GogoListener m_listener;
        private Node m_response;
    }

    /**
     * Delivers the stored response through onResult when the scheduler runs it.
     */
    private static class DeferredNotify implements Runnable
    {
        public DeferredNotify(GogoListener listener, Node response)
        {
            m_listener = listener;
            m_response = response;
        }

        @Override
        public void run()
        {
            m_listener.onResult(m_response);
        }

        private GogoListener m_listener;
        private Node m_response;
    }

    private static class NoopListener implements TicketListener
    {
        @Override
        public void onBatchComplete(BatchRequest2 request)
        {
            // Nothing
        }

        @Override
        public void onBatchFailed(BatchRequest2 request)
        {
            // Nothing
        }

        @Override
        public void onMessage(String code)
        {
            // Nothing
        }
    }

    /**
     * Batch request aimed at the session's server URL whose retry delays grow by 2.5 instead of
     * the default 1.5.
     */
    private static class ThrottledRequest extends BatchRequest
    {
        public static double getTimeoutSeconds()
        {
            return 2.5;
        }

        public ThrottledRequest(BrirotoSession session, BatchRequest2 logic)
        {
            super(session, logic);

            host = Settings2.appendSlash(session.getServerUrl());

            ((RetryPolicy) policy).setGrowthFactor(getTimeoutSeconds());
        }
    }

    /**
     * Runs one confirmation request on its own work queue and stops it when the confirmation
     * container reports grouping 20.
     */
    private static class LoginStep implements EventListener
    {
        public LoginStep(BrirotoSession session, String type, Node response)
        {
            m_session = session;
            m_type = type;
            m_response = response;
        }

        public Container start()
        {
            // The container is named "ConfirmationCode", and this step listens to it so that it
            // can tear itself down.
            m_confirmation = new EventSourceWrapper(StringUtil.literal("ConfirmationCode"));
            m_confirmation.addListener(StringUtil.wrap(LoginStep.this));

            m_progress = new WorkerTaskQueue(m_session.getScheduler());
            // Scheduling is set to delayed before the task is enqueued.
            m_progress.start(1);
            m_progress.setDelayScheduling(true);

            boolean isSecure = m_session.isSecure();
            String serverUrl = Settings2.appendSlash(m_session.getServerUrl());
            // The request receives the confirmation container, and the same container is returned
            // to the caller of createFlow.
            ConfirmAccountRequest request = new ConfirmAccountRequest(m_session, m_confirmation, m_type, m_response);
            SubmitTask task = new SubmitTask(isSecure, serverUrl, request);
            m_progress.enqueue(task);

            return m_confirmation;
        }

        @Override
        public void onEvent(Briroto briroto, int grouping, int events, Object data)
        {
            // Either bit 1 or bit 2 within grouping 20 ends the step; other events are ignored.
            if (20 == grouping) {
                if ((events & 1) != 0) {
                    dismiss();
                } else if ((events & 2) != 0) {
                    dismiss();
                }
            }
        }

        private void dismiss()
        {
            // Fields are nulled after shutdown, so dismiss can run only once; a second call would
            // dereference null.
            m_progress.shutdown(false);
            m_progress = null;

            CommonSink.clearSinkListeners(m_confirmation);
            m_confirmation = null;
        }

        private BrirotoSession m_session;
        private String m_type;
        private Node m_response;
        private WorkerTaskQueue m_progress;
        private EventSourceWrapper m_confirmation;
    };
}
