package com.milador.infra.core.pensoftware;

/**
 * Constants of the pen software.
 */
public class Constants {

	private Constants() {
	}

	/** The range of the ids of the pen owner's personal properties. */
	public static class PersonalProperties {

		public static final short FIRST = 0x0100;

		public static final short LAST = 0x01FF;

		private PersonalProperties() {
		}
	}

	/** The answers to the pen: the value of PropertySet.RESPONSE_OPERATION. */
	public static class Operations {

		/** The pen sends the given pages and properties to the service. */
		public static final byte REDIRECT = 0;

		/** The pen asks the user to confirm, then sends RESULT_CONFIRM. */
		public static final byte USER_CONFIRM = 1;

		/** The pen asks the user to authenticate, then sends RESULT_AUTHENTICATION. */
		public static final byte USER_AUTHENTICATE = 2;

		/** The transaction is done; the pen may delete its pages, except those to persist. */
		public static final byte COMMIT = 3;

		/** The transaction failed; the pen keeps its pages. */
		public static final byte ABORT = 4;

		private Operations() {
		}
	}
}
