package com.milador.api.core;

import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.infra.core.protocol.ProtocolStroke;
import com.milador.patterncore.pad.PadParser;

import java.util.Iterator;

/**
 * A page with its definition from a PAD (null for none). The strokes of a request's page are
 * made when first asked for, so that the styles of all the request's style pages apply to them.
 */
class PageImpl implements Page {

	private final String pageAddress;

	private final PadParser.PadPage template;

	private final PenImpl pen;

	private final ProtocolPage protocolPage;

	private final long transactionId;

	private final long penId;

	private final long timeDiff;

	private PenStrokesImpl strokes;

	/** A page of a request, its strokes from the protocol page. */
	PageImpl(String pageAddress, PadParser.PadPage template, PenImpl pen, ProtocolPage protocolPage,
			long transactionId, long penId, long timeDiff) {
		this.pageAddress = pageAddress;
		this.template = template;
		this.pen = pen;
		this.protocolPage = protocolPage;
		this.transactionId = transactionId;
		this.penId = penId;
		this.timeDiff = timeDiff;
	}

	/** A page with the given strokes. */
	PageImpl(String pageAddress, PadParser.PadPage template, PenStrokesImpl strokes) {
		this(pageAddress, template, null, null, 0, 0, 0);
		this.strokes = strokes;
	}

	public String getPageAddress() {
		return pageAddress;
	}

	PadParser.PadPage getTemplate() {
		return template;
	}

	/**
	 * Sample times are the pen's plus the time difference; colour and line width are those of
	 * the style chosen last before the stroke.
	 */
	public synchronized PenStrokes getPenStrokesAndAttachmentStrokes() {
		if (strokes == null) {
			strokes = new PenStrokesImpl();
			StyleMap styles = null;
			try {
				styles = pen.hasStyleMap() ? pen.getStyleMap() : null;
			} catch (PageException e) {
				// without the style pages the strokes keep the default style
			}
			for (Iterator it = protocolPage.getStrokes(); it.hasNext();) {
				ProtocolStroke protocolStroke = (ProtocolStroke) it.next();
				PenStrokeImpl stroke = new PenStrokeImpl();
				for (int i = 0; i < protocolStroke.getSampleCount(); i++) {
					stroke.addSampleInEighths(protocolStroke.getX(i), protocolStroke.getY(i),
							protocolStroke.getForce(i), protocolStroke.getTime(i) + timeDiff);
				}
				stroke.setPenId(penId);
				stroke.setTransactionId(transactionId);
				if (styles != null) {
					styles.applyStyle(stroke, protocolStroke.getStartTime());
				}
				strokes.add(stroke);
			}
		}
		return strokes;
	}
}
