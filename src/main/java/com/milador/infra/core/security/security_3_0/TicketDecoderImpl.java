package com.milador.infra.core.security.security_3_0;

import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.InvalidTicketException;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.TicketDecoder;
import com.milador.infra.core.security.common.DecryptorImpl;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements TicketDecoder by decoding a byte array.
 */
public class TicketDecoderImpl implements TicketDecoder
{
	/** Length of ticket id. */
	private static final int TICKET_ID_LENGTH = 16;

	/** Size of hash value. */
	private static final int HASHSIZE = 32;

	/** Number of seconds that this ticket is valid. */
	private int valid = 0;

	/** Id for Milador server certificate. */
	private int ansKeyId = 0;

	/** Id for the application certificate. */
	private int ashKeyId = 0;

	/** Size of ticket header (this) */
	private short ticketHeaderSize = 0;

	/** Size of digital signature. */
	private short signatureSize = 0;

	/** Size of decrypted data. */
	private int contentSize = 0;

	/** Size of initial vector. */
	private byte ivSize = 0;

	/** Size of random padding. */
	private byte randomPaddingSize = 0;

	/** Size of hashed output. */
	private short hashSize = 0;

	/** The digital signature as read from the ticket. */
	private byte[] digitalSignature = null;
	/** The value resolved from the digital signature. */
	private byte[] unsignedValue = null;
	/** The decrypted content. */
	private byte[] content = null;
	/** The encrypted content. */
	private byte[] encryptedContent = null;
	/** The initial vector used when decrypting content. */
	private byte[] iv = null;
	/** The padding used when decrypting content. */
	private byte[] randomPadding = null;
	/** The storage of the hashed output */
	private byte[] hashedOutput = null;

	/** The ID of the pen. (Encrypted). */
	private long penId = 0;
	/** The time stamp when this ticket was created. (Encrypted). */
	private long timestamp = 0;
	/** The id for this ticket. (Encrypted). */
	private byte[] id = null;

	/** Symmetric crypto implementation for encrypted values. */
	private SymmetricCrypto crypto = null;

	/** True if values have been successfully authenticated, hence been decrypted. */
	private boolean authenticated = false;

	/** Used if we have excessive bytes (meaning that the ticketHeader is larger than expected). */
	private byte[] excessiveBytes = null;

	/**
	 * Constructor. Creates a new ticket decoder by decoding all ticket values.
	 *
	 * @param input
	 *            input stream, the decoded ticket as a bytearray
	 * @throws IOException -
	 *             thrown when decoding
	 */
	public TicketDecoderImpl(InputStream input) throws IOException, MiladorException
	{
		// Schedule for decoding ticket header and data.
		DataInputStream in = new DataInputStream(input);

		// The header is parsed first, then the data, in stream order. The data sizes come from the
		// header.
		parseTicketHeader(in);

		parseTicketData(in);

		// A failure here is only logged. decrypt() creates the crypto object again if it is still
		// null.
		try
		{
			this.crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
		}
		catch (Exception e)
		{
			Log.logError(" Failed to initiate symmetric crypto ");
		}
	}

	/**
	 * Returns number of seconds that this ticket is valid.
	 *
	 * @return int number of seconds
	 */
	public int getValidityTime()
	{
		return valid;
	}

	/**
	 * Returns the id for Milador server certificate.
	 *
	 * @return int id for server key
	 */
	public int getServerKeyId()
	{
		return ansKeyId;
	}

	/**
	 * Returns the id for the application.
	 *
	 * @return int id for application
	 */
	public int getApplicationKeyId()
	{
		return ashKeyId;
	}

