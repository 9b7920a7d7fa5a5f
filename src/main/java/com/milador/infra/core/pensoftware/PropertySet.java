package com.milador.infra.core.pensoftware;

import com.milador.infra.core.protocol.RequestDecoder;

/**
 * The properties of the pen-data format (infra/core/protocol/FORMAT.md) that the pen software
 * sends and reads, with their value types.
 */
public class PropertySet {

	/** A property id. */
	public static class PropertyDescriptor {

		public final short id;

		private final String name;

		PropertyDescriptor(int id, String name) {
			this.id = (short) id;
			this.name = name;
		}

		public short getId() {
			return id;
		}

		public String toString() {
			return name + " (0x" + Integer.toHexString(id) + ")";
		}
	}

	private PropertySet() {
	}

	// Sent by the pen.

	/** LONG: the pen serial. */
	public static final PropertyDescriptor PEN_ID = new PropertyDescriptor(RequestDecoder.PEN_ID, "PEN_ID");

	/** SHORT: major version in the upper byte, minor in the lower one, e.g. 0x0200 for 2.0. */
	public static final PropertyDescriptor PEN_SOFTWARE_VERSION = new PropertyDescriptor(0x0011, "PEN_SOFTWARE_VERSION");

	/** LONG: ms to add to the pen's sample times to get the server's time. */
	public static final PropertyDescriptor DAS_DIFF = new PropertyDescriptor(0x0020, "DAS_DIFF");

	/** LONG: the pen's clock when it sent the request, ms since 1970. */
	public static final PropertyDescriptor SYSTEM_TIME = new PropertyDescriptor(0x0021, "SYSTEM_TIME");

	/** LONG: the id of the pen's transaction. */
	public static final PropertyDescriptor TRANSACTION_ID = new PropertyDescriptor(0x0022, "TRANSACTION_ID");

	/** INT: the pen's capability flags. */
	public static final PropertyDescriptor PEN_CAPABILITIES = new PropertyDescriptor(0x0024, "PEN_CAPABILITIES");

	/** UNICODE: the modem or phone the pen sent through. */
	public static final PropertyDescriptor MODEM = new PropertyDescriptor(0x0030, "MODEM");

	/** BINARY: data of the transaction that the pen passes on. */
	public static final PropertyDescriptor TRANSACTION_DATA = new PropertyDescriptor(0x0031, "TRANSACTION_DATA");

	/** BYTE: battery level in percent. */
	public static final PropertyDescriptor PEN_BATTERY_LEVEL = new PropertyDescriptor(0x0032, "PEN_BATTERY_LEVEL");

	/** INT: free memory in kB. */
	public static final PropertyDescriptor PEN_FREE_MEMORY = new PropertyDescriptor(0x0033, "PEN_FREE_MEMORY");

	/** BOOLEAN: the user's answer to a USER_AUTHENTICATE. */
	public static final PropertyDescriptor RESULT_AUTHENTICATION = new PropertyDescriptor(0x0040, "RESULT_AUTHENTICATION");

	/** BOOLEAN: the user's answer to a USER_CONFIRM. */
	public static final PropertyDescriptor RESULT_CONFIRM = new PropertyDescriptor(0x0041, "RESULT_CONFIRM");

	/** UNICODE, personal. */
	public static final PropertyDescriptor PEN_OWNER_EMAIL = new PropertyDescriptor(0x0100, "PEN_OWNER_EMAIL");

	/** UNICODE, personal. */
	public static final PropertyDescriptor PEN_OWNER_VCARD = new PropertyDescriptor(0x0101, "PEN_OWNER_VCARD");

	/** UNICODE, personal, e.g. "sv_SE". */
	public static final PropertyDescriptor PEN_OWNER_LOCALE = new PropertyDescriptor(0x0102, "PEN_OWNER_LOCALE");

	/** UNICODE, personal. */
	public static final PropertyDescriptor PEN_OWNER_CELL_PHONE = new PropertyDescriptor(0x0103, "PEN_OWNER_CELL_PHONE");

	// Sent to the pen in a response.

	/** BYTE: one of Constants.Operations. */
	public static final PropertyDescriptor RESPONSE_OPERATION = new PropertyDescriptor(0x1000, "RESPONSE_OPERATION");

	/** UNICODE: the service that answers. */
	public static final PropertyDescriptor SERVICE_NAME = new PropertyDescriptor(0x1001, "SERVICE_NAME");

	/** UNICODE: the message the pen shows. */
	public static final PropertyDescriptor APPLICATION_MESSAGE = new PropertyDescriptor(0x1002, "APPLICATION_MESSAGE");

	/** UNICODE: the service the pen should use next. */
	public static final PropertyDescriptor RECOMMENDED_SERVICE = new PropertyDescriptor(0x1003, "RECOMMENDED_SERVICE");

	/** UNICODE: the question a USER_CONFIRM asks. */
	public static final PropertyDescriptor CONFIRM_TEXT = new PropertyDescriptor(0x1004, "CONFIRM_TEXT");

	/** VALUEARRAY of LONG: the page addresses the pen keeps after a COMMIT. */
	public static final PropertyDescriptor PERSIST_PAGES = new PropertyDescriptor(0x1005, "PERSIST_PAGES");

	/** VALUEARRAY of LONG: the page addresses (wildcards allowed) the pen sends next. */
	public static final PropertyDescriptor REQUESTED_PAGES = new PropertyDescriptor(0x1006, "REQUESTED_PAGES");

	/** VALUEARRAY of SHORT: the property ids the pen sends next. */
	public static final PropertyDescriptor REQUESTED_PROPERTIES = new PropertyDescriptor(0x1007, "REQUESTED_PROPERTIES");

	/** INT: the most pages the pen sends next. */
	public static final PropertyDescriptor MAX_PAGES = new PropertyDescriptor(0x1008, "MAX_PAGES");
}
