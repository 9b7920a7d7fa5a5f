/*
 * Returns the pen id and the transaction id by reading the matching request property on every
 * call, without caching.
 */
package com.milador.api.core;

import com.milador.infra.core.pensoftware.PropertySet;
import com.milador.infra.core.protocol.RequestDecoder;

/**
 * The pen data of a request's properties.
 */
class PenDataImpl implements PenData {

	private final RequestDecoder request;

	PenDataImpl(RequestDecoder request) {
		this.request = request;
	}

	public long getPenId() throws NoSuchPropertyException {
		return longProperty(PropertySet.PEN_ID);
	}

	public long getTransactionId() throws NoSuchPropertyException {
		return longProperty(PropertySet.TRANSACTION_ID);
	}

	private long longProperty(PropertySet.PropertyDescriptor property) throws NoSuchPropertyException {
		try {
			return request.getPropertyValue(property.getId()).longValue();
		} catch (Exception e) {
			throw new NoSuchPropertyException("No property " + property + ": " + e.getMessage());
		}
	}
}
