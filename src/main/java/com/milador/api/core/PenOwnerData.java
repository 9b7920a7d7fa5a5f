package com.milador.api.core;

/**
 * What the pen tells of its owner: the personal properties of the request, null where not sent.
 */
public interface PenOwnerData {

	/** Whether the request holds none of the owner's properties. */
	boolean isEmpty();

	String getEmail();

	String getVCard();

	String getLocale();

	String getCellPhone();
}
