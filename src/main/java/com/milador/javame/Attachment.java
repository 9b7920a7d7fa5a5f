/*
 * Holds the bytes decoded from one attachment stroke with a cap counter and timestamp, and reads
 * the attachment type from the fifth byte. getAttachmentData hands out the stored array itself,
 * while getData gives subclasses a fresh copy.
 */
package com.milador.javame;

public class Attachment {

	/** Type indication bits for unknown types */
	public static final byte ATTACHMENT_TYPE_UNKNOWN = 0;

	/** Bits indicating that data is barcode */
	public static final byte ATTACHMENT_TYPE_BARCODE = 0x1;

	private byte[] m_data = null;

	private int m_capCounter;

	private long m_timeStamp;

	public Attachment(int capCounter, long timeStamp, byte[] data) {
		m_capCounter = capCounter;
		m_timeStamp = timeStamp;
		m_data = data;
	}

	public int getCapCounter() {
		return m_capCounter;
	}

	public long getTimeStamp() {
		return m_timeStamp;
	}

	public byte[] getAttachmentData() {
		return m_data;
	}

	/**
	 * Data shorter than five bytes has no type byte and counts as UNKNOWN; otherwise byte index 4
	 * is returned as is, so a value of 1 means BARCODE.
	 */
	public byte getType() {
		if (m_data.length < 5) {
			return ATTACHMENT_TYPE_UNKNOWN;
		}

		return m_data[4]; // 5th byte is attachment type.
	}

	/**
	 * Unknown types print without their data bytes.
	 */
	public String toString() {
		final byte type = getType();
		if (type == ATTACHMENT_TYPE_UNKNOWN) {
			return "{Attachment type=UNKNOWN}";
		}
		return new StringBuffer()
				.append("{Attachment type=")
				.append(type)
				.append(" data=")
				.append(bytesToString(m_data))
				.append("}").toString();
	}

	private static String bytesToString(byte[] data) {
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(data[i]);
		}
		return sb.append(']').toString();
	}

	protected byte[] getData() {
		byte[] newMem = new byte[m_data.length];
		System.arraycopy(m_data, 0, newMem, 0, m_data.length);
		return newMem;
	}
}
