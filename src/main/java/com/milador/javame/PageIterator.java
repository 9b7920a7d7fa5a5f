package com.milador.javame;

import com.milador.infra.core.protocol.ProtocolPage;

import java.util.Iterator;

/**
 * Walks the pages of a PGC file in file order.
 */
public class PageIterator {

	private final Iterator pages;

	PageIterator(Iterator protocolPages) {
		pages = protocolPages;
	}

	public boolean hasMorePages() {
		return pages.hasNext();
	}

	public Page nextPage() {
		return new Page((ProtocolPage) pages.next());
	}
}
