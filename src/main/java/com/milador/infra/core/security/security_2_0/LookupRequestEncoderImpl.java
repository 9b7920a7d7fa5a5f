/*
 * Builds the request envelope (communication type 0) around pen-protocol bytes the caller writes
 * into an in-memory stream, optionally encrypting them with a symmetric key. A caller sets ids and
 * block size, writes through getPenProtocolOutputStream, may call encrypt, then calls encode for
 * the final bytes. encrypt runs three steps in order. initiate snapshots the written bytes and
 * prepares key, IV and random padding. createHash hashes the headers, IV and padding into
 * commonHash. BlockEncryptor then encrypts with the hash chain seeded by commonHash. encode places
 * commonHash or the plain bytes in the envelope, depending on whether encryption flag 2 was
 * recorded.
 */
package com.milador.infra.core.security.security_2_0;

import com.milador.infra.core.security.LookupRequestEncoder;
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

public class LookupRequestEncoderImpl implements LookupRequestEncoder
{
	/**
	 * Cipher block size, and also the length of the random padding, which the decoder reads back
	 * as its cipher block size.
	 */
	private final static int ENCRYPT_BLOCKSIZE = 16;
	/**
	 * Length of the placeholder hashed output and the block size given to the hash instance.
	 */
	private final static int HASHSIZE = 32;

	/**
	 * Collects pen-protocol bytes; initiate reads it once for encryption, otherwise encode sends
	 * it unencrypted.
	 */
	private ByteArrayOutputStream protocolStream;
	private SymmetricCrypto crypto;
	private SymmetricCrypto hash;
	private SecurityDataEncoder secEncoder;
	private byte[] iv;
	private byte[] randomPadding;
	private byte[] ppData;
	private byte[] encPpData;
	/**
	 * Set by createHash; seeds the hash instance's IV and becomes the hashed output sent by
	 * encode.
	 */
	private byte[] commonHash;
	/**
	 * Zero means unset; initiate replaces it with 512 before encrypting.
	 */
	private short ppBlockSize;

	public LookupRequestEncoderImpl() 
	{
		protocolStream = new ByteArrayOutputStream();
		crypto = null;
		hash = null;
		secEncoder = null;
		iv = null;
		randomPadding = null;
		ppData = null;
		encPpData = null;
		commonHash = null;
		ppBlockSize = 0;

		secEncoder = new SecurityDataEncoder();
		secEncoder.setCommunicationType((byte)0);

		try
		{
			// Both instances are built from the same class: crypto encrypts blocks, hash computes
			// the header hash and chains block hashes. A failure here is only logged, leaving both
			// fields null.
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
		// The round-trip id travels in the envelope's session id field.
		secEncoder.setSessionId(roundTripId);
	}

	public void setPenProtocolVersion(short ppVersion)
	{
		secEncoder.setPpVersion(ppVersion);
	}

	public void setPenProtocolBlockSize(short ppBlockSize)
	{
		secEncoder.setPpBlockSize(ppBlockSize);
		// Kept locally as well because initiate tests it and BlockEncryptor receives it.
		this.ppBlockSize = ppBlockSize;
	}

	public void encrypt(byte[] symmetricKey)
		throws MiladorException, IOException
	{
		// initiate must run first: the hash input includes the IV and padding it sets, and the
		// headers carry the flag and data size it records.
		initiate(symmetricKey);
		createHash();
		hash.setInitialVector(commonHash);

		BlockEncryptor encryptor = new BlockEncryptor(ppData, ppBlockSize, randomPadding, crypto, hash);

		encPpData = encryptor.getEncryptedArray();

		// The plaintext length is recorded alongside the ciphertext so the decoder knows how many
		// decrypted bytes are pen data.
		secEncoder.setEncryptedPenData(this.encPpData, ppData.length);

		byte[] encryptedPadding = encryptor.getEncryptedRandomPadding();
		secEncoder.setEncryptedRandomPadding(encryptedPadding);
	}

	public OutputStream getPenProtocolOutputStream()
		throws IOException
	{
		// Every call wraps the same buffer, so all returned streams append to one byte sequence;
		// DataOutputStream adds no buffering, so writes land immediately.
		return new DataOutputStream(protocolStream);
	}

	public byte[] encode()
		throws IOException, MiladorException
	{
		
		// Within this class only initiate records flag 2. After encrypt the envelope therefore
		// carries commonHash, and without encrypt it carries the raw stream bytes.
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

		// A snapshot: bytes written after encrypt are not encrypted.
		ppData = protocolStream.toByteArray();
		secEncoder.setPenProtocolDataSize(ppData.length);

		crypto.setBlockSize(ENCRYPT_BLOCKSIZE);
		crypto.setKey(symmetricKey);
		// The IV is reset to null and whatever crypto reports afterwards is sent in the envelope
		// and included in the hash.
		crypto.setInitialVector(null);

		hash.setBlockSize(HASHSIZE);

		// Use a seperate iv added to the encrypted data
		// A seperate iv can be used in the encryption algorithm 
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

		secEncoder.setRandomPaddingSize((byte)ENCRYPT_BLOCKSIZE);

		// The 512 default is also written into the envelope so the decoder splits blocks the same
		// way.
		if (ppBlockSize == 0)
		{
			ppBlockSize = 512;
			secEncoder.setPpBlockSize(ppBlockSize);
		}
	}

	private void createHash()
		throws IOException, MiladorException
	{
		// A zero-filled hashed output is set before getHeaders so the serialized headers already
		// contain one; encode later replaces it with commonHash.
		byte[] hashedOutput = new byte[HASHSIZE];
		secEncoder.setHashedOutput(hashedOutput);

		// The serialized headers are parsed back to obtain the communication and security headers
		// separately.
		SecurityHashDecoder hashDecoder = 
			new SecurityHashDecoder(new ByteArrayInputStream(secEncoder.getHeaders()));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(hashDecoder.getCommunicationHeader());
		baos.write(hashDecoder.getSecurityHeader());

		// Hash input order is communication header, security header, IV, then padding; the
		// response decoder rebuilds its input in the same order.
		baos.write(iv);
		baos.write(randomPadding);

		byte[] baosArr = baos.toByteArray();
		Utilities.traceByteArray(this, baosArr, "Hash base");

		hash.setBlockSize(HASHSIZE);
		byte[] hashOut = hash.hashCode(baosArr, 0, baosArr.length);
		Utilities.traceByteArray(this, hashOut, "Hash");
		commonHash = hashOut;
	}
}
