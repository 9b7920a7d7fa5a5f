package com.milador.infra.core.security.security_2_0;

import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.InterPlsKey;
import com.milador.infra.core.security.InterPlsRequestDecoder;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.DecryptorImpl;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes InterPls (KeyTransport) Request
 */
public class InterPlsRequestDecoderImpl implements InterPlsRequestDecoder
{

	private SymmetricCrypto crypto = null; // block cipher for the pen protocol data
	private SymmetricCrypto hash = null; // cipher used as hash function
	private SymmetricCrypto keyMaker = null; //hash for creating the symmetric key

	private SecurityDataDecoder secDecoder = null;
	private boolean decrypted = false;
	private InterPlsKey usedKey = null;
	private byte[] randomPadding = null;
	private byte[] ppData = null;

	// Construction/initialization /////////////////////////////////

	/**
	 * Creates a decoder reading an InterPls request
	 *
	 * @param in InputStream positioned at the beginning of the InterPls request
	 *
	 * @throws IOException
	 * @throws MiladorException
	 */
	public InterPlsRequestDecoderImpl(InputStream in) throws IOException, MiladorException
	{
		this.secDecoder = new SecurityDataDecoder(in);
		if(this.secDecoder.getCommunicationType() != 4)
		{
			throw new MiladorException(
				"Invalid decoder for communication type " +
				this.secDecoder.getCommunicationType());
		}
		try
		{
			crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
			hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
		}
		catch(Exception e)
		{
			Log.logFatal(" Failed to initiate symmetric crypto : " + e);
			throw new MiladorException(" Failed to initiate symmetric crypto : " + e);
		}
	}

	// Service//////////////////////////////////////////////////////
	/**
	 * Get the client PLS identity
	 *
	 * @return the <code>byte[]</code>
	 */
	@Override
	public byte[] getClientId()
	{
		return this.secDecoder.getPLSId();
	}

	/**
	 * Get this round trip identity
	 *
	 * @return the session id
	 */
	@Override
	public long getRoundTripId()
	{
		return this.secDecoder.getSessionId();
	}

	/**
	 * Get the client PLS public key id
	 *
	 * @return public key id
	 */
	@Override
	public int getClientPlsKeyId()
	{
		return this.secDecoder.getClientPlsKeyId();
	}

	/**
	 * Get the server PLS private key id
	 *
	 * @return private key id
	 */
	@Override
	public int getServerPlsKeyId()
	{
		return this.secDecoder.getServerPlsKeyId();
	}

	/**
	 * Returns an inputstream of the decrypted pen protocol data
	 *
	 * @return the <code>InputStream</code>
	 *
	 * @throws IOException
	 * @throws MiladorException
	 * @throws ContentNotDecryptedException
	 */
	@Override
	public InputStream getProtocolInputStream()
		throws IOException, MiladorException, ContentNotDecryptedException
	{
		if(!this.decrypted)
		{
			throw new ContentNotDecryptedException();
		}
		else
		{
			return new ByteArrayInputStream(this.ppData);
		}
		// endelse

	}

	/**
	 * Get the interpls key
	 *
	 * @return the <code>InterPlsKey</code>
	 *
	 * @throws ContentNotDecryptedException
	 */
	@Override
	public InterPlsKey getInterPlsKey() throws ContentNotDecryptedException
	{
		if(!this.decrypted)
		{
			throw new ContentNotDecryptedException();
		}
		return this.usedKey;
	}

	/**
	 * Decrypts the request, reusing the given key if it matches the key transport, otherwise resolving the key transport with the PLS keys, and checks the hash
	 *
	 * @param tlsKey key to reuse if it matches the key transport
	 * @param clientPlsKey the client PLS public key
	 * @param serverPlsKey the server PLS private key
	 *
	 * @see #getClientPlsKeyId()
	 * @see #getServerPlsKeyId()
	 * @return InterPlsKey
	 *
	 * @exception MiladorException
	 * @exception IOException
	 */
	@Override
	public InterPlsKey decrypt(
		InterPlsKey tlsKey,
		PublicKey clientPlsKey,
		PrivateKey serverPlsKey)
		throws IOException, MiladorException
	{
		if(tlsKey != null && tlsKey.equals(secDecoder.getKeyTransport()))
		{ //first check don't check the rest
			decrypt(tlsKey.getSymmetricKey());
			usedKey = tlsKey;
		} //endif
		else
		{
			if(clientPlsKey.getKeyId() != getClientPlsKeyId())
			{
				throw new MiladorException(
					" InterPLSDecoder: Request used client Pls key " +
					getClientPlsKeyId() +
					" method was called with client Pls key " +
					clientPlsKey.getKeyId());
			} //endif
			if(serverPlsKey.getKeyId() != getServerPlsKeyId())
			{
				throw new MiladorException(
					" InterPLSDecoder: Request used server Pls key " +
					getServerPlsKeyId() +
					" method was called with server Pls key " +
					serverPlsKey.getKeyId());
			} //endif
			usedKey =
				resolveKeyTransport(
					secDecoder.getKeyTransport(),
					clientPlsKey,
					serverPlsKey);
			decrypt(usedKey.getSymmetricKey());
		}
		checkHash();
		return usedKey;
	}