	/**
	 * Validates this ticket, decrypting it with the given keys.
	 *
	 * @param publicKey
	 *            The public key.
	 * @param privateKey
	 *            The private key.
	 * @param penIdExpect
	 *            The pen id that we expect.
	 * @param validNumberOfSeconds
	 *            Number of seconds ticket should be valid. (Note. The value from
	 *            the ticket is probably longer than this value.)
	 */
	public void validate(PublicKey publicKey, PrivateKey privateKey, long penIdExpect, int validNumberOfSeconds)
			throws InvalidTicketException
	{
		// check if server certificate ids match
		if (getServerKeyId() != publicKey.getKeyId())
		{
			// Key ids are compared before any decryption, so a wrong key pair is rejected without
			// doing any crypto work.
			throw new InvalidTicketException(" ServerKey mismatch. Got key " + publicKey.getKeyId() + " expected key "
					+ getServerKeyId());
		}

		// Check if application key ids match
		if (getApplicationKeyId() != privateKey.getKeyId())
		{
			throw new InvalidTicketException(" ApplicationKey mismatch. Got key " + privateKey.getKeyId()
					+ " expected key " + getApplicationKeyId());
		}

		// Authenticate ticket
		try
		{
			// Any IOException or MiladorException from decryption, parsing or the hash check
			// surfaces as InvalidTicketException.
			authenticate(publicKey, privateKey);
		}
		catch (IOException e)
		{
			throw new InvalidTicketException(" Ticket validation failed " + e);
		}
		catch (MiladorException e)
		{
			throw new InvalidTicketException(" Ticket validation failed " + e);
		}

		// verify pen id
		try
		{
			// Check pen id
			if (getPenId() != penIdExpect)
			{
				throw new InvalidTicketException(" Wrong penID in ticket ");
			}
			else if ((getTimestamp() + validNumberOfSeconds * 1000L) < System.currentTimeMillis())
			{
				// The timestamp is in milliseconds. The 1000L keeps the product in long
				// arithmetic; in int, seconds * 1000 overflows beyond 2,147,483 seconds. Example:
				// 3600 seconds adds 3,600,000 ms.
				throw new InvalidTicketException(" Ticket expired ");
			}
		}
		catch (ContentNotDecryptedException cnde)
		{
			throw new InvalidTicketException(" Ticket not decrypted, due to previous errors " + cnde);
		}
	}

	/**
	 * Same as in
	 * {@link com.milador.infra.core.security.TicketDecoder#validate(PublicKey,
	 * PrivateKey, long, int)} except validNumberOfSeconds is set to default
	 * value.
	 */
	public void validate(PublicKey publicKey, PrivateKey privateKey, long currentPen)
			throws InvalidTicketException
	{
		// Uses the validity period stored in the ticket itself.
		TicketDecoderImpl.this.validate(publicKey, privateKey, currentPen, getValidityTime());
	}

	/**
	 * The digital signature is decrypted to get the unsigned value. The hash of
	 * that value is then used as the key, while decrypting the encrypted
	 * content.
	 *
	 * @param serverCert
	 * @param appCertificate
	 * @throws IOException
	 */
	private void authenticate(PublicKey serverCert, PrivateKey appCertificate)
			throws IOException, MiladorException
	{

		// Decrypt the ticket with servers public key and applications
		// private key
		DecryptorImpl decoder = new DecryptorImpl(serverCert);
		// The signature is opened with the server's public key first, and that result is then
		// opened with the application's private key.
		byte[] res = decoder.decrypt(this.digitalSignature);
		decoder = new DecryptorImpl(appCertificate);
		this.unsignedValue = decoder.decrypt(res);

		Log.trace(this, " Using lookup server key: " + serverCert.getKeyId() + " and application key : "
				+ appCertificate.getKeyId());
		Utilities.traceByteArray(this, this.digitalSignature, " Signature ");
		Utilities.traceByteArray(this, res, " Middle decrypted value ");
		Utilities.traceByteArray(this, this.unsignedValue, " Final decrypted value ");

		// Need to check the length!
		if (this.unsignedValue.length <= 2)
		{
			// The resolved value must be at least 3 bytes long, because its hash becomes the
			// content key.
			throw new MiladorException(" Ticket: Resolved random value too short ");
		}

		// Decrypt content
		decrypt();

		// Check hash.
		checkHash();

		// set as authenticated,
		authenticated = true;
	}

