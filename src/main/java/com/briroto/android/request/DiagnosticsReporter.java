/*
 * Collects diagnostic events per local ticket into a state node keyed by ticket id. After each
 * recorded entry it writes that state through SessionStorage, and it uploads the logs as a batch
 * of TicketAppendDiagnosticsRequest when session conditions allow. While a batch is in flight,
 * pendingDiagnostics holds the sent logs and mergeState folds them together with newer entries, so
 * storage keeps both until the batch ends. Batch completion drops the sent logs; failure reloads
 * everything from storage. attach must run before reporting, since every report needs a session.
 */
package com.briroto.android.request;

import java.util.Enumeration;

import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.b.json.JsonUtil;

class DiagnosticsReporter implements EventListener, ErrorSink, TicketListener
{
	/**
	 * When a response is unsuccessful and retryCount exceeds 1, the task cancels itself and every
	 * request in its batch instead of retrying further.
	 */
	private static class DiagnosticsUploadTask extends BatchTask
	{
		public DiagnosticsUploadTask(BrirotoSession session, BatchRequest2 request)
		{
			super(session, request);
		}

		@Override
		public void onResponse()
		{
			super.onResponse();
			if (!isSucceeded() && (retryCount > 1))
			{
				cancel();
				requestList.cancelRequests(false);
			}
		}
	}

	private BrirotoSession session;
	/**
	 * Maps ticket id to a node of appended log entries not yet handed to an upload.
	 */
	private Node state;
	/**
	 * Non-null exactly while a batch is in flight; it blocks a second upload and is merged into
	 * each write.
	 */
	private Node pendingDiagnostics;
	private SessionStorage storage;

	public DiagnosticsReporter()
	{
		storage = new SessionStorage();
	}

	@Override
	public void attach(Briroto session)
	{
		this.session = (BrirotoSession)session;

		// Storage is opened per session id under the "diag_v2" name, so logs stay separate between
		// sessions.
		storage.open(this.session.getContext(), this.session.getSessionId(), null, StringUtil.literal("diag_v2"));

		this.session.addListener(StringUtil.wrap(this));
		this.session.getNetworkStateImpl().addEventListener(StringUtil.wrap(this));
		// Loading state from storage lets entries written before the last detach or failure be
		// sent again.
		state = snapshotState();
	}

	@Override
	public void detach()
	{
		session.getNetworkStateImpl().removeEventListener(StringUtil.wrap(this));
		session.removeListener(StringUtil.wrap(this));
		// With the session cleared, report() drops every later event until attach runs again.
		session = null;
		state = null;
		storage.close();
	}

	@Override
	public void report(String ev)
	{
		if (!StringUtil.isEmpty(ev))
		{
			// Events with no properties still go out, as an empty node created with Variant(2).
			report((Ticket)null, ev, new Variant(2));
		}
	}

