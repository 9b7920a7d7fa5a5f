/*
 * Builds the response envelope (communication type 1) around pen-protocol bytes written by the
 * caller, with an optional ticket and application public key. The no-argument constructor leaves
 * encryption to an explicit encrypt call. The LookupRequestDecoder constructor copies pen id,
 * round-trip id and block size from the request. Its encode then encrypts on its own with the
 * request's symmetric key when the request was encrypted. encrypt follows the same sequence as the
 * request encoder: initiate, createHash, then BlockEncryptor seeded with commonHash. The
 * difference is that the ticket is prepended to the pen data and the application modulus and
 * exponent join the hash input. Flags 2, 4 and 8 record encryption, ticket and application key for
 * the decoder.
 */
package com.milador.infra.core.security.security_2_0;

import com.milador.infra.core.security.LookupRequestDecoder;
import com.milador.infra.core.security.LookupResponseEncoder;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.BlockEncryptor;
import com.milador.infra.core.security.common.RandomGenerator;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LookupResponseEncoderImpl implements LookupResponseEncoder
{
	/**
	 * Cipher block size and random padding length; the decoder reads the padding size back as its
	 * cipher block size.
	 */
	private final static int ENCRYPT_BLOCKSIZE = 16;
	/**
	 * Length of the placeholder hashed output and the hash block size.
	 */
	private final static int HASHSIZE = 32;

	private ByteArrayOutputStream protocolStream;
	private SymmetricCrypto crypto;
	private SymmetricCrypto hash;
	private SecurityDataEncoder secEncoder;
	/**
	 * Null with the no-argument constructor, in which case encode never encrypts by itself.
	 */
	private LookupRequestDecoder recDecoder;
	private byte[] commonHash;
	private byte[] randomPadding;
	private byte[] iv; 
	/**
	 * app_modulo and app_exp are kept so createHash can add them to the hash input when flag 8 is
	 * set.
	 */
	private byte[] app_modulo;
	private byte[] app_exp;
	private byte[] ppData;
	private byte[] encPpData;
	/**
	 * Optional ticket, encrypted in front of the pen data; null means none.
	 */
	private byte[] tckt;
	/**
	 * Zero means unset; initiate substitutes 512.
	 */
	private short ppBlockSize;

	public LookupResponseEncoderImpl() 
	{
		protocolStream = new ByteArrayOutputStream();
		crypto = null;
		hash = null;
		secEncoder = null;
		recDecoder = null;
		commonHash = null;
		randomPadding = null;
		iv = null;
		app_modulo = null;
		app_exp = null;
		tckt = null;
		ppData = null;
		encPpData = null;
		ppBlockSize = 0;

		secEncoder = new SecurityDataEncoder();
		// Type 1 is the only type LookupResponseDecoderImpl accepts.
		secEncoder.setCommunicationType((byte)1);

		try
		{
			crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
			hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
		}
		catch (Exception e)
		{
			Log.logFatal(" Failed to initiate symmetric crypto : "+e);
		}
	}

	public LookupResponseEncoderImpl(LookupRequestDecoder recDecoder) 
	{
		protocolStream = new ByteArrayOutputStream();
		crypto = null;
		hash = null;
		secEncoder = null;
		this.recDecoder = null;
		commonHash = null;
		randomPadding = null;
		iv = null;
		app_modulo = null;
		app_exp = null;
		tckt = null;
		ppData = null;
		encPpData = null;
		ppBlockSize = 0;

		secEncoder = new SecurityDataEncoder();
		this.recDecoder = recDecoder;
		// The response reuses the request's pen id, round-trip id and block size so both sides of
		// the round trip match.
		secEncoder.setPenId(this.recDecoder.getPenId());
		secEncoder.setSessionId(this.recDecoder.getRoundTripId());
		secEncoder.setPpBlockSize(this.recDecoder.getPenProtocolBlockSize());
		ppBlockSize = this.recDecoder.getPenProtocolBlockSize();
		secEncoder.setCommunicationType((byte)1);

		
		try
		{
			crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
			hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
		}
		catch (Exception e)
		{
			Log.logFatal(" Failed to initiate symmetric crypto : "+e);
		}

	}

	public void setPenId(long penId)
	{
		secEncoder.setPenId(penId);
	}

	public void setRoundTripId(long roundTripId)
	{
		secEncoder.setSessionId(roundTripId);
	}

	public void setPenProtocolBlockSize(short ppBlockSize)
	{
		secEncoder.setPpBlockSize(ppBlockSize);
		this.ppBlockSize = ppBlockSize;
	}


	/**
	 * Flag 8 tells the decoder to build the key from exponent, modulus and key id and to include
	 * modulus and exponent in its hash check.
	 */
	public void setApplicationEncryptionKey(PublicKey pk)
	{
		secEncoder.setAppKeyId(pk.getKeyId());
		secEncoder.setAppExponent(pk.getExponent());
		secEncoder.setAppModulo(pk.getModulus());
		secEncoder.setEncryptionFlag((byte)8);
		app_exp = pk.getExponent();
		app_modulo = pk.getModulus();
	}

	public OutputStream getPenProtocolOutputStream()
		throws IOException
	{
		return new DataOutputStream(protocolStream);
	}

	/**
	 * The length is cast to short, so a ticket over 32767 bytes wraps. For example, 40000 becomes
	 * -25536, which the decoder rejects as an invalid ticket size.
	 */
	public void setTicket(byte[] tckt)
	{
		this.tckt = tckt;
		secEncoder.setEncryptionFlag((byte)4);
		secEncoder.setTicketSize((short)tckt.length);
		Utilities.traceByteArray(this, tckt, " Ticket ");
	}

	public void encrypt(byte[] symmetricKey) 
		throws MiladorException, IOException
	{
		// initiate must precede createHash because the hash uses the IV, padding and header fields
		// it sets.
		initiate(symmetricKey);
		createHash();
		hash.setInitialVector(commonHash);

		byte[] encodeableArray;

		// The ticket comes first, then pen data; the decoder splits the decrypted bytes in this
		// order using the recorded ticket size.
		if (tckt != null) 
		{
			encodeableArray = new byte[ppData.length + tckt.length];
			System.arraycopy(tckt, 0, encodeableArray, 0, tckt.length);
			System.arraycopy(ppData, 0, encodeableArray, tckt.length, ppData.length);	
		} else {
			encodeableArray = new byte[ppData.length];
			System.arraycopy(ppData, 0, encodeableArray, 0, ppData.length);
		}

		BlockEncryptor encryptor = new BlockEncryptor(encodeableArray, ppBlockSize, randomPadding, crypto, hash);

		encPpData = encryptor.getEncryptedArray();
		// The ticket length is passed alongside the pen data length so the decoder can separate
		// the two.
		if (tckt != null)
			secEncoder.setEncryptedPenData(encPpData, ppData.length, (short)tckt.length);
		else
			secEncoder.setEncryptedPenData(encPpData, ppData.length);

		byte[] encryptedPadding = encryptor.getEncryptedRandomPadding();
		secEncoder.setEncryptedRandomPadding(encryptedPadding);

	}

	public byte[] encode()
		throws IOException, MiladorException
	{
		// A request decoder that reports encryption makes encode encrypt with the request's
		// symmetric key before building the envelope.
		if (recDecoder != null) {
			if ( recDecoder.isEncrypted() ) {
				this.encrypt(recDecoder.getSymmetricKey());
			}
		}

		
		// Flag 2 is recorded by initiate; when set, the envelope carries commonHash instead of the
		// raw stream bytes.
		if ( (secEncoder.getEncryptionFlags() & 2) > 0  )
			secEncoder.setHashedOutput(commonHash);
		else
			secEncoder.setPenProtocolData(protocolStream.toByteArray());

		byte[] secData = secEncoder.getBytes();

		return secData;
	}

	private void initiate(byte[] symmetricKey)
		throws IOException, MiladorException
	{
		secEncoder.setEncryptionFlag((byte)2);
		// Snapshot of the written bytes; anything written after encrypt is not included.
		ppData = protocolStream.toByteArray();
		secEncoder.setPenProtocolDataSize(ppData.length);

		crypto.setBlockSize(ENCRYPT_BLOCKSIZE);
		crypto.setKey(symmetricKey);
		crypto.setInitialVector(null);

		hash.setBlockSize(HASHSIZE); 

		// crypto's IV is reset to null in initiate and then read back; this value is sent in the
		// envelope and hashed.
		iv = crypto.getInitialVector();
		secEncoder.setIv(iv);

		try
		{
			randomPadding = new RandomGenerator().getRandom(ENCRYPT_BLOCKSIZE);
		}
		catch (IOException e)
		{
			Log.logInformation("Failed to generate new random padding."+
				"Using default."+e);
			randomPadding = iv;
		}

		// Sent as a byte so the decoder can use it as its cipher block size.
		secEncoder.setRandomPaddingSize((byte)ENCRYPT_BLOCKSIZE);

		if (ppBlockSize == 0)
		{
			// The 512 default is written into the envelope so the decoder uses the same block
			// size.
			ppBlockSize = 512;
			secEncoder.setPpBlockSize(ppBlockSize);
		}

	}

	private void createHash()
		throws IOException, MiladorException
	{
		// A zero-filled hashed output is set before getHeaders so the serialized headers already
		// contain one; encode replaces it with commonHash.
		byte[] hashedOutput = new byte[HASHSIZE];

		secEncoder.setHashedOutput(hashedOutput);

		SecurityHashDecoder hashDecoder = 
			new SecurityHashDecoder(new ByteArrayInputStream(secEncoder.getHeaders()));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(hashDecoder.getCommunicationHeader());
		baos.write(hashDecoder.getSecurityHeader());

		baos.write(iv);
		
		// Bit 8 is read from the parsed headers. Modulus then exponent is the order the decoder's
		// checkHash uses.
		if ( (hashDecoder.getEncryptionFlags() & 8) == (byte)8) {
			baos.write(app_modulo);
			baos.write(app_exp);
		}

		// Padding is hashed last, matching the decoder's input order.
		baos.write(randomPadding);

		byte[] baosArr = baos.toByteArray();
		Utilities.traceByteArray(this, baosArr, "Hash base");

		hash.setBlockSize(HASHSIZE);
		byte[] hashOut = hash.hashCode(baosArr, 0, baosArr.length);
		Utilities.traceByteArray(this, hashOut, "Hash");
		commonHash = hashOut;
	}

	/**
	 * Dummy method.
	 * @param commType
	 */
	public void setCommunicationType(byte commType) throws MiladorException 
	{

	}

	/**
	 * Dummy method.
	 * @param commType
	 */
	public void setCommunicationType(int commType) throws MiladorException
	{

	}
}
