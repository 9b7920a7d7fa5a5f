package com.milador.infra.core.pensoftware;

import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.infra.core.protocol.ResponseEncoder;
import com.milador.infra.core.protocol.UnknownFieldException;
import com.milador.infra.core.protocol.ValueFactory;
import com.milador.util.MiladorException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Writes the answers to a pen as properties (PropertySet) for the pen's software: the request's
 * PEN_ID, RESPONSE_OPERATION, then SERVICE_NAME and the other fields that are given. Empty texts
 * are left out; texts are cut to the length the pen shows.
 */
public class PenResponseFactory {

	private PenResponseFactory() {
	}

	public static void createAshCommitResponse(PenSoftware software, ResponseEncoder encoder,
			RequestDecoder request, String service, long[] persistPages, String message,
			String recommendedService) throws IOException, MiladorException {
		begin(encoder, request, Constants.Operations.COMMIT, service);
		addText(software, encoder, PropertySet.APPLICATION_MESSAGE, message);
		addText(software, encoder, PropertySet.RECOMMENDED_SERVICE, recommendedService);
		if (persistPages != null && persistPages.length > 0) {
			encoder.addProperty(PropertySet.PERSIST_PAGES.getId(), addresses(persistPages));
		}
	}

	public static void createAshAbortResponse(PenSoftware software, ResponseEncoder encoder,
			RequestDecoder request, String service, String message, String recommendedService)
			throws IOException, MiladorException {
		begin(encoder, request, Constants.Operations.ABORT, service);
		addText(software, encoder, PropertySet.APPLICATION_MESSAGE, message);
		addText(software, encoder, PropertySet.RECOMMENDED_SERVICE, recommendedService);
	}

	/**
	 * Writes a REDIRECT, USER_CONFIRM or USER_AUTHENTICATE (Constants.Operations). The first text
	 * is the question of a USER_CONFIRM; the second is the recommended service of a REDIRECT and
	 * the message of the others. maxPages below 0 leaves the pen's own limit.
	 *
	 * @throws MiladorException for a user dialog to pen software that has none
	 */
	public static void createAshRedirectResponse(PenSoftware software, RequestDecoder request,
			ResponseEncoder encoder, int operation, String service, PropertyAccess access,
			long[] pageAddresses, int maxPages, String firstText, String secondText)
			throws IOException, MiladorException {
		if (operation != Constants.Operations.REDIRECT && !software.hasUserDialogs()) {
			throw new MiladorException("Pen software " + software.getVersion()
					+ " has no user dialog for operation " + operation);
		}
		begin(encoder, request, (byte) operation, service);
		if (pageAddresses.length > 0) {
			encoder.addProperty(PropertySet.REQUESTED_PAGES.getId(), addresses(pageAddresses));
		}
		ArrayList ids = new ArrayList();
		for (Iterator it = access.getRequested().iterator(); it.hasNext();) {
			ids.add(ValueFactory.create(((Short) it.next()).shortValue()));
		}
		if (!ids.isEmpty()) {
			encoder.addProperty(PropertySet.REQUESTED_PROPERTIES.getId(), ValueFactory.create(ids));
		}
		if (maxPages >= 0) {
			encoder.addProperty(PropertySet.MAX_PAGES.getId(), ValueFactory.create(maxPages));
		}
		addText(software, encoder, PropertySet.CONFIRM_TEXT, firstText);
		addText(software, encoder, operation == Constants.Operations.REDIRECT
				? PropertySet.RECOMMENDED_SERVICE : PropertySet.APPLICATION_MESSAGE, secondText);
	}

	private static void begin(ResponseEncoder encoder, RequestDecoder request, byte operation,
			String service) throws IOException, MiladorException {
		try {
			encoder.addProperty(PropertySet.PEN_ID.getId(), request.getPropertyValue(PropertySet.PEN_ID.getId()));
		} catch (UnknownFieldException e) {
			// a request without pen id gets an answer without one
		}
		encoder.addProperty(PropertySet.RESPONSE_OPERATION.getId(), ValueFactory.create(operation));
		if (service != null) {
			encoder.addProperty(PropertySet.SERVICE_NAME.getId(), ValueFactory.create(service));
		}
	}

	private static void addText(PenSoftware software, ResponseEncoder encoder,
			PropertySet.PropertyDescriptor property, String text) throws IOException, MiladorException {
		if (text != null && text.length() > 0) {
			encoder.addProperty(property.getId(), ValueFactory.create(software.fitText(text)));
		}
	}

	private static com.milador.infra.core.protocol.Value addresses(long[] addresses) {
		ArrayList values = new ArrayList();
		for (int i = 0; i < addresses.length; i++) {
			values.add(ValueFactory.create(addresses[i]));
		}
		return ValueFactory.create(values);
	}
}
