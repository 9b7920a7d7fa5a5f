package com.milador.patterncore;

import java.util.Vector;

/**
 * Packs section, segment, shelf, book and page into one long at bits 52, 40, 24, 12 and 0. A field
 * with all its bits set means wildcard.
 * The server side's copy of javame.PageAddress, with {@link #isSupersetOf(PageAddress)}.
 */
public class PageAddress {

	private long pageAddress;

	public static final String DELIMITER = ".";
	private static final String ALL_QUANTIFIER = "*";
	public static final int ALL = -1;

	public static final int SECTION = 0;
	public static final int SEGMENT = 1;
	public static final int SHELF = 2;
	public static final int BOOK = 3;
	public static final int PAGE = 4;

	private static final String[] levels = new String[] { "section", "segment",
			"shelf", "book", "page" };

	private static final int MASK_BITS[] = { 52, 40, 24, 12, 0 };
	private static final long MASKS[] = { 0xFFF, 0xFFF, 0xFFFF, 0xFFF, 0xFFF };
	private static final long ALL_MASKS[] = { 0xFFF0000000000000L,
			0x000FFF0000000000L, 0x000000FFFF000000L, 0x0000000000FFF000L,
			0x0000000000000FFFL };
	private static final long ZERO_MASK = 0;
	private static final long LONG_MASK = 0xFFFFFFFFFFFFFFFFL;

	public PageAddress(long idPageAddress) {
		this.pageAddress = idPageAddress;
	}

	public PageAddress(int segment, int shelf, int book, int page)
			throws MalformedPageAddressException {
		initAddress(SECTION, segment, shelf, book, page);
	}

	private void initAddress(int sect, int seg, int shelf, int book, int page)
			throws MalformedPageAddressException {
		setElementValue(SECTION, sect);
		setElementValue(SEGMENT, seg);
		setElementValue(SHELF, shelf);
		setElementValue(BOOK, book);
		setElementValue(PAGE, page);

		validateAddress();
	}

	private void validateAddress() throws MalformedPageAddressException {
		int magnitude = getMagnitude();

		for (int i = 1; i < 4; i++) {
			if (isAll(i) && i < magnitude) {
				throw new MalformedPageAddressException("Wildcards can only be followed by other wildcards.");
			}
		}
	}

	/**
	 * Returns the lowest level index (0-4) at or above which every level is a wildcard, or 4 if
	 * the page is set. For example, 1.2.*.* gives 2 (SHELF).
	 */
	public int getMagnitude() {
		int magnitude = 4;

		getElementValue(PAGE);
		while (isAll(magnitude) && magnitude > 0) {
			// Just counting down to 0
			getElementValue(--magnitude);
		}

		return magnitude;
	}

	public void setElementValue(int type, int value)
			throws MalformedPageAddressException {
		long level = (long) value;

		// A value of -1 sets every bit of the field. For page this gives 0xFFF, so an all-ones
		// value cannot be stored as a real number.
		if (level == ALL) {
			pageAddress |= ALL_MASKS[type];
		} else if (level >= MASKS[type]) {
			throw new MalformedPageAddressException("Tried to set element '"
					+ levels[type] + "' to " + level
					+ ". It may only have values less than "
					+ (MASKS[type] - 1) + ".");
		} else {
			// The field is cleared before the OR so that an earlier value or wildcard does not
			// merge with the new one.
			pageAddress &= ~ALL_MASKS[type];
			pageAddress |= (level << MASK_BITS[type]);
		}
	}

	/**
	 * Empty tokens are kept: "1..2" gives {"1","","2"} and "" gives {""}. An empty token then
	 * fails parseInt.
	 */
	private static String[] tokenize(String s, String delim) {
		Vector v = new Vector();
		int p2 = 0;

		while ((p2 = s.indexOf(delim)) >= 0) {
			String token = s.substring(0, p2);
			v.addElement(token);

			s = s.substring(p2 + 1);
		}

		v.addElement(s);

		String[] tokens = new String[v.size()];
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = (String) v.elementAt(i);
		}

		return tokens;
	}

	/**
	 * Accepts up to four dot-separated fields, segment.shelf.book.page. "*" is a wildcard and
	 * missing trailing fields become wildcards, so "5.3" gives 5.3.*.*. Section is always 0.
	 */
	public PageAddress(String pa) throws MalformedPageAddressException {
		int[] addressParts = new int[4];

		String[] tok = tokenize(pa, DELIMITER);

		if (tok.length > 4) {
			throw new MalformedPageAddressException("Too many position");
		}

		int i;
		for (i = 0; i < tok.length; ++i) {
			String token = tok[i];
			if (token.equals(ALL_QUANTIFIER)) {
				addressParts[i] = ALL;
			} else {
				try {
					addressParts[i] = Integer.parseInt(token);
				} catch (NumberFormatException nfe) {
					throw new MalformedPageAddressException(nfe.toString());
				}
			}
		}

		for (; i < addressParts.length; ++i) {
			addressParts[i] = ALL;
		}

		initAddress(SECTION, addressParts[SECTION], addressParts[SEGMENT],
				addressParts[SHELF], addressParts[BOOK]);
	}

	public long longValue() {
		return pageAddress;
	}

	public boolean equals(Object o) {
		if (o instanceof PageAddress) {
			return ((PageAddress) o).longValue() == longValue();
		}
		return false;
	}

	/**
	 * True when every level of this address is a wildcard or equals that level of the other
	 * address, e.g. 1.2.*.* is a superset of 1.2.3.4 and of itself.
	 */
	public boolean isSupersetOf(PageAddress other) {
		for (int type = SECTION; type <= PAGE; type++) {
			if (!isAll(type) && getElementValue(type) != other.getElementValue(type)) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		// Hashes the packed long, consistent with equals.
		return (new Long(pageAddress)).hashCode();
	}

	public int getElementValue(int type) {
		int value = 0;

		if (isAll(type)) {
			value = ALL;
		} else {
			value = (int) ((pageAddress >> MASK_BITS[type]) & MASKS[type]);
		}

		return value;
	}

	private boolean isAll(int type) {
		return ((pageAddress & ALL_MASKS[type]) == ALL_MASKS[type]);
	}

	public int getSection() {
		return 0;
	}

	public int getSegment() {
		return getElementValue(SEGMENT);
	}

	public int getShelf() {
		return getElementValue(SHELF);
	}

	public int getBook() {
		return getElementValue(BOOK);
	}

	public int getPage() {
		return getElementValue(PAGE);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append(elementToString(SEGMENT));
		buf.append(DELIMITER);
		buf.append(elementToString(SHELF));
		buf.append(DELIMITER);
		buf.append(elementToString(BOOK));
		buf.append(DELIMITER);
		buf.append(elementToString(PAGE));

		return buf.toString();
	}

	private String elementToString(int type) {
		if (isAll(type)) {
			return ALL_QUANTIFIER;
		} else {
			return Integer.toString(getElementValue(type));
		}
	}
}
