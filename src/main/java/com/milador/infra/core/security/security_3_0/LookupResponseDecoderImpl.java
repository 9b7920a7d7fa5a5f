package com.milador.infra.core.security.security_3_0;

import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.KeyFactory;
import com.milador.infra.core.security.LookupResponseDecoder;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.BlockDecryptor;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a lookup response record from a stream. When the encryption flag is set, decrypts the
 * payload with a caller-supplied symmetric key and checks both the common header hash and the
 * per-block hashes.
 */
public class LookupResponseDecoderImpl implements LookupResponseDecoder
{
	private SymmetricCrypto crypto = null;
	private SymmetricCrypto hash = null;
	private SecurityProtocolRecord secDecoder;
	private boolean decrypted = false;
	private byte[] ticket = null;
	
	public LookupResponseDecoderImpl(InputStream in)  throws IOException, MiladorException
	{
		secDecoder = new SecurityProtocolRecord(in);
    	// Only communication types 1 and 7 are accepted. Any other type fails before the crypto
    	// objects are created.
    	if(secDecoder.getCommunicationType() != 1 &&
    		secDecoder.getCommunicationType() != 7)
    	{
    		throw new MiladorException("Invalid decoder for communication type " + secDecoder.getCommunicationType());
    	}

		try
		{
			crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
			hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
		}
		catch(Exception e)
		{
			Log.logFatal(" Failed to initiate symmetric crypto : " + e);
			throw new MiladorException (" Failed to initiate symmetric crypto : " + e);
		}
	}
	
	/**
	 * Returns the id for the communication.
	 */
	public long getPenId()
	{
		return secDecoder.getPenId();
	}

	/**
	 * Returns the round trip id for the communication.
	 */
	public long getRoundTripId()
	{
		return secDecoder.getRoundTripId();
	}

	/**
	 * Returns the pen protocol block size
	 */
	public short getPenProtocolBlockSize()
	{
		return secDecoder.getDataBlockSize();
	}

	/**
	 * Returns true is the content is encrypted.
	 */
	public boolean isEncrypted()
	{
		// Bit 2 of the encryption flags marks encrypted content. Bits 8 and 4 mark an application
		// key and a ticket.
		return (secDecoder.getEncryptionFlags() & 2) != 0;
	}

	/**
	* Returns the application key.
	*/
	public PublicKey getApplicationKey()
	{
		if( (secDecoder.getEncryptionFlags() & 8) != 0)
		{
			return KeyFactory.createPublicKey(secDecoder.getAppExponent(),
											secDecoder.getAppModulo(),
											secDecoder.getAppKeyId());
		}

		return null;
	}

	/**
	 * Returns the ticket or null if it does not exists and throws a ContentNotDecryptedException,
	 * if you have to decrypt content first
	 */
	public byte[] getTicket() throws ContentNotDecryptedException
	{
		// With the ticket flag clear this returns null even before decryption. With the flag set,
		// the ticket is available only after decrypt() has succeeded.
		if( (secDecoder.getEncryptionFlags() & 4) != 0)
		{
			if (decrypted)
			{
    	    	return ticket;
  			}
  			else
    			{
					throw new ContentNotDecryptedException("You need to decrypt to retrieve ticket: ");
    			}
  		}
    	else
    	{
    		return null;
    	}
	}

	/**
	 * Decrypts the ciphered content by using the key passed as parameter
	 * @param key symmetric key
	 * @throws MiladorException thrown when not content is encrypted
	 * @throws IOException
	 */
    public void decrypt(byte[] key) throws IOException, MiladorException
	{
		if (isEncrypted() != true)
			throw new MiladorException("Content not encrypted");

		//setup decryptor
		int blockSize   = secDecoder.getEncryptedRandomPadding().length;
		int ticketSize  = secDecoder.getTicketSize();

		crypto.setBlockSize(blockSize);
		crypto.setKey(key);
		crypto.setInitialVector(secDecoder.getIv());

		hash.setBlockSize(secDecoder.getDataBlockHashSize());

        // The padding block goes first, followed by the encrypted data, in one buffer for the
        // block decryptor.
        byte[] digest = new byte[ secDecoder.getEncryptedData().length +
		                          secDecoder.getEncryptedRandomPadding().length];

		// Encrypted data should contain randomPadding

		System.arraycopy(secDecoder.getEncryptedRandomPadding(), 0, digest, 0, secDecoder.getEncryptedRandomPadding().length);
		System.arraycopy(secDecoder.getEncryptedData(), 0, digest, secDecoder.getEncryptedRandomPadding().length, secDecoder.getEncryptedData().length);

		int dataBlockSize    = secDecoder.getDataBlockSize();
		// Each data block carries its own hash, so hash bytes are subtracted once per block.
		// Example: 1088 encrypted bytes, 512-byte blocks and 32-byte hashes give ceil(1088/544) =
		// 2 blocks and 1088 - 64 = 1024 bytes of data.
		int actualBlockCount = (int) Math.ceil((double) secDecoder.getEncryptedData().length / (double) (dataBlockSize + secDecoder.getDataBlockHashSize() ) );
		int encryptedDataLength = secDecoder.getEncryptedData().length - secDecoder.getDataBlockHashSize() * actualBlockCount;

		//do the decryption
		BlockDecryptor decryptor = new BlockDecryptor(digest, secDecoder.getDataBlockSize(), encryptedDataLength, crypto, hash);
		// The decrypted padding must be stored in the record before the common hash check. The
		// encoder stores the plain padding before it creates the common hash.
		byte[] decrypted = decryptor.getData();

		//set the random padding
		secDecoder.setRandomPadding(decryptor.getRandomPadding());

		//check the hash
		checkCommonHash();

		//need to verify each block of data.
		decryptor.verifyHashes(secDecoder.getCommonHash());

		// When present, the ticket is the first ticketSize bytes of the plaintext and the rest is
		// protocol data. A ticketSize above encryptedDataLength makes the array allocation fail.
		if (ticketSize != 0)
		{
			//set the ticket
			ticket = new byte[ticketSize];
			System.arraycopy(decrypted, 0, ticket, 0, ticketSize);

			//set the true data
			byte[] data = new byte[encryptedDataLength - ticketSize];
			System.arraycopy(decrypted, ticketSize, data, 0, (encryptedDataLength - ticketSize));
			secDecoder.setData(data);
		}
		else
		{
			//set the true data
			byte[] data = new byte[encryptedDataLength ];
			System.arraycopy(decrypted, 0, data, 0, encryptedDataLength);
			secDecoder.setData(data);
		}

		// Set only after every hash check has passed. This unlocks getTicket() and the pen
		// protocol stream.
		this.decrypted = true;

	}

	/**
	 * Returns the inputstream with the pen protocol content if the content is decrypted
	 */
	public InputStream getPenProtocolInputStream() throws IOException, MiladorException, ContentNotDecryptedException
	{
		if( isEncrypted() )
		{
	      if(decrypted)
	      {
	         return new ByteArrayInputStream(secDecoder.getData());
	      }
		  else
		  {
			  throw new ContentNotDecryptedException();
		  }
		}
		else
		{
			// Unencrypted content is returned as stored, with no decryption step.
			return new ByteArrayInputStream(secDecoder.getData());
		}
	}

	/**
	 * Calculates the hashcode for the lookup response header part and compare it with
	 * the common hash in the message, to check that no data has been tampered in the header.
	 * @throws MiladorException
	 * @throws IOException
	 */
	private void checkCommonHash() throws IOException, MiladorException
	{
		secDecoder.checkCommonHash(hash);
	}
}
