/*
 * Builds an application response record (communication type 3) around pen-protocol bytes written
 * through getPenProtocolOutputStream. Built from a request decoder, it copies the pen id,
 * round-trip id and block size and, for an encrypted request, keeps the request's symmetric key so
 * encode encrypts automatically. encrypt creates fresh Rijndael instances, IV and random padding,
 * hashes the record and block-encrypts the payload into the shared SecurityProtocolRecord; encode
 * then validates and serialises it.
 */
package com.milador.infra.core.security.security_3_0;

import com.milador.infra.core.security.ApplicationRequestDecoder;
import com.milador.infra.core.security.ApplicationResponseEncoder;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.BlockEncryptor;
import com.milador.infra.core.security.common.RandomGenerator;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ApplicationResponseEncoderImpl implements
		ApplicationResponseEncoder
{

	private SymmetricCrypto crypto = null;

	private SymmetricCrypto hash = null;

	private ByteArrayOutputStream protocolStream = new ByteArrayOutputStream();

	private SecurityProtocolRecord secEncoder;

	/**
	 * Key taken from an encrypted request; while set, encode encrypts with it at the last moment,
	 * so payload written after construction is still included.
	 */
	private byte[] autoEncryptKey;

	/**
	 * 
	 */
	public ApplicationResponseEncoderImpl()
	{
		super();
		autoEncryptKey = null;
		secEncoder = new SecurityProtocolRecord();
		// Communication type 3 is an application response.
		secEncoder.setCommunicationType((byte) 3);
	}

	/**
	 * 
	 */
	public ApplicationResponseEncoderImpl(
			ApplicationRequestDecoder requestDecoder)
	{
		super();

		secEncoder = new SecurityProtocolRecord();
		
		secEncoder.setPenId( requestDecoder.getPenId() );
		secEncoder.setRoundTripId( requestDecoder.getRoundTripId() );
		secEncoder.setDataBlockSize( requestDecoder.getPenProtocolBlockSize() );
		
		if (requestDecoder.isEncrypted())
			try
			{
				// getSymmetricKey throws ContentNotDecryptedException unless the request was
				// decrypted; the failure is only logged, the key stays null, and the response is
				// encoded in clear unless encrypt is called.
				autoEncryptKey = requestDecoder.getSymmetricKey();
			} catch (Exception e)
			{
				Log.logFatal(" Failed extract symmetric key : " + e);
			}

		secEncoder.setCommunicationType((byte) 3);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationResponseEncoder#setPenId(long)
	 */
	public void setPenId(long penId)
	{
		secEncoder.setPenId(penId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationResponseEncoder#setRoundTripId(long)
	 */
	public void setRoundTripId(long roundTripId)
	{
		secEncoder.setRoundTripId(roundTripId) ;
	}

	/* (non-Javadoc)
	 * @see com.milador.infra.core.security.ApplicationResponseEncoder#setPenProtocolBlockSize(short)
	 */
	public void setPenProtocolBlockSize(short blockSize)
	{
		secEncoder.setDataBlockSize(blockSize);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationResponseEncoder#getPenProtocolOutputStream()
	 */
	public OutputStream getPenProtocolOutputStream() throws IOException
	{
		return new DataOutputStream(protocolStream);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationResponseEncoder#encrypt(byte[])
	 */
	public void encrypt(byte[] symmetricKey) throws MiladorException, IOException
	{
		// Clearing the stored key first stops encode from encrypting a second time after encrypt
		// has run.
		autoEncryptKey = null;
		initiate(symmetricKey);

		// Set up for encryption

		byte[] plaintext = protocolStream.toByteArray();

		// The plaintext length is recorded before the common hash is computed.
		secEncoder.setDataSize(plaintext.length);
		
		createCommonHash();
		// The per-block hashes made by BlockEncryptor start from the common hash.
		hash.setInitialVector(secEncoder.getCommonHash());

		Utilities.traceByteArray(this, plaintext, "Data to encrypt");

		BlockEncryptor e = new BlockEncryptor(plaintext,
				secEncoder.getDataBlockSize(), secEncoder
						.getRandomPadding(), crypto, hash, false);

		secEncoder.setEncryptedData(e.getEncryptedArray());
		secEncoder.setEncryptedRandomPadding(e.getEncryptedRandomPadding());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationResponseEncoder#encode()
	 */
	public byte[] encode() throws IOException, MiladorException
	{
		if (autoEncryptKey != null)
			encrypt(autoEncryptKey);

		// Flag value 2 is set only by initiate; when no encryption ran, the buffered payload and
		// its length are stored in clear.
		if ( (secEncoder.getEncryptionFlags() & 2) == 0 )
		{
			// Not encrypted: store the pen protocol data as plain data.
			
			byte[] b = protocolStream.toByteArray();
			secEncoder.setDataSize(b.length);
			secEncoder.setData(b);
		}
		

		secEncoder.validate();
		return secEncoder.getBytes();
	}

	private void initiate(byte[] symmetricKey) throws IOException,
			MiladorException
	{
		secEncoder.setEncryptionFlag((byte) 2);
		try
		{
			crypto = SymmetricCryptoFactory
					.create("com.milador.infra.core.security.common.Rijndael");
			hash = SymmetricCryptoFactory
					.create("com.milador.infra.core.security.common.Rijndael");
		} catch (Exception e)
		{
			Log.logFatal(" Failed to initiate symmetric crypto : " + e);
			throw new MiladorException(" Failed to initiate symmetric crypto : "
					+ e);
		}
		crypto.setBlockSize(16);
		crypto.setKey(symmetricKey);
		crypto.setInitialVector(null);

		hash.setBlockSize(32);
		
		// The IV the crypto instance holds after setInitialVector(null) is copied into the record
		// for the receiver.
		secEncoder.setIv(crypto.getInitialVector());

		try
		{
			RandomGenerator rnd = new RandomGenerator();
			// If the generator throws IOException, the IV is reused as padding.
			secEncoder.setRandomPadding(rnd.getRandom(16));
		} catch (IOException e)
		{
			Log
					.logInformation("Failed to generate new random padding.Using default."
							+ e);
			secEncoder.setRandomPadding(secEncoder.getIv());
		}

		// If block size is uninitialised then set it to default size.
		if (secEncoder.getDataBlockSize() == 0)
			secEncoder.setDataBlockSize((short) 16);

		// An unset block size defaults here to 16 bytes, not the request encoder's 512; block
		// hashes are 32 bytes.
		secEncoder.setDataBlockHashSize((short) 32);
	}

	private void createCommonHash() throws IOException, MiladorException
	{
		secEncoder.createCommonHash(hash);
	}

}
