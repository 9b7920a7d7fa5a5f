package com.milador.api.core;

import com.milador.infra.core.protocol.ProtocolPage;

/**
 * A page of a request that no PAD of the application defines. It has strokes but no areas.
 */
public class UndefinedPage extends PageImpl {

	UndefinedPage(String pageAddress, PenImpl pen, ProtocolPage protocolPage, long transactionId,
			long penId, long timeDiff) {
		super(pageAddress, null, pen, protocolPage, transactionId, penId, timeDiff);
	}
}
