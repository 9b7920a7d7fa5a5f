package com.milador.infra.core.security.security_2_0;

import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents the communication Header Used with decoders for communication headers Decodes and provides service for all global communication header attributes Keeps the rest of the header
 */
public abstract class CommunicationHeaderDecoder
{

	/*
	 * The DataInputStream where content is to be read.
	 */
	protected DataInputStream requestData = null;

	private short communicationHeaderSize = 0;
	private byte encryptionFlags = 0;
	private byte communicationType = 0;
	private byte[] excessiveBytes = null;

	// Construction/initialization /////////////////////////////////

	/**
	 * Creates a new CommunicationHeaderDecoder object using the supplied stream for input. Expects the Input stream to be positioned where data should be read.
	 *
	 * @param in the inputstream
	 *
	 * @exception MiladorException
	 * @exception IOException
	 */
	public CommunicationHeaderDecoder(InputStream in) throws IOException, MiladorException
	{
		requestData = new DataInputStream(in);

		this.communicationHeaderSize = requestData.readShort();
		this.communicationType = requestData.readByte();
		this.encryptionFlags = requestData.readByte();
		int extraLength = this.communicationHeaderSize - 4;

		if(extraLength > 0)
		{
			Log.logWarning(" CommunicationHeader " + extraLength + " bytes longer than expected. ");
			this.excessiveBytes = new byte[extraLength];
			requestData.readFully(this.excessiveBytes, 0, this.excessiveBytes.length);
		} // endif

	} // end CommunicationHeaderDecoder

	//	Service//////////////////////////////////////////////////////

	/**
	 * Get io.security.headersize
	 *
	 * @return the <code>short</code>
	 */
	public short getCommunicationHeaderSize()
	{
		return communicationHeaderSize;
	}

	/**
	 * Get io.security.commtype
	 *
	 * @return the <code>byte</code>
	 */
	public byte getCommunicationType()
	{
		return this.communicationType;
	}

	/**
	 * Get io.security.encryption
	 *
	 * @return the <code>byte</code>
	 */
	public byte getEncryptionFlags()
	{
		return this.encryptionFlags;
	}

	/**
	 * Encodes the communication header into a byte array
	 *
	 * @return the <code>byte[]</code>
	 *
	 * @throws IOException
	 */
	public byte[] getCommunicationHeader() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeShort(this.communicationHeaderSize);
		dos.writeByte(this.communicationType);
		dos.writeByte(this.encryptionFlags);

		if(this.excessiveBytes != null)
		{
			dos.write(this.excessiveBytes, 0, this.excessiveBytes.length);
		}
		return baos.toByteArray();
	}

} // end CommunicationHeaderDecoder
