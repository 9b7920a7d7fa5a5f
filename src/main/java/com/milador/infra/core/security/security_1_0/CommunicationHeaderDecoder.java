/*
 * Reads the communication header at the start of a stream: a 2-byte size, a type byte and a flags
 * byte, keeping any bytes beyond the expected 4. Subclasses keep reading the rest of the message
 * from requestData after this constructor returns. getCommunicationHeader rebuilds exactly the
 * bytes that were read.
 */
package com.milador.infra.core.security.security_1_0;

import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CommunicationHeaderDecoder {

	/**
	 * Once the constructor returns, this stream is positioned just past the communication header.
	 */
	protected DataInputStream requestData = null;

	private short communicationHeaderSize = 0;

	private byte encryptionFlags = 0;

	private byte communicationType = 0;

	private byte[] excessiveBytes = null;

	public CommunicationHeaderDecoder(InputStream data) throws IOException,
			MiladorException {
		requestData = new DataInputStream(data);
		communicationHeaderSize = requestData.readShort();
		communicationType = requestData.readByte();
		encryptionFlags = requestData.readByte();
		// The size counts itself, the type and the flags, so 4 means no extras; a size of 6 reads
		// and keeps 2 extra bytes, and sizes below 4 read nothing more.
		int excessive = communicationHeaderSize - 4;
		if (excessive > 0) {
			Log.logWarning(" CommunicationHeader " + excessive
					+ " bytes longer than expected. ");
			excessiveBytes = new byte[excessive];
			requestData.readFully(excessiveBytes, 0, excessiveBytes.length);
		}

	}

	public short getCommunicationHeaderSize() {
		return communicationHeaderSize;
	}

	public byte getCommunicationType() {
		return communicationType;
	}

	public byte getEncryptionFlags() {
		return encryptionFlags;
	}

	public byte[] getCommunicationHeader() throws IOException {
		ByteArrayOutputStream byteStr = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(byteStr);
		dos.writeShort(communicationHeaderSize);
		dos.writeByte(communicationType);
		dos.writeByte(encryptionFlags);
		// Appending the kept extra bytes makes the rebuilt header equal to the bytes read,
		// including its declared size.
		if (excessiveBytes != null)
			dos.write(excessiveBytes, 0, excessiveBytes.length);
		return byteStr.toByteArray();
	}

}
