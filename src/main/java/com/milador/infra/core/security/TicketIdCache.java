package com.milador.infra.core.security;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Ids of the tickets accepted within the ticket lifetime, so that a ticket is accepted once only.
 */
public class TicketIdCache {

	private static final int DEFAULT_LIFETIME = 600;

	private int ticketLifetime = DEFAULT_LIFETIME;

	// entries in the order put: {Long timestamp, byte[] ticket id}
	private LinkedList entries = new LinkedList();

	/**
	 * Seconds a ticket stays valid after its timestamp.
	 */
	public int getTicketLifetime() {
		return ticketLifetime;
	}

	/**
	 * Adds the id of an accepted ticket with its timestamp (ms). Ids older than the lifetime are
	 * dropped first; an id still held is a replay.
	 */
	public synchronized void put(long timestamp, byte[] ticketId) throws InvalidTicketException {
		long oldest = System.currentTimeMillis() - ticketLifetime * 1000L;
		for (Iterator i = entries.iterator(); i.hasNext();) {
			Object[] entry = (Object[]) i.next();
			if (((Long) entry[0]).longValue() < oldest) {
				i.remove();
			} else if (Arrays.equals((byte[]) entry[1], ticketId)) {
				throw new InvalidTicketException(" Ticket already used ");
			}
		}
		entries.add(new Object[] {Long.valueOf(timestamp), ticketId});
	}
}
