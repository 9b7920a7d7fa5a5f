package com.milador.patterncore;

/**
 * The page address of the server side: the pen's packed page address (javame.PageAddress), refused with
 * MalformedPageAddressException, and compared level by level with wildcards (isSupersetOf).
 */
public class PageAddress extends com.milador.javame.PageAddress {

	public PageAddress(long idPageAddress) {
		super(idPageAddress);
	}

	public PageAddress(String pa) throws MalformedPageAddressException {
		super(parse(pa));
	}

	private static long parse(String pa) throws MalformedPageAddressException {
		try {
			return new com.milador.javame.PageAddress(pa).longValue();
		} catch (PageAddressException e) {
			throw new MalformedPageAddressException(e.getMessage());
		}
	}

	/**
	 * True when every level of this address is a wildcard or equals that level of the other
	 * address, e.g. 1.2.*.* is a superset of 1.2.3.4 and of itself.
	 */
	public boolean isSupersetOf(PageAddress other) {
		for (int type = SECTION; type <= PAGE; type++) {
			int value = getElementValue(type);
			if (value != ALL && value != other.getElementValue(type)) {
				return false;
			}
		}
		return true;
	}
}
