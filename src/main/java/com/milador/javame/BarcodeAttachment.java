package com.milador.javame;

public class BarcodeAttachment extends Attachment {

	/** Type indication bit for unknown types */
	public static final byte BARCODE_TYPE_UNKNOWN = 0;

	/** Bit indicating that barcode is codabar */
	public static final byte BARCODE_CODABAR = 0x1;

	/** Bit indicating that barcode is ean13, jan13 or upc-a */
	public static final byte BARCODE_EAN13_JAN13_UPC_A = 0x2;

	/** Bit indicating that barcode is Ean8 */
	public static final byte BARCODE_EAN8 = 0x3;

	/** Bit indicating that barcode is code39 */
	public static final byte BARCODE_CODE_39 = 0x4;

	/** Bit indicating that barcode is code128 */
	public static final byte BARCODE_CODE_128 = 0x5;

	/** Bit indicating that barcode is interleaved 2/5 */
	public static final byte BARCODE_INTERLEAVED_2_5 = 0x6;

	private byte[] m_barcode = null;

	/**
	 * Throws IllegalArgumentException unless byte 4 marks a barcode.
	 */
	protected BarcodeAttachment(int capCounter, long timeStamp, byte[] data) {
		super(capCounter, timeStamp, data);
		if (getType() != Attachment.ATTACHMENT_TYPE_BARCODE) {
			throw new IllegalArgumentException(
					"BarcodeAttachment(..) requires data of type ATTACHMENT_TYPE_BARCODE");
		}
	}

	/**
	 * The extracted array always has at least one element, so the first byte is always returned.
	 */
	public byte getBarcodeType() {
		getBarcode();

		if (m_barcode.length >= 1) {
			return m_barcode[0];
		}

		return BARCODE_TYPE_UNKNOWN;
	}

	/**
	 * The barcode is extracted once and cached. The string joins each byte in decimal, for example
	 * {3,1,2} gives "312". Bytes above 127 appear negative.
	 */
	public String getBarcode() {
		final byte[] data = super.getData();

		if (m_barcode == null) {
			m_barcode = extractBarcode(data);
		}

		String barcode = "";
		for (int i = 0; i < m_barcode.length; ++i) {
			barcode += m_barcode[i];
		}

		return barcode;
	}

	public byte[] getBarcodeAsByteArray() {
		final byte[] data = super.getData();

		if (m_barcode == null) {
			m_barcode = extractBarcode(data);
		}

		return m_barcode;

	}

	/**
	 * Byte 9 is the barcode type, byte 14 the digit count, and the digits start at byte 15. With
	 * 20 bytes and a count of 10, the length is min(11, 6) = 6, giving the type plus 5 digits.
	 */
	private byte[] extractBarcode(byte[] data) {
		int length = 1;

		// Data shorter than 15 bytes yields only the type byte.
		if (data.length >= 15) {
			length = Math.min((data[14] & 0xFF) + 1, data.length - 14);
		}

		byte[] barcode = new byte[length];

		// First add the barcode type
		barcode[0] = data.length > 9 ? data[9] : BARCODE_TYPE_UNKNOWN;

		for (int i = 1; i < barcode.length; ++i) {
			barcode[i] = data[i + 14];
		}

		return barcode;
	}

	public String toString() {
		return new StringBuffer().append("{BarcodeAttachment barcode=")
				.append(getBarcode()).append("}").toString();
	}
}
