/*
 * Builds an application request record (communication type 2) around pen-protocol bytes the caller
 * writes, and can encrypt them under a fresh symmetric key carried to the receiver through a
 * public key. Callers set the identifiers and block size, write the payload through
 * getPenProtocolOutputStream, optionally call setTicket and encrypt, and finish with encode. The
 * public encrypt sets up the two Rijndael instances, IV and padding in initiate, derives the key
 * from a random number, then the private encrypt hashes the record and block-encrypts ticket plus
 * payload into the shared SecurityProtocolRecord.
 */
package com.milador.infra.core.security.security_3_0;

import com.milador.infra.core.security.ApplicationRequestEncoder;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.SymmetricKeyTransport;
import com.milador.infra.core.security.common.BlockEncryptor;
import com.milador.infra.core.security.common.RandomGenerator;
import com.milador.infra.core.security.common.SymmetricKeyTransportImpl;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ApplicationRequestEncoderImpl implements
		ApplicationRequestEncoder
{

	private SymmetricCrypto crypto = null ;

	private SymmetricCrypto hash = null;

	/**
	 * Collects every byte written through getPenProtocolOutputStream; encrypt and encode take a
	 * snapshot with toByteArray, so the payload must be complete before those calls.
	 */
	private ByteArrayOutputStream protocolStream = new ByteArrayOutputStream();
	
	private SecurityProtocolRecord secEncoder;
	
	private byte[] ticket = null;

	/**
	 * Encrypted random number from the key transport; it replaces the plain one in the record only
	 * after the common hash exists.
	 */
	private byte[] keyTransport = null;
	
	/**
	 * 
	 */
	public ApplicationRequestEncoderImpl()
	{
		super();
		secEncoder = new SecurityProtocolRecord(); 
		// Communication type 2 is an application request.
		secEncoder.setCommunicationType((byte) 2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestEncoder#setPenId(long)
	 */
	public void setPenId(long penId)
	{
		secEncoder.setPenId(penId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestEncoder#setRoundTripId(long)
	 */
	public void setRoundTripId(long roundTripId)
	{
		secEncoder.setRoundTripId(roundTripId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestEncoder#setPenProtocolVersion(short)
	 */
	public void setPenProtocolVersion(short communicationVersion)
	{
		secEncoder.setPenProtocolVersion(communicationVersion);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestEncoder#setPenProtocolBlockSize(short)
	 */
	public void setPenProtocolBlockSize(short blockSize)
	{
		secEncoder.setDataBlockSize(blockSize) ;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestEncoder#setTicket(byte[])
	 */
	public void setTicket(byte[] ticket)
	{
		// The ticket is prepended to the payload at encryption, and its length is recorded so the
		// decoder can split it off; a null ticket fails at ticket.length.
		this.ticket=ticket;
		secEncoder.setEncryptionFlag( (byte) 4 ) ;
		secEncoder.setTicketSize((short) ticket.length);
		Utilities.traceByteArray(this, ticket, " Ticket ");
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestEncoder#getPenProtocolOutputStream()
	 */
	public OutputStream getPenProtocolOutputStream() throws IOException
	{
		// Each call wraps the same buffer, so writes from several returned streams are appended in
		// call order.
		return new DataOutputStream(protocolStream);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestEncoder#encrypt(com.milador.infra.core.security.PublicKey)
	 */
	public byte[] encrypt(PublicKey key) 
	throws IOException, MiladorException
	{
		initiate();
		RandomGenerator ran = new RandomGenerator();
		// The loop below lowers the first byte of these 128 random bytes until it is under the
		// modulus's first byte.
		byte[] randomNumber = ran.getRandom(128);
		byte[] modulo = key.getModulus();

		/* make the first byte of the random number smaller than the first byte of the modulus */
		byte mostSignificantBitRanNo = (byte)((randomNumber[0] & 0x80) >>> 7);
		byte firstByteRanNo = randomNumber[0];

		byte mostSignificantBitModulo = (byte)((modulo[0] & 0x80) >>> 7);
		byte firstByteModulo = modulo[0];
		// Rebuilds the unsigned value of the modulus's first byte from its top bit and low seven
		// bits; 0xC3 gives 128 + 67 = 195.
		short mod = (short)(((short)(firstByteModulo & 0x7f))+((short)(mostSignificantBitModulo * 128)));
		
		// Example: a first byte 0xF0 is 240, not under 195, so one shift gives 0x78 = 120 and the
		// loop ends.
		while ((short)(((short)(firstByteRanNo & 0x7f))+(short)((short)(mostSignificantBitRanNo * 128))) >= mod)
		{
			randomNumber[0] = (byte) (((int) (randomNumber[0] &0xFF))>>>1);
			// A first byte shifted down to zero makes a whole new random number be drawn and
			// tested again.
			if(randomNumber[0] == 0x0) randomNumber = ran.getRandom(128);
			mostSignificantBitRanNo = (byte)((randomNumber[0] & 0x80) >>> 7);
			firstByteRanNo = randomNumber[0];

		}

		SymmetricKeyTransport symKeyTransport = 
			new SymmetricKeyTransportImpl(crypto,key);
		
		byte[] symmetricKey = symKeyTransport.generateKey(randomNumber);

		secEncoder.setAppKeyId(key.getKeyId());
		// The plain random number must be in the record when the common hash is computed, matching
		// the decoder, which puts the recovered random number back before checking that hash.
		secEncoder.setKeyTransport(randomNumber);
		keyTransport = symKeyTransport.getEncryptedRandomNumber();
		encrypt(symmetricKey);
		return symmetricKey;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestEncoder#encode()
	 */
	public byte[] encode() throws IOException, MiladorException
	{
		// Without flag value 2 the buffered payload is stored as plain data; an encrypted record
		// already holds its ciphertext.
		if ( (secEncoder.getEncryptionFlags() & 2) == 0 ) 
		{
			secEncoder.setData( protocolStream.toByteArray() );
		}
		
	
		secEncoder.validate();
		return secEncoder.getBytes(); 
		
		
	}

	private void encrypt(byte[] symmetricKey)
			throws IOException, MiladorException
	{
		secEncoder.setEncryptionFlag( (byte) 2 );
		
		// Set up for encryption
		
		crypto.setInitialVector(null);
		crypto.setKey(symmetricKey);
		
		createCommonHash();
		
		if (keyTransport != null)
			secEncoder.setKeyTransport(keyTransport);

		// The per-block hashes made by BlockEncryptor start from the common hash, which the
		// decoder also uses to verify them.
		hash.setInitialVector(secEncoder.getCommonHash());
		
		// Encrypt the pen protocol message and store the result in security protocol record
		byte[] driverData = protocolStream.toByteArray();
		byte[] plaintext;
		// With an 8-byte ticket and 100 payload bytes the plaintext is 108 bytes; the decoder
		// takes the first 8 back as the ticket.
		if (ticket != null)
		{
			plaintext = new byte[driverData.length + ticket.length];
			System.arraycopy(ticket, 0, plaintext, 0, ticket.length);
			System.arraycopy(driverData, 0, plaintext, ticket.length, driverData.length);
		}
		else
		{
			plaintext = new byte[driverData.length];
			System.arraycopy(driverData, 0, plaintext, 0, driverData.length);
		}
		
		BlockEncryptor e = new BlockEncryptor(plaintext,
				secEncoder.getDataBlockSize(), secEncoder
						.getRandomPadding(), crypto, hash, false);
		
		secEncoder.setEncryptedData(e.getEncryptedArray());
		secEncoder.setEncryptedRandomPadding(e.getEncryptedRandomPadding());
		
	}

	private void initiate() throws IOException, MiladorException
	{
		secEncoder.setEncryptionFlag((byte) 2);
		try
		{
			crypto = SymmetricCryptoFactory
				.create("com.milador.infra.core.security.common.Rijndael");
			hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
		} catch (Exception e)
		{
			Log.logFatal(" Failed to initiate symmetric crypto : " + e);
			throw new MiladorException(" Failed to initiate symmetric crypto : "
					+ e);
		}
		crypto.setBlockSize(16);
		crypto.setInitialVector(null);

		hash.setBlockSize(32);
		// The IV the crypto instance holds after setInitialVector(null) goes into the record so
		// the decoder can use the same one.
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
			secEncoder.setRandomPadding(
					secEncoder.getIv());
		}

		// If block size is uninitialised then set it to default size.
		if (secEncoder
				.getDataBlockSize() == 0) secEncoder.setDataBlockSize((short)512);

		// An unset data block size defaults to 512; each block hash is 32 bytes, the hash
		// instance's block size.
		secEncoder.setDataBlockHashSize((short)32);
			
		
	}

	private void createCommonHash() throws IOException, MiladorException
	{
		secEncoder.createCommonHash(hash);

	}

}
