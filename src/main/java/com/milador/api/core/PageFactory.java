package com.milador.api.core;

import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.pad.PadParser;

/**
 * Makes the pages of a request with their definitions from the PADs.
 */
class PageFactory {

	private PageFactory() {
	}

	/** A page of a print-on-demand document: the PAD page of the given number. */
	static Page create(PenImpl pen, PadParserStorage storage, PageAddress address, ProtocolPage page,
			int pageNumber, long transactionId, long penId, long timeDiff) throws PageCreationException {
		return new PageImpl(address.toString(), podPage(storage, address, pageNumber), pen, page,
				transactionId, penId, timeDiff);
	}

	/** A page defined by the storage's PAD for the address; an UndefinedPage if there is none. */
	static Page create(PenImpl pen, PadParserStorage storage, PageAddress address, ProtocolPage page,
			long transactionId, long penId, long timeDiff) throws PageCreationException {
		PadParser parser = storage.getPadParser(address);
		PadParser.PadPage template = parser == null ? null : parser.getPage(address);
		if (template == null) {
			return new UndefinedPage(address.toString(), pen, page, transactionId, penId, timeDiff);
		}
		return new PageImpl(address.toString(), template, pen, page, transactionId, penId, timeDiff);
	}

	/**
	 * A page defined by the PAD for its address; a default PAD defines every page by its own page
	 * of the address or else by its first page.
	 */
	static Page create(PenImpl pen, PadParser parser, ProtocolPage page, long transactionId,
			long penId, long timeDiff, boolean defaultPad) throws PageCreationException {
		PadParser.PadPage template = parser.getPage(page.getPageAddress());
		if (template == null && defaultPad && parser.getNumberOfPages() > 0) {
			template = parser.getPage(0);
		}
		if (template == null) {
			throw new PageCreationException("PAD " + parser.getName() + " has no page "
					+ page.getPageAddress());
		}
		return new PageImpl(page.getPageAddress().toString(), template, pen, page, transactionId,
				penId, timeDiff);
	}

	/** The page with other strokes, e.g. those of one logical book. */
	static Page create(PenImpl pen, Page page, PenStrokes strokes) {
		PenStrokesImpl copy = new PenStrokesImpl();
		for (java.util.Iterator it = strokes.getIterator(); it.hasNext();) {
			copy.add((PenStroke) it.next());
		}
		return new PageImpl(page.getPageAddress(), ((PageImpl) page).getTemplate(), copy);
	}

	/** A page of a print-on-demand document that the pen wrote nothing on. */
	static Page createEmptyPage(PadParserStorage storage, PageAddress address, int pageNumber)
			throws PageCreationException {
		return new PageImpl(address.toString(), podPage(storage, address, pageNumber),
				new PenStrokesImpl());
	}

	private static PadParser.PadPage podPage(PadParserStorage storage, PageAddress address,
			int pageNumber) throws PageCreationException {
		PadParser parser = storage.getPadParser(address);
		if (parser == null || pageNumber < 0 || pageNumber >= parser.getNumberOfPages()) {
			throw new PageCreationException("The document has no page " + pageNumber + " (address "
					+ address + ")");
		}
		return parser.getPage(pageNumber);
	}
}
