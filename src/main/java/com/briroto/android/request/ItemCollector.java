package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.api.Arrival;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Group;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.VectorList;

////////////////////////////////////////////////////////////////////////////////
class ItemCollector
{
	/**
	 * Returns every container among the session, its owned containers, arrivals, tickets and
	 * groups whose listeners include targetListener. A container reached twice, such as a ticket
	 * both in an arrival and in the session list, appears twice.
	 */
	public static Collection2<Container> collectItemsFor(BrirotoSession session,
		EventListener targetListener)
	{
		VectorList<Container> containers = new VectorList<Container>();
		addItemIfMatches(containers, session, targetListener);
		addItemIfMatches(containers, session.getUserManager().getSelf(), targetListener);
		addItemIfMatches(containers, session.getStatus(), targetListener);
		addItemIfMatches(containers, session.getLocations(), targetListener);
		addItemIfMatches(containers, (Container) session.getSessionStateImpl(), targetListener);

		// Arrivals and their tickets.
		Collection2<Arrival> arrivals = session.getSession().getArrivals();
		int count = arrivals.size();
		for (int i = 0; i < count; ++i)
		{
			Arrival arrival = arrivals.get(i);
			addItemIfMatches(containers, arrival, targetListener);
			addItemIfMatches(containers, arrival.getSender(), targetListener);
			Collection2<Ticket> tickets = arrival.getTickets();
			int arrivalTicketCount = tickets.size();
			for (int j = 0; j < arrivalTicketCount; ++j)
			{
				addItemIfMatches(containers, tickets.get(j), targetListener);
			}
		}
		Collection2<Ticket> tickets = session.getTickets().getTickets();
		int ticketCount = tickets.size();
		for (int i = 0; i < ticketCount; ++i)
		{
			addItemIfMatches(containers, tickets.get(i), targetListener);
		}

		// Groups and their containers.
		addItemIfMatches(containers, session.getGroups(), targetListener);
		Collection2<Group> groups = session.getGroups().getItems();
		for (int i = 0, j = groups.size(); i < j; ++i)
		{
			Group group = groups.get(i);
			addItemIfMatches(containers, group, targetListener);
			addItemIfMatches(containers, group.getSender(), targetListener);
		}

		return containers;
	}

	/**
	 * Comparing hash codes before equals is only a shortcut; a match adds the container once, then
	 * stops scanning. A null container is skipped, but targetListener must be non-null.
	 */
	public static void addItemIfMatches(VectorList<Container> containers,
		Container container, EventListener targetListener)
	{
		if (null != container)
		{
			int targetListenerHashCode = targetListener.hashCode();
			Collection2<EventListener> listeners = container.getListeners();
			int listenerCount = listeners.size();
			for (int i = 0; i < listenerCount; ++i)
			{
				EventListener listener = listeners.get(i);
				if ((listener.hashCode() == targetListenerHashCode)
					&& listener.equals(targetListener))
				{
					containers.addElement(container);
					break;
				}
			}
		}
	}
}
