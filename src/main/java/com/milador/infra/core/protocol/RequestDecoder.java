package com.milador.infra.core.protocol;

import com.milador.patterncore.PidgetAddress;

import java.util.Iterator;
import java.util.Map;

/**
 * A decoded pen request: the trigger pidget address, the properties and the pages (see FORMAT.md).
 */
public interface RequestDecoder {

	/** Field id of the trigger pidget address: VALUEARRAY {LONG page address, SHORT pidget id}. */
	short TRIGGER_PIDGET_ADDRESS = 0x0001;

	/** Field id of a page: LONG page address. The strokes of the page follow it. */
	short PAGE = 0x0002;

	/** Field id of a stroke: VALUEARRAY {LONG start time, then INT x, INT y, BYTE force, INT time per sample}. */
	short STROKE = 0x0003;

	/** Property id of the pen id: LONG, the pen serial as packed by the pen. */
	short PEN_ID = 0x0010;

	/** Returns the ProtocolPage objects of the request in stream order. */
	Iterator getPages();

	/** Returns the properties of the request, Short id to Value. */
	Map getProperties();

	Value getPropertyValue(short id) throws UnknownFieldException;

	PidgetAddress getTriggerPidgetAddress();
}
