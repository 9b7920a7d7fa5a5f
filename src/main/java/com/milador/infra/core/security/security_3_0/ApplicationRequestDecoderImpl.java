package com.milador.infra.core.security.security_3_0;

import com.milador.infra.core.security.ApplicationRequestDecoder;
import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.SymmetricKeyTransport;
import com.milador.infra.core.security.common.BlockDecryptor;
import com.milador.infra.core.security.common.SymmetricKeyTransportImpl;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Decodes an application request record (communication type 2) read from a stream. Encrypted
 * content, the ticket and the symmetric key can only be read after decrypt(PrivateKey) has passed
 * every hash check.
 */
public class ApplicationRequestDecoderImpl implements
		ApplicationRequestDecoder, Serializable
{

	private SecurityProtocolRecord secDecoder;

	private SymmetricCrypto crypto;

	private SymmetricCrypto hash;
	
	private boolean authenticated = false;
	
	private byte[] ticket = null;
	
	private byte[] symKey = null;

	public ApplicationRequestDecoderImpl(InputStream inStream) 
	throws IOException, MiladorException
	{
		secDecoder = new SecurityProtocolRecord(inStream);
		
		// Communication type 2 is an application request.
		if (secDecoder.getCommunicationType() != 2)
			throw new MiladorException("Invalid decoder for communication type "+
					secDecoder.getCommunicationType()); 
		
		// The crypto instances are created only for encrypted records. For plain records crypto
		// and hash stay null, and every decrypt path rejects the record before using them.
		if(isEncrypted())
			try
			{
				crypto = SymmetricCryptoFactory
					.create("com.milador.infra.core.security.common.Rijndael");
				hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
			} catch (Exception e)
			{
				Log.logFatal(" Failed to initiate symmetric crypto : " + e);
				throw new MiladorException(" Failed to initiate symmetric crypto : " + e);
			}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestDecoder#getPenId()
	 */
	public long getPenId()
	{
		return secDecoder.getPenId();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestDecoder#getRoundTripId()
	 */
	public long getRoundTripId()
	{
		return secDecoder.getRoundTripId();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestDecoder#getPenProtocolVersion()
	 */
	public short getPenProtocolVersion()
	{
		return secDecoder.getPenProtocolVersion();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestDecoder#getPenProtocolBlockSize()
	 */
	public short getPenProtocolBlockSize()
	{
		return secDecoder.getDataBlockSize();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestDecoder#isEncrypted()
	 */
	public boolean isEncrypted()
	{
//		Check for encryption flag is set (@see SecurityProtocolRecord.)
		int encryption_flag = 2;
		// Only the bit with value 2 marks encrypted content. The other flag bits are ignored here.
		if ((secDecoder.getEncryptionFlags() & encryption_flag) > 0) return true; 
			else return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestDecoder#getApplicationKeyId()
	 */
	public int getApplicationKeyId() 
	throws MiladorException 
	{
		if(!isEncrypted())
			throw new MiladorException("Content not encrypted");
		return secDecoder.getAppKeyId();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestDecoder#getTicket()
	 */
	public byte[] getTicket()
	throws ContentNotDecryptedException
	{
		// Ticket stays null after a successful decrypt when the record's ticket size is 0.
		if(!authenticated)
			throw new ContentNotDecryptedException("Ticket: ");
		
		return ticket;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestDecoder#getSymmetricKey()
	 */
	public byte[] getSymmetricKey() 
	throws ContentNotDecryptedException
	{
		if(!authenticated)
			throw new ContentNotDecryptedException("Symmetric key not available: ");
		
		return symKey;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestDecoder#decrypt(com.milador.infra.core.security.PrivateKey)
	 */
	public byte[] decrypt(PrivateKey key) 
	throws IOException, MiladorException
	{
		if(!isEncrypted())
			throw new MiladorException("Content not encrypted");
		
		// The key transport block size is the length of the encrypted random padding, the same
		// value decrypt() uses later.
		int blockSize = secDecoder.getEncryptedRandomPadding().length;
		
		SymmetricKeyTransport symKeyTransport = 
			new SymmetricKeyTransportImpl(crypto,key);
		
		crypto.setBlockSize(blockSize);
		
		// Decrypt symmetric key in AppRequest
		symKey = symKeyTransport.resolveKey(secDecoder.getKeyTransport());
		// Put the plain random number back into the key transport field before decrypt() runs. The
		// encoder computes the common hash while the record holds the random number and only then
		// stores the encrypted form.
		secDecoder.setKeyTransport(symKeyTransport.getRandomNumber());
		
		// Decrypt payload using internal methods in security record
		// including authenticated decryption, 
		// this should be a properly configured instance of a protocol 
		// record.
		decrypt();
		
		return symKey;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milador.infra.core.security.ApplicationRequestDecoder#getPenProtocolInputStream()
	 */
	public InputStream getPenProtocolInputStream()
			throws IOException, MiladorException, ContentNotDecryptedException
	{
		// Plain records are readable at once. Encrypted ones only become readable once decrypt has
		// fully succeeded.
		if (isEncrypted())
		{
			if(authenticated)
			{
				// Inject the decrypted payload 
				return new ByteArrayInputStream(secDecoder.getData());
			}
			else 
				throw new ContentNotDecryptedException(); 
		}
		else
			return new ByteArrayInputStream(secDecoder.getData());
	}

	
	
	/**
	 * Decrypts and authenticates the payload. Ticket and data are injected, and authenticated is
	 * set, only after both hash checks pass, so any exception leaves the decoder unauthenticated.
	 */
	private void decrypt() throws IOException, MiladorException 
	{

		if (!isEncrypted())
			throw new MiladorException("Content not encrypted");

		// Set up crypto instances using internal decoder settings.
		int randomPaddingLenght = secDecoder.getEncryptedRandomPadding().length;
		
		short ticketSize = secDecoder.getTicketSize();
		
		crypto.setBlockSize(randomPaddingLenght);

		crypto.setKey(symKey);
		crypto.setInitialVector(secDecoder.getIv());
		
		hash.setBlockSize(secDecoder.getDataBlockHashSize());

		// Collect the encrypted content of encrypted pen protocol data, 
		// encrypted random padding and encrypted ticket.
		byte[] cypherData = new byte[secDecoder
				.getEncryptedRandomPadding().length
				+ secDecoder.getEncryptedData().length];
		
		System.arraycopy(secDecoder.getEncryptedRandomPadding(), 0,
				cypherData, 0, secDecoder.getEncryptedRandomPadding().length);
		
		System.arraycopy(secDecoder.getEncryptedData(), 0, cypherData,
				secDecoder.getEncryptedRandomPadding().length, secDecoder
						.getEncryptedData().length);

		// Use new cypherData to decrypt content.
		short dataBlockSize = secDecoder.getDataBlockSize();
		
		// Each block carries a data block plus one hash. The 1.0 forces floating division so ceil
		// can round up. Example: 1100 bytes with block 512 and hash 32 gives 1100/544 = 2.02, so 3
		// blocks.
		int noOfBlocks = (int)Math.ceil(secDecoder.getEncryptedData().length
				/(dataBlockSize+secDecoder.getDataBlockHashSize()*1.0));
		
		// Plaintext length is the encrypted length minus one hash per block, e.g. 1100 - 3*32 =
		// 1004. This includes the ticket.
		int dataSize = secDecoder
				.getEncryptedData().length
				- secDecoder.getDataBlockHashSize()* noOfBlocks; 
		
		BlockDecryptor blockDecryptor = new BlockDecryptor(cypherData, secDecoder
				.getDataBlockSize(), dataSize, crypto, hash);
		
		// Obtain the decrypted ticket and pen protocol data
		byte[] decryptedData = blockDecryptor.getData();
		
		// Store the decrypted random padding to store in security record.
		secDecoder.setRandomPadding(blockDecryptor.getRandomPadding());
		
		// Authenticate
		checkHash();
		
		// Obtain the others hashed blocks and compare them to the hashed 
		// blocks previously recalculated.
		blockDecryptor.verifyHashes(secDecoder.getCommonHash());
		
		// Inject the decrypted ticket and payload into the protocol record.
		if(ticketSize!=0)
		{
			// The ticket is the first ticketSize bytes, and the pen protocol data is the rest. A
			// ticket size above dataSize makes the array size negative and throws.
			ticket = new byte[ticketSize];
			System.arraycopy(decryptedData, 0, ticket, 0, ticketSize);
			byte[] protocol_data = new byte[dataSize-ticketSize];
			System.arraycopy(decryptedData, ticketSize, protocol_data, 0, 
					dataSize-ticketSize);
			secDecoder.setData(protocol_data);
		}
		else
		{
			byte[] protocol_data = new byte[dataSize];
			System.arraycopy(decryptedData, 0, protocol_data, 0, 
					dataSize);
			secDecoder.setData(protocol_data);
		}
		
		// Set status to decrypted.
		authenticated = true;

	}

	/**
	 * Recomputes the hash over the record's hash base, with a block size equal to the received
	 * hash length. Any difference in length or content throws.
	 */
	private void checkHash() throws IOException, MiladorException
	{
		byte[] hashBase = secDecoder
				.getHashBase();
		Utilities.traceByteArray(this, hashBase, "Hash base");

		byte[] hash1 = secDecoder.getCommonHash();

		Utilities.traceByteArray(this, hash1, "receivedHash");
		
		// Calculate hash using pen protocol record data.
		this.hash.setBlockSize(32);
		byte[] hash2 = this.hash.hashCode(hashBase, 0, hashBase.length);

		Utilities.traceByteArray(this, hash2, "calculatedHash");
		// Verify that hashes corresponds.
		if (hash2.length != hash1.length)
			throw new MiladorException("Hashcode length mismatch");

		for (int i = 0; i < hash2.length; i++)
			if (hash2[i] != hash1[i])
				throw new MiladorException("Hashcode mismatch"); 
	}
	
	
}