	/**
	 * Decrypt the encrypted content.
	 *
	 * @throws IOException
	 */
	private void decrypt() throws IOException, MiladorException
	{
		// setup decryptor
		int blockSize = this.randomPaddingSize;
		int contentSize = this.contentSize;

		if (this.crypto == null)
		{
			this.crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
		}

		this.crypto.setBlockSize(blockSize);

		// Calculate hashcode of the unsigned value, which is used as the key.
		byte[] hashCode = this.crypto.hashCode(this.unsignedValue, 0, this.unsignedValue.length);

		this.crypto.setKey(hashCode);
		this.crypto.setInitialVector(this.iv);

		// Decrypt
		byte[] decrypted = this.crypto.decrypt(this.encryptedContent, 0, this.encryptedContent.length);

		// The plaintext is randomPaddingSize bytes of padding followed by contentSize bytes of
		// content. Trailing bytes from block rounding are ignored, and shorter output is rejected
		// before any copying.
		if (decrypted == null || decrypted.length < (long) blockSize + contentSize)
		{
			throw new MiladorException(" Ticket: Decrypted content too short ");
		}

		// Set random padding.
		this.randomPadding = new byte[blockSize];
		System.arraycopy(decrypted, 0, this.randomPadding, 0, blockSize);
		// Set decrypted content.
		this.content = new byte[contentSize];
		System.arraycopy(decrypted, blockSize, this.content, 0, contentSize);

		// Extract values.
		parseDecryptedContent();

	}

	/**
	 * Returns the id for the pen
	 *
	 * @return long penId
	 * @throws ContentNotDecryptedException
	 */
	public long getPenId() throws ContentNotDecryptedException
	{
		// The ticket values exist only after authenticate() has completed both decryption and the
		// hash check.
		if (this.authenticated)
		{
			return penId;
		}
		else
		{
			throw new ContentNotDecryptedException(" Ticket is not decrypted ");
		}
	}

	/**
	 * Returns the id for this ticket.
	 *
	 * @return byte[] ticket id
	 * @throws ContentNotDecryptedException
	 */
	public byte[] getTicketId() throws ContentNotDecryptedException
	{
		if (this.authenticated)
		{
			return id;
		}
		else
		{
			throw new ContentNotDecryptedException(" Ticket is not decrypted ");
		}
	}

	/**
	 * Returns the time stamp for when this ticket was created. {@link java.lang.System#currentTimeMillis() }.
	 *
	 * @return long the time stamp for when
	 */
	public long getTimestamp() throws ContentNotDecryptedException
	{
		if (this.authenticated)
		{
			return timestamp;
		}
		else
		{
			throw new ContentNotDecryptedException(" Ticket is not decrypted ");
		}
	}

	/**
	 * Decodes the header part of the input stream.
	 * @throws IOException
	 */
	private void parseTicketHeader(DataInputStream in)
		throws IOException
	{
		this.ticketHeaderSize = in.readShort();
		this.valid = in.readInt();
		this.ansKeyId = in.readInt();
		this.ashKeyId = in.readInt();
		this.signatureSize = in.readShort();
		this.ivSize = in.readByte();
		this.randomPaddingSize = in.readByte();
		this.contentSize = in.readShort();
		this.hashSize = in.readShort();

		// check for excessive bytes, then read them and set them
		// Ticket header is made up of 2 (size);4 (valid);4 (AnkeyId);4
		// (AshKeyId);2 (SignatureSize);1(Iv size);1 (random padding size) ;
		// 2(contentSize);2(hashcodesize) = 22 bytes.

		int extha = this.ticketHeaderSize - 22;

		//if not equal to our assumption,
		if (extha > 0)
		{
			// Extra header bytes are kept because checkHash() includes them in the hash base. A
			// header size of 22 or less reads nothing extra.
			Log.logWarning(" TicketHeader " + extha + " bytes longer than expected. ");

			// read and keep the excess bytes
			this.excessiveBytes = new byte[extha];
			in.readFully(this.excessiveBytes, 0, this.excessiveBytes.length);
		}
	}

