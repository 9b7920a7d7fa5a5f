/*
 * Writes the 4-byte communication header (size, type, flags) after checking that the flag
 * combination is allowed for the type. setEncryptionFlag ORs flags together and nothing clears
 * them, so a flag stays set for the life of the encoder. buildCommunicationHeader leaves a fresh
 * byteStream and dos in protected fields so that a subclass can append further data.
 */
package com.milador.infra.core.security.security_1_0;

import com.milador.util.MiladorException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CommunicationHeaderEncoder {

	protected ByteArrayOutputStream byteStream = null;

	protected DataOutputStream dos = null;

	private byte encryptionFlags = 0;

	private byte communicationType = 0;

	protected byte getCommunicationType() {
		return communicationType;
	}

	protected byte getEncryptionFlags() {
		return encryptionFlags;
	}

	public void setCommunicationType(byte type) {
		communicationType = type;
	}

	public void setEncryptionFlag(byte flag) {
		// ORing means flags only accumulate: setting 2 then 8 gives 10, which type 1 accepts.
		encryptionFlags |= flag;
	}

	/**
	 * Each call replaces byteStream and dos, so any output from an earlier call is dropped.
	 */
	protected void buildCommunicationHeader() throws IOException,
			MiladorException {
		byteStream = new ByteArrayOutputStream();
		dos = new DataOutputStream(byteStream);
		// each communication type allows only certain encryption flag combinations
		switch (communicationType) {
		case 0:
			if (encryptionFlags != 0 && encryptionFlags != 2) {
				encryptionError();
			}
			break;
		case 1:
			if (encryptionFlags != 0 && encryptionFlags != 2
					&& encryptionFlags != 10
					&& encryptionFlags != 14) {
				encryptionError();
			}
			break;
		case 2:
			if (encryptionFlags != 0 && encryptionFlags != 2
					&& encryptionFlags != 6) {
				encryptionError();
			}
			break;
		case 3:
			if (encryptionFlags != 0 && encryptionFlags != 2) {
				encryptionError();
			}
			break;
		// Only types 0 to 3 are valid; any other type fails before anything is written.
		default:
			throw new MiladorException("Invalid communication type "
					+ communicationType);
		}
		// The fixed size 4 covers this short and the two bytes after it; the decoder treats a
		// larger size as extra bytes.
		dos.writeShort(4);
		dos.writeByte(communicationType);
		dos.writeByte(encryptionFlags);
	}

	private void encryptionError() throws MiladorException {
		throw new MiladorException("Invalid security scheme " + encryptionFlags
				+ " for communication type " + communicationType);
	}
}
