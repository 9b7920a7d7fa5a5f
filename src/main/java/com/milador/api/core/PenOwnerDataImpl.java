/*
 * Reads the owner's email, vCard, locale and cell phone as Unicode text once, when the object is
 * built, and each one that cannot be read stays null.
 */
package com.milador.api.core;

import com.milador.infra.core.pensoftware.PropertySet;
import com.milador.infra.core.protocol.RequestDecoder;

/**
 * The pen owner data of a request's properties.
 */
class PenOwnerDataImpl implements PenOwnerData {

	private final String email;

	private final String vCard;

	private final String locale;

	private final String cellPhone;

	PenOwnerDataImpl(RequestDecoder request) {
		email = text(request, PropertySet.PEN_OWNER_EMAIL);
		vCard = text(request, PropertySet.PEN_OWNER_VCARD);
		locale = text(request, PropertySet.PEN_OWNER_LOCALE);
		cellPhone = text(request, PropertySet.PEN_OWNER_CELL_PHONE);
	}

	/**
	 * A request that carries even one of the four properties counts as not empty.
	 */
	public boolean isEmpty() {
		return email == null && vCard == null && locale == null && cellPhone == null;
	}

	public String getEmail() {
		return email;
	}

	public String getVCard() {
		return vCard;
	}

	public String getLocale() {
		return locale;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	private static String text(RequestDecoder request, PropertySet.PropertyDescriptor property) {
		try {
			return request.getPropertyValue(property.getId()).unicodeValue();
		} catch (Exception e) {
			return null;
		}
	}
}