	/**
	 * Decodes the data part of the input stream.
	 * @throws IOException
	 */
	private void parseTicketData(DataInputStream in)
		throws IOException
	{
		// All sizes are signed, so negative values are rejected here. This catches byte fields
		// above 127 and short fields above 32767. The random padding size must also be nonzero,
		// because it is the divisor below and the cipher block size.
		if (this.signatureSize < 0 || this.ivSize < 0 || this.randomPaddingSize <= 0
				|| this.contentSize < 0 || this.hashSize < 0)
		{
			throw new IOException(" Invalid size in ticket header ");
		}

		this.digitalSignature = new byte[this.signatureSize];
		in.readFully(this.digitalSignature, 0, this.digitalSignature.length);

		this.iv = new byte[this.ivSize];
		in.readFully(this.iv, 0, this.iv.length);

		int encryptedLength = this.contentSize;
		// The content is rounded up to whole padding-size blocks, plus one more block for the
		// encrypted padding. Example: content 40 with padding 16 gives 48 + 16 = 64 bytes.
		if ((encryptedLength % this.randomPaddingSize) != 0)
		{
			encryptedLength += this.randomPaddingSize - (encryptedLength % this.randomPaddingSize);
		}
		encryptedLength += this.randomPaddingSize;
		this.encryptedContent = new byte[encryptedLength];
		in.readFully(this.encryptedContent, 0, this.encryptedContent.length);

		this.hashedOutput = new byte[this.hashSize];
		in.readFully(this.hashedOutput, 0, this.hashedOutput.length);
	}

	/**
	 * Extracts the timestamp, ticket id and pen id from the decrypted content.
	 * @throws IOException
	 */
	private void parseDecryptedContent()
		throws IOException
	{
		ByteArrayInputStream byteIn = new ByteArrayInputStream(content);
		DataInputStream in = new DataInputStream(byteIn);

		// The content layout is an 8-byte timestamp, a 16-byte id and an 8-byte pen id, 32 bytes
		// in all. Shorter content ends in an EOFException.
		this.timestamp = in.readLong();
		this.id = new byte[16];
		in.readFully(this.id, 0, this.id.length);
		this.penId = in.readLong();
	}

	/** Builds a hash array of all values and checks it with the received hashcode. */
	private void checkHash() throws IOException, MiladorException
	{
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);

		// Field widths and order must match the ticket layout exactly, or the hash differs. The
		// array lengths equal the header sizes because the arrays were allocated from them.
		out.writeShort(ticketHeaderSize);
		out.writeInt(valid);
		out.writeInt(ansKeyId);
		out.writeInt(ashKeyId);
		out.writeShort(this.digitalSignature.length);
		out.writeByte(this.iv.length);
		out.writeByte(this.randomPadding.length);
		out.writeShort(this.content.length);
		// The hash-size field enters the base as the constant 32, not as the value read from the
		// header.
		out.writeShort(HASHSIZE);

		// IS excessive bytes data?
		if (this.excessiveBytes != null)
		{
			out.write(this.excessiveBytes);
		}

		// Unsigned value and the byte values found in the ticket
		// (Iv and random padding)
		out.write(this.unsignedValue);
		out.write(this.iv);
		out.write(this.randomPadding);

		// Decrypted ticket info
		out.writeLong(this.timestamp);
		out.write(this.id);
		out.writeLong(this.penId);

		byte[] hashcodeBase = byteOut.toByteArray();

		Utilities.traceByteArray(this, hashcodeBase, "Hash base");
		Utilities.traceByteArray(this, this.hashedOutput, " Received hash ");
		// do the comparison

		this.crypto.setBlockSize(HASHSIZE);

		byte[] hashcode = this.crypto.hashCode(hashcodeBase, 0, hashcodeBase.length);

		Utilities.traceByteArray(this, hashcode, " Calculated hash ");
		if (hashcode.length != this.hashedOutput.length)
		{
			throw new MiladorException("Hashcode length mismatch");
		}

		// Every byte is compared, and the check stops at the first difference.
		for (int i = 0; i < hashcode.length; i++)
		{
			if (hashcode[i] != this.hashedOutput[i])
			{
				throw new MiladorException("Hashcode mismatch");
			}
		}
	}

}// ~Class