	/**
	 * Decrypts the key transport with the client public key and then with the server private key, and derives the symmetric key by hashing the resolved random value
	 *
	 * @return an InterPlsKey containing the key transport and the symmetric key
	 *
	 * @throws IOException
	 * @throws MiladorException
	 */
	private InterPlsKey resolveKeyTransport(
		byte[] keyTransport,
		PublicKey clientPlsKey,
		PrivateKey serverPlsKey)
		throws IOException, MiladorException
	{
		DecryptorImpl decryptor = new DecryptorImpl(clientPlsKey);
		byte[] firstDecryption = decryptor.decrypt(keyTransport);

		decryptor = new DecryptorImpl(serverPlsKey);
		byte[] resolvedRndValue = decryptor.decrypt(firstDecryption);
		Log.trace(
			this,
			" Using private key: "+serverPlsKey.getKeyId()+" and public key : "+clientPlsKey.getKeyId());
		Utilities.traceByteArray(this, keyTransport, " Key Transport ");
		Utilities.traceByteArray(this, firstDecryption, " Middle decrypted value ");
		if(resolvedRndValue.length <= 2)
		{
			throw new MiladorException(" InterPLSDecoder: Resolved random value in key transport too short ");
		} //endif

		try
		{
			keyMaker = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
		}
		catch(Exception e)
		{
			Log.logFatal(" Failed to initiate symmetric crypto for key creation : " + e);
			throw new MiladorException(
				" Failed to initiate symmetric crypto for key creation : " + e);
		}
		keyMaker.setBlockSize(16);
		keyMaker.setInitialVector(null);
		byte[] symKey =
			keyMaker.hashCode(resolvedRndValue, 0, resolvedRndValue.length);
		return new InterPlsKey(keyTransport, symKey,serverPlsKey.getKeyId(),clientPlsKey.getKeyId());

	}

	/**
	 * This method decrypts the random padding and the pen protocol data using the resolved key
	 *
	 * @throws MiladorException
	 * @throws IOException
	 */
	private void decrypt(byte[] key) throws IOException, MiladorException
	{
		byte randomPaddingSize =
			this.secDecoder.getRandomPaddingSize();
		int penProtocolDataSize =
			this.secDecoder.getPenProtocolDataSize();
		crypto.setBlockSize(randomPaddingSize);
		crypto.setKey(key);
		crypto.setInitialVector(this.secDecoder.getIv());

		// join the random padding and the encrypted penprotocol data
		byte[] encArray =
			new byte
				[ this.secDecoder.getEncryptedPenData().length
			+ this.secDecoder.getEncryptedRandomPadding().length];
		System.arraycopy(
			this.secDecoder.getEncryptedRandomPadding(),
			0,
			encArray,
			0,
			this.secDecoder.getEncryptedRandomPadding().length);
		System.arraycopy(
			this.secDecoder.getEncryptedPenData(),
			0,
			encArray,
			this.secDecoder.getEncryptedRandomPadding().length,
			this.secDecoder.getEncryptedPenData().length);

		// decrypt in one batch
		byte[] decArray = crypto.decrypt(encArray, 0, encArray.length);

		// decrypted array includes padding, exclude it from output
		byte[] penData =
			new byte[decArray.length - randomPaddingSize];
		System.arraycopy(
			decArray,
			randomPaddingSize,
			penData,
			0,
			penData.length);

		//get the padding
		this.randomPadding = new byte[randomPaddingSize];
		System.arraycopy(
			decArray,
			0,
			this.randomPadding,
			0,
			this.randomPadding.length);

		//exclude the final padding
		this.ppData = new byte[penProtocolDataSize];
		System.arraycopy(penData, 0, this.ppData, 0, penProtocolDataSize);
		this.decrypted = true;
	}

	/**
	 * This method checks the hash code
	 *
	 * @throws IOException
	 * @throws MiladorException
	 */
	private void checkHash() throws IOException, MiladorException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(this.secDecoder.getCommunicationHeader());
		baos.write(this.secDecoder.getSecurityHeader());
		baos.write(this.secDecoder.getIv());
		baos.write(this.randomPadding);
		baos.write(this.ppData);

		byte[] baosArray = baos.toByteArray();
		Utilities.traceByteArray(this, baosArray, "Hash base");

		byte[] receivedHash = this.secDecoder.getHashedOutput();
		Utilities.traceByteArray(this, receivedHash, "receivedHash");
		this.hash.setBlockSize(receivedHash.length); //not good if 0 checksum blocklength
		byte[] calculatedHash =
			this.hash.hashCode(baosArray, 0, baosArray.length);
		Utilities.traceByteArray(this, calculatedHash, "calculatedHash");

		int calcLen = calculatedHash.length;
		int recvLen = receivedHash.length;

		if(calcLen != recvLen)
		{
			throw new MiladorException("Hashcode length mismatch");
		} //end if
		for(int k = 0; k < calcLen; k++)
		{
			if(calculatedHash[k] != receivedHash[k])
			{
				throw new MiladorException("Hashcode mismatch");
			} //endif
		} //endfor

	}

}
