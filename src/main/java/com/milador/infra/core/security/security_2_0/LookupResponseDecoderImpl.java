/*
 * Parses a response envelope and exposes its ids, block size, optional application key, optional
 * ticket and pen-protocol data. Only communication type 1 is accepted. For encrypted content,
 * decrypt must succeed before getTicket or getPenProtocolInputStream return data; until then they
 * throw ContentNotDecryptedException. decrypt joins the encrypted padding and data and decrypts
 * them with BlockDecryptor. checkHash then rebuilds the header hash and compares it with the
 * received one, and the per-block hashes are verified against it. The plaintext is split into
 * ticket then pen data. Unencrypted content is streamed straight from the envelope.
 */
package com.milador.infra.core.security.security_2_0;

import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.KeyFactory;
import com.milador.infra.core.security.LookupResponseDecoder;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.BlockDecryptor;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LookupResponseDecoderImpl implements LookupResponseDecoder
{

	private SymmetricCrypto crypto;
	private SymmetricCrypto hash;
	private SecurityDataDecoder secDecoder;
	/**
	 * Gate for the encrypted-content getters; set only at the very end of a successful decrypt.
	 */
	private boolean decrypted;
	private byte[] randomPadding;
	private byte[] ppData;
	private byte[] ticket;
	/**
	 * Set only after checkHash finds the recomputed hash equal to the received one.
	 */
	private byte[] commonHash;

	public LookupResponseDecoderImpl(InputStream secInputData)
		throws IOException, MiladorException
	{
		crypto = null;
		hash = null;
		secDecoder = null;
		decrypted = false;
		randomPadding = null;
		ppData = null;
		ticket = null;
		commonHash = null;
		secDecoder = new SecurityDataDecoder(secInputData);
		// Type 1 is what LookupResponseEncoderImpl writes; a request envelope (type 0) is rejected
		// here.
		if (secDecoder.getCommunicationType() != (byte)1)
		{
			throw new MiladorException("Invalid decoder for communication type "+
				secDecoder.getCommunicationType());
		}
		try
		{
			crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
			hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
		}
		catch (Exception e)
		{
			Log.logFatal(" Failed to initiate symmetric crypto : "+e);
			// A crypto creation failure is thrown rather than only logged, so a constructed
			// decoder always has both instances.
			throw new MiladorException(" Failed to initiate symmetric crypto : "+e);
		}
	}

	public long getPenId()
	{
		return secDecoder.getPenId();
	}

	public long getRoundTripId()
	{
		return secDecoder.getSessionId();
	}

	public short getPenProtocolBlockSize()
	{
		return secDecoder.getPpBlockSize();
	}

	public boolean isEncrypted()
	{
		// Bit 2 marks encrypted content.
		if ( (secDecoder.getEncryptionFlags() & 2) > 0)
			return true;
		else
			return false;
	}
		
	public PublicKey getApplicationKey()
	{
        PublicKey key = null;
		// Bit 8 marks an attached application key; without it this returns null.
		if ( (secDecoder.getEncryptionFlags() & 8) == 
				(byte)8 )
		{
			key = KeyFactory.createPublicKey(secDecoder.getAppExponent(), secDecoder.getAppModulo(), 
				secDecoder.getAppKeyId());
		}
        
        return key;
	}

	public byte[] getTicket()
		throws ContentNotDecryptedException
	{
		// Bit 4 marks a ticket. Without it null is returned even after decrypt; with it, access
		// before decrypt throws.
		if ( (secDecoder.getEncryptionFlags() & 4) == 
				(byte)4 )
		{
			if (decrypted == false)
				throw new ContentNotDecryptedException(" Ticket: ");
			else
				return ticket;
		}
		else
			return null;
	}

	public void decrypt(byte[] symmetricKey)
		throws IOException, MiladorException 
	{
		if ( isEncrypted() == false )
			throw new MiladorException("Content not encrypted");

		byte randomPaddingSize = 
			secDecoder.getRandomPaddingSize();

		int ppDataSize = secDecoder.getPenProtocolDataSize();
		short ticketSize = secDecoder.getTicketSize();

		// The padding size from the header serves as the cipher block size; the encoders send 16.
		crypto.setBlockSize(randomPaddingSize);
		crypto.setKey(symmetricKey);
		crypto.setInitialVector(secDecoder.getIv());

		hash.setBlockSize(secDecoder.getHashSize());

		// Encrypted padding goes first, then encrypted pen data. For example, 16 padding bytes and
		// 1024 data bytes give a 1040-byte array.
		byte[] encryptedArray = 
			new byte [secDecoder.getEncryptedPenData().length+
				secDecoder.getEncryptedRandomPadding().length];

		System.arraycopy(secDecoder.getEncryptedRandomPadding(), 0, encryptedArray, 0, 
			secDecoder.getEncryptedRandomPadding().length);

		System.arraycopy(secDecoder.getEncryptedPenData(), 0, encryptedArray, 
			secDecoder.getEncryptedRandomPadding().length, secDecoder.getEncryptedPenData().length);

		// The sizes come from the envelope and are checked before use. The long arithmetic keeps
		// the sum from wrapping: a data size of Integer.MAX_VALUE plus a ticket of 10 would turn
		// negative as an int and slip past the check.
		if (ppDataSize < 0 || ticketSize < 0 ||
			(long)ppDataSize + ticketSize > encryptedArray.length)
		{
			throw new MiladorException("Invalid pen data or ticket size");
		}

		BlockDecryptor decryptor = new BlockDecryptor(encryptedArray, 
			secDecoder.getPpBlockSize(), (ppDataSize+ticketSize), crypto, hash);

		byte[] data = decryptor.getData();
		randomPadding = decryptor.getRandomPadding();

		// Checked again against the decrypted length, which can differ from the encrypted array
		// length.
		if (data == null || (long)ppDataSize + ticketSize > data.length)
		{
			throw new MiladorException("Invalid pen data or ticket size");
		}

		// checkHash needs the random padding from the decryptor, and verifyHashes needs the
		// commonHash that checkHash produces, so this order is required.
		checkHash();
		decryptor.verifyHashes(commonHash);

		// The ticket precedes pen data, as the response encoder concatenates them. With ticket 20
		// and data 100, the ticket is data[0..20) and ppData is data[20..120).
		if (ticketSize != 0) {
			ticket = new byte[ticketSize];
			System.arraycopy(data, 0, ticket, 0, ticketSize);

			ppData = new byte[ppDataSize];
			System.arraycopy(data, ticketSize, ppData, 0, ppDataSize);
		} else {
			ppData = new byte[ppDataSize];
			System.arraycopy(data, 0, ppData, 0, ppDataSize);
		}


		decrypted = true;
	}

	public InputStream getPenProtocolInputStream()
		throws IOException, MiladorException, ContentNotDecryptedException
	{
		if ( isEncrypted() )
		{
			if ( decrypted == false)
				throw new ContentNotDecryptedException();
			else 
				return new ByteArrayInputStream(ppData);
		}

		// Unencrypted content is returned as stored in the envelope and needs no decrypt.
		return new ByteArrayInputStream(secDecoder.getPenProtocolData());
	}

	private void checkHash()
		throws IOException, MiladorException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(secDecoder.getCommunicationHeader());
		baos.write(secDecoder.getSecurityHeader());
		// The hash input order must match the encoder's createHash: headers, IV, then the
		// application modulus and exponent when bit 8 is set, then padding.
		baos.write(secDecoder.getIv());

		if ( (secDecoder.getEncryptionFlags() & 8) ==(byte)8)
		{
			baos.write(secDecoder.getAppModulo());
			baos.write(secDecoder.getAppExponent());
		}

		baos.write(randomPadding);

		byte[] baosArr = baos.toByteArray();
		Utilities.traceByteArray(this, baosArr, "Hash base");

		byte[] receivedHash = secDecoder.getHashedOutput();
		Utilities.traceByteArray(this, receivedHash, "receivedHash");

        // The hash block size is set to the received length so the computed hash is comparable.
        this.hash.setBlockSize(receivedHash.length);
		byte[] calculatedHash = hash.hashCode(baosArr, 0, baosArr.length);
		Utilities.traceByteArray(this, calculatedHash, "calculatedHash");

		// The length is compared first so the byte loop cannot index past receivedHash; any
		// differing byte throws.
		if (calculatedHash.length != receivedHash.length)
		{
			throw new MiladorException("Hashcode length mismatch");
		}

		for (int i = 0; i < calculatedHash.length; i++)
		{
			if (calculatedHash[i] != receivedHash[i])
				throw new MiladorException("Hashcode mismatch");
		}

		commonHash = calculatedHash;
	}
}
