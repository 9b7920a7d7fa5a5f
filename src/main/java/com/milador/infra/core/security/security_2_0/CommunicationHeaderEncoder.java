package com.milador.infra.core.security.security_2_0;

import com.milador.util.MiladorException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents the communication Header Used with encoders for communication headers Checks and provides service for all global communication header attributes Encodes the communication header to a byte
 * array
 *
 */
public class CommunicationHeaderEncoder
{

	/*
	 * The DataOutputStream written to encoded content.
	 */
	protected ByteArrayOutputStream byteStream = null;
	protected DataOutputStream dos = null;

	private byte encryptionFlags = 0;
	private byte communicationType = 0;

	// Service/////////////////////////////////////////////////////

	/**
	 * Get io.security.commtype
	 *
	 * @return the <code>byte</code>
	 */
	protected byte getCommunicationType()
	{
		return this.communicationType;
	}

	/**
	 * Get io.security.encryption
	 *
	 * @return the <code>byte</code>
	 */
	protected byte getEncryptionFlags()
	{
		return this.encryptionFlags;
	}

	/**
	 * Set io.security.commtype
	 *
	 * @param communicationType The communicationType to set
	 */
	public void setCommunicationType(byte communicationType)
	{
		this.communicationType = communicationType;
	}

	/**
	 * OR with io.security.encryption
	 *
	 * @param encryptionSchemeFlag The encryptionSchemeFlag to set
	 */
	public void setEncryptionFlag(byte encryptionSchemeFlag)
	{
		this.encryptionFlags = (byte)(encryptionSchemeFlag | this.encryptionFlags);
	}

	/**
	 * Make byteStream or baos to hold the communication header bytes
	 *
	 * @throws IOException
	 * @throws MiladorException
	 */
	protected void buildCommunicationHeader() throws IOException, MiladorException
	{
		this.byteStream = new ByteArrayOutputStream();
		this.dos = new DataOutputStream(this.byteStream);
		// check the encryption flags allowed for each communication type
		switch(this.communicationType)
		{
			case 0 :
				if(this.encryptionFlags != 2)
					encryptionError();
				break;
			case 1 :
				if(this.encryptionFlags != 0 &&
					this.encryptionFlags != 2 &&
					this.encryptionFlags != 10 &&
					this.encryptionFlags != 14)
					encryptionError();
				break;
			case 2 :
				if(this.encryptionFlags != 0 &&
					this.encryptionFlags != 2 &&
					this.encryptionFlags != 6)
					encryptionError();
				break;
			case 3 :
				if(this.encryptionFlags != 0 &&
					this.encryptionFlags != 2)
					encryptionError();
				break;
			case 4 :
				if(this.encryptionFlags != 2)
					encryptionError();
				break;
			case 5 :
				if(this.encryptionFlags != 0 &&
					this.encryptionFlags != 2)
					encryptionError();
				break;
			default :
				throw new MiladorException(
					"Invalid communication type " + this.communicationType);

		} //end switch

		this.dos.writeShort(4);
		this.dos.writeByte(this.communicationType);
		this.dos.writeByte(this.encryptionFlags);
	} //end buildCommunicationHeader

	/**
	 * Throws an error
	 *
	 * @throws MiladorException
	 */
	private void encryptionError() throws MiladorException
	{
		throw new MiladorException(
			"Invalid security scheme " +
			this.encryptionFlags +
			" for communication type " +
			this.communicationType);
	}
}