	@Override
	public void report(String ev, String key, String value)
	{
		// Either an empty key or an empty value drops the whole event.
		if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value))
		{
			Node properties = new Variant(2);
			properties.putString(key, value);

			report((Ticket)null, ev, properties);
		}
	}

	@Override
	public void report(String ev, Node properties)
	{
		report((Ticket)null, ev, properties);
	}

	@Override
	public void report(Ticket ticket, String ev, String key, String value)
	{
		if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value))
		{
			Node properties = new Variant(2);
			properties.putString(key, value);

			report(ticket, ev, properties);
		}
	}

	@Override
	public void report(Ticket ticket, String ev, Node properties)
	{
		// Only properties nodes of type 2 are accepted, and nothing is recorded while detached.
		if (!StringUtil.isEmpty(ev) && (null != properties) && (2 == properties.getType()) && (null != session))
		{
			// The event name is written into the caller's node itself, under "e", so the caller's
			// object is changed.
			properties.putString(StringUtil.literal("e"), ev);

			if (null == ticket)
			{
				// Without a ticket, the event is fanned out to the session's tickets in list
				// order.
				Collection2<Ticket> tickets = session.getTickets().getTickets();
				int ticketCount = tickets.length();
				for (int ii=0; ii<ticketCount; ++ii)
				{
					Ticket currentTicket = tickets.at(ii);
					if (!((com.briroto.android.request.Ticket) currentTicket).isActive())
					{
						return;
					}

					reportToTicket(currentTicket, properties);
				}
			}
			else
			{
				reportToTicket(ticket, properties);
			}
		}
	}

	private void reportToTicket(Ticket ticket, Node properties)
	{
		// Entries are only kept once message history is loaded, and only for local tickets with a
		// non-empty id.
		if (session.getMessageManager().isHistoryLoaded())
		{
			String key = ticket.getId();
			if (!StringUtil.isEmpty(key) && ticket.isLocal())
			{
				Node log = state.get(key);
				if (null == log)
				{
					log = new Variant(1);
					state.put(key, log);
				}

				long clientTime = session.getCurrentTime();
				long roundTripTime = ticket.getExpireTime();
				// The timestamp is the smaller of now and the ticket's expire time, e.g. now 5000
				// with expire 4000 gives 4000.
				long t = Math.min(clientTime, roundTripTime);

				Node entry = new Variant(2);
				entry.putLong(StringUtil.literal("t"), t);
				entry.putLong(StringUtil.literal("pid"), 42L);
				entry.putString(StringUtil.literal("n"), StringUtil.literal("diag"));
				entry.put(StringUtil.literal("v"), properties);
				log.append(entry);

				// Every recorded entry rewrites the stored state, so storage always matches memory
				// plus any in-flight logs.
				flushReport();
			}
		}
	}

	private void maybeSendDiagnostics()
	{
		// An upload needs dispatcher status 3, loaded history, a network that is not failing, a
		// ready API tracker, no batch in flight, and at least one logged ticket.
		if ((session.getEventDispatcher().getStatus() == 3) && session.getMessageManager().isHistoryLoaded() && !session.getNetworkStateImpl().isFailing() && session.getApiTrackerImpl().isReady() && (pendingDiagnostics == null) && (state.count() != 0))
		{
			pendingDiagnostics = new Variant(2);

			// Build array of requests
			VectorList<Request> requests = new VectorList<Request>(state.count());
			Ticket ticket;
			Node ticketDiagnostics;
			long clientTime = session.getCurrentTime();
			long clientClockCorrection = session.getSessionStateImpl().getStartTime();
			Enumeration<String> tt = state.keys();
			while (tt.hasMoreElements())
			{
				String key = tt.nextElement();
				ticket = session.getMessageManager().getTicketById(key);
				// Logs for tickets that are unknown, not local, or past expire time plus start
				// time are not sent, and are dropped when state is replaced below.
				if ((ticket != null) && ticket.isLocal() && (clientTime <= (ticket.getExpireTime() + clientClockCorrection)))
				{
					ticketDiagnostics = state.get(key);
					int count = ticketDiagnostics.count();

					boolean isTruncated = false;
					// Entries are removed from the end down to 256, e.g. 300 entries lose the last
					// 44 and the first 256 remain.
					while (count > 256)
					{
						--count;
						isTruncated = true;
						ticketDiagnostics.removeAt(count);
					}

					// Because state still maps this key to the same log, the truncation note is
					// appended to the log about to be sent.
					if (isTruncated)
					{
						// Note that the diagnostics are truncated.
						report(ticket, StringUtil.literal("diagnostics"), StringUtil.literal("state"), StringUtil.literal("truncated"));
					}

					requests.addElement(new TicketAppendDiagnosticsRequest(session, key, ticketDiagnostics));
					pendingDiagnostics.put(key, ticketDiagnostics);
				}
	        }

			// A fresh state collects entries that arrive while the batch is in flight, apart from
			// the logs it carries.
			state = new Variant(2);

			if (requests.size() > 0)
			{
				BatchRequest2 batch = new BatchRequest2(session, StringUtil.wrap(this), requests);
				DiagnosticsUploadTask task = new DiagnosticsUploadTask(session, batch);
				session.getScheduleManager().enqueue(task);
			}
			else
			{
				// No requests were built, so the pending marker is cleared and a later trigger can
				// try again.
				pendingDiagnostics = null;
			}
		}
	}

	private Node snapshotState()
	{
		// Storage with nothing saved yields a new empty node, so state is never null after this.
		Node snapshot = storage.read();
		if (null == snapshot)
		{
			snapshot = new Variant(2);
		}
		saveState(snapshot);

		return snapshot;
	}

	private Node mergeState()
	{
		// Pending logs come first and newer entries follow, e.g. key A pending [p1,p2] with new
		// [s1] becomes [p1,p2,s1]; a key in only one side is copied as is.
		Node stateToSave = state;
		if (pendingDiagnostics != null)
		{
			stateToSave = new Variant(2);

			// Add all the pending diagnostics
			Enumeration<String> pendingEnumeration = pendingDiagnostics.keys();
			while (pendingEnumeration.hasMoreElements())
			{
				String key = pendingEnumeration.nextElement();
				stateToSave.put(key, pendingDiagnostics.get(key));
			}

			// And now merge in the new stuff
			Node log;
			Node source;
			Enumeration<String> ee = state.keys();
			while (ee.hasMoreElements())
			{
				String key = ee.nextElement();
				log = stateToSave.get(key);
				source = state.get(key);
				if (null == log)
				{
					stateToSave.put(key, source);
				}
				else
				{
					Node merged = new Variant(1);
					int pendingCount = log.count();
					for (int ii=0; ii<pendingCount; ++ii)
					{
						merged.append(log.getAt(ii));
					}
					int count = source.count();
					for (int ii=0; ii<count; ++ii)
					{
						merged.append(source.getAt(ii));
					}
					stateToSave.put(key, merged);
				}
			}
		}

		return stateToSave;
	}

	private void flushReport()
	{
		Node stateToSave = mergeState();
		if (stateToSave != null)
		{
			saveState(stateToSave);

			storage.write(stateToSave);
		}
	}

	// Writes the state to the log at level 2
	private void saveState(Node node)
	{
		// The JSON text is only built when the effective log level is 2 or lower.
		if (Logger2.getEffectiveLevel() <= 2)
		{
			Logger2.log(Logger2.LEVEL_DEBUG, JsonUtil.toJson(node));
		}
	}

	/**
	 * The pending logs are cleared before the flush, so the rewritten storage holds only newer
	 * entries and the sent logs are gone.
	 */
	@Override
	public void onBatchComplete(BatchRequest2 request)
	{
		// Unset the pending diagnostics
		pendingDiagnostics = null;

		// Now merge the pending report with the current in-memory state and flush
		flushReport();
	}

	/**
	 * Storage last held the in-flight logs merged with newer entries, so reloading puts the unsent
	 * logs back into state for the next upload.
	 */
	@Override
	public void onBatchFailed(BatchRequest2 request)
	{
		// Reload the stored state into memory
		state = snapshotState();

		// Now unset the pending diagnostics
		pendingDiagnostics = null;
	}

	@Override
	public void onMessage(String id)
	{
		// Reload the stored state into memory
		state = snapshotState();

		// Now unset the pending diagnostics
		pendingDiagnostics = null;
	}

	@Override
	public void onEvent(Briroto session, int event, int id, Object obj)
	{
		// Event 1 with bit 8 may trigger an upload. Bit 0x80 reports the platform start and
		// subscribes to the message manager. Bits 0x20000 and 0x40000 subscribe to or unsubscribe
		// from the ticket passed as obj.
		if (1 == event)
		{
			if (0 != (id & 8))
			{
				maybeSendDiagnostics();
			}
			else if (0 != (id & 0x80))
			{
				report(StringUtil.literal("platform"), StringUtil.literal("state"), StringUtil.literal("started"));

				((BrirotoSession) session).getMessageManager().addListener(StringUtil.wrap(this));
			}
			else if (0 != (id & 0x20000))
			{
				// Register for deltas for the new ticket
				Ticket newTicket = (Ticket)obj;
				newTicket.addListener(StringUtil.wrap(this));
			}
			else if (0 != (id & 0x40000))
			{
				// Unregister from the removed ticket
				Ticket newTicket = (Ticket)obj;
				newTicket.removeListener(StringUtil.wrap(this));
			}
		}
		else if (4 == event)
		{
			// For event 4, bits 1 or 2 send the ticket's state to the API tracker; bit 2 also
			// records an expiry event on that ticket.
			if (0 != (id & 3))
			{
				Ticket ticket = (Ticket)obj;
				this.session.getApiTrackerImpl().sendState(ticket);

				if (0 != (id & 2))
				{
					report(ticket, StringUtil.literal("ticket"), StringUtil.literal("state"), StringUtil.literal("expired"));
				}
			}
		}
		else if (5 == event)
		{
			// Event 5 with bit 2 or 0x40 gives another chance to upload.
			if (0 != (id & (2 | 0x40)))
			{
				maybeSendDiagnostics();
			}
		}
	}
}
