package com.milador.infra.core.security.security_2_0;

import com.milador.infra.core.security.ApplicationRequestDecoder;
import com.milador.infra.core.security.ApplicationResponseEncoder;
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
import java.security.SecureRandom;

/**
 * This implements automated encryption extracting needed info from the security decoder
 */
public class ApplicationResponseEncoderImpl implements ApplicationResponseEncoder
{

	private SecurityDataEncoder secEncoder = null;
	private ApplicationRequestDecoder appDecoder = null;
	private SymmetricCrypto crypto = null; // block cipher for the pen protocol data
	private SymmetricCrypto hash = null; // cipher used as hash function
	private ByteArrayOutputStream protocolStream = new ByteArrayOutputStream();
	private byte[] iv = null;
	private byte[] randomPadding = null;
	private byte[] ppData = null;
	private byte[] encPpData = null;
	private byte[] commonHash = null; // Reuse the hash
	private short ppBlockSize = 0;

	private final static int ENCRYPT_BLOCKSIZE = 16; // 128-bit
	private final static int HASHSIZE = 32; // 32 bytes

	/**
	 * Creates a new ApplicationResponseEncoderImpl object
	 */
	public ApplicationResponseEncoderImpl()
	{
		secEncoder = new SecurityDataEncoder();
		secEncoder.setCommunicationType((byte)3);
	}

	/**
	 * Creates a new ApplicationResponseEncoderImpl using the request decoder to get parameters
	 *
	 * @param appDecoder the <code>ApplicationRequestDecoder</code>
	 */
	public ApplicationResponseEncoderImpl(ApplicationRequestDecoder appDecoder)
	{
		secEncoder = new SecurityDataEncoder();
		this.appDecoder = appDecoder;
		secEncoder.setPenId(this.appDecoder.getPenId());
		secEncoder.setSessionId(this.appDecoder.getRoundTripId());
		secEncoder.setPpBlockSize(this.appDecoder.getPenProtocolBlockSize());
		this.ppBlockSize = this.appDecoder.getPenProtocolBlockSize();
		secEncoder.setCommunicationType((byte)3);

	}

	/**
	 * Set the pen id
	 *
	 * @param penId the <code>long</code>
	 */
	@Override
	public void setPenId(long penId)
	{
		secEncoder.setPenId(penId);
	}

	/**
	 * Set io.security.requests.sessionid
	 *
	 * @param roundTripId the <code>long</code>
	 */
	@Override
	public void setRoundTripId(long roundTripId)
	{
		secEncoder.setSessionId(roundTripId);
	}

	/**
	 * Set io.security.requests.ppblocksize
	 *
	 * @param ppBlockSize the <code>short</code>
	 */
	@Override
	public void setPenProtocolBlockSize(short ppBlockSize)
	{
		secEncoder.setPpBlockSize(ppBlockSize);
		this.ppBlockSize = ppBlockSize;
	}

	/**
	 * Get io.security.inner.penprotocol
	 *
	 * @return the <code>OutputStream</code>
	 *
	 * @throws IOException
	 */
	@Override
	public OutputStream getPenProtocolOutputStream() throws IOException
	{
		return new DataOutputStream(protocolStream);
	}

	/**
	 * Encrypt the data using the key provided
	 *
	 * @param key the <code>byte[]</code>
	 *
	 * @throws MiladorException
	 * @throws IOException
	 */
	@Override
	public void encrypt(byte[] key) throws MiladorException, IOException
	{
		this.initiate(key);
		this.createHash();

		hash.setInitialVector(commonHash);

		BlockEncryptor encryptor = new BlockEncryptor(
			this.ppData,
			this.ppBlockSize,
			this.randomPadding,
			this.crypto,
			this.hash);
		this.encPpData = encryptor.getEncryptedArray();
		this.secEncoder.setEncryptedPenData(this.encPpData, this.ppData.length);
		byte[] encRanPadding = encryptor.getEncryptedRandomPadding();
		this.secEncoder.setEncryptedRandomPadding(encRanPadding);

	}

	/**
	 * Encode and return security data
	 *
	 * @return the <code>byte[]</code>
	 *
	 * @throws IOException
	 * @throws MiladorException
	 */
	@Override
	public byte[] encode() throws IOException, MiladorException
	{
		if(appDecoder != null)
			if(appDecoder.isEncrypted())
				this.encrypt(appDecoder.getSymmetricKey());

		if((secEncoder.getEncryptionFlags() & 2) > 0)
			secEncoder.setHashedOutput(commonHash);
		else
			secEncoder.setPenProtocolData(protocolStream.toByteArray());

		return secEncoder.getBytes();
	}

	/**
	 * Initiate properties from the decoder and into the encoder.
	 *
	 * @param key the symmetric key
	 *
	 * @throws IOException
	 * @throws MiladorException
	 */
	private void initiate(byte[] key) throws IOException, MiladorException
	{
		this.secEncoder.setEncryptionFlag((byte)2);
		this.ppData = this.protocolStream.toByteArray();
		int ppDataSize = this.ppData.length;
		secEncoder.setPenProtocolDataSize(ppDataSize);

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

		crypto.setBlockSize(ENCRYPT_BLOCKSIZE);
		crypto.setKey(key);
		crypto.setInitialVector(null);

		hash.setBlockSize(HASHSIZE);

		this.iv = crypto.getInitialVector();
		this.secEncoder.setIv(this.iv);

		try
		{
			this.randomPadding = new RandomGenerator().getRandom(ENCRYPT_BLOCKSIZE);
		}
		catch(IOException e)
		{
			Log.logInformation("Failed to generate new random padding.Using platform generator." + e);
			this.randomPadding = new byte[ENCRYPT_BLOCKSIZE];
			new SecureRandom().nextBytes(this.randomPadding);
		} //endtry catch
		this.secEncoder.setRandomPaddingSize((byte)ENCRYPT_BLOCKSIZE);

		if(this.ppBlockSize == 0)
		{
			this.ppBlockSize = 512;
			this.secEncoder.setPpBlockSize((short)512);
		}
	}

	/**
	 * This method creates the hash over the communication header, the security header, the IV and the random padding
	 */
	private void createHash() throws IOException, MiladorException
	{
		//create a dummy output array and set hashed to it

		byte[] dummyHashSet = new byte[HASHSIZE];
		secEncoder.setHashedOutput(dummyHashSet);

		SecurityHashDecoder hashDecoder = new SecurityHashDecoder(new ByteArrayInputStream(this.secEncoder.getHeaders()));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		baos.write(hashDecoder.getCommunicationHeader()); //security specific communication header
		baos.write(hashDecoder.getSecurityHeader()); //security header
		baos.write(this.iv);
		baos.write(this.randomPadding);
		byte[] baosArray = baos.toByteArray();
		Utilities.traceByteArray(this, baosArray, "Hash base");
		this.hash.setBlockSize(HASHSIZE);
		byte[] hashArray = this.hash.hashCode(baosArray, 0, baosArray.length);
		Utilities.traceByteArray(this, hashArray, "Hash");
		commonHash = hashArray; //reuse the hashed value
	}
}
