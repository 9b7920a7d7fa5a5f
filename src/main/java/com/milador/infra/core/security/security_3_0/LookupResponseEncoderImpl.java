package com.milador.infra.core.security.security_3_0;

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

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds a lookup response record. Protocol data is written to an in-memory buffer, optionally
 * prefixed by a ticket and encrypted, then serialized by encode().
 */
public class LookupResponseEncoderImpl implements LookupResponseEncoder
{
    private ByteArrayOutputStream protocolStream;
	private byte[] ticket = null;
	private byte[] autoEncryptKey = null;

	private SymmetricCrypto crypto = null;
	private SymmetricCrypto hash = null;
	private SecurityProtocolRecord secEncoder;

	public LookupResponseEncoderImpl()
	{
	    this.protocolStream = new ByteArrayOutputStream();

		//Create the communication record
        this.secEncoder = new SecurityProtocolRecord();
        this.secEncoder.setCommunicationType((byte) 1);

		try
		{
			this.crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
			this.hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
		}
		catch(Exception e)
		{
			Log.logFatal(" Failed to initiate symmetric crypto : " + e);
		}
	}

	/**
	 * Copies the pen id, round trip id and block size from the request. If the request was
	 * encrypted, its symmetric key is kept so that encode() encrypts the response with the same
	 * key.
	 */
	public LookupResponseEncoderImpl(LookupRequestDecoder request)
	{
	    this.protocolStream = new ByteArrayOutputStream();

	    //Create the communication record
        this.secEncoder = new SecurityProtocolRecord();
        this.secEncoder.setPenId(request.getPenId());
        this.secEncoder.setRoundTripId(request.getRoundTripId());
        this.secEncoder.setDataBlockSize(request.getPenProtocolBlockSize());
        this.secEncoder.setCommunicationType((byte) 1);
        if (request.isEncrypted() == true)
        {
            try
			{
            	autoEncryptKey = request.getSymmetricKey();
			}
			catch(Exception e)
			{
				Log.logFatal(" Failed extract symmetric key : " + e);
				throw new IllegalStateException("Failed extract symmetric key", e);
			}
        }

		try
		{
			this.crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
			this.hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
		}
		catch(Exception e)
		{
			Log.logFatal(" Failed to initiate symmetric crypto : " + e);
		}
	}


    public void setPenId(long penId)
    {
        this.secEncoder.setPenId(penId);
    }

    public void setRoundTripId(long tripId)
    {
        this.secEncoder.setRoundTripId(tripId);
    }

    public void setPenProtocolBlockSize(short size)
    {
        this.secEncoder.setDataBlockSize(size);
    }

    public void setApplicationEncryptionKey(PublicKey key)
    {
        this.secEncoder.setAppKeyId(key.getKeyId());
        this.secEncoder.setAppExponent(key.getExponent());
        this.secEncoder.setAppModulo(key.getModulus());
        // Flag 8 marks that the record carries an application key. The decoder rebuilds the key
        // only when this flag is set.
        this.secEncoder.setEncryptionFlag((byte) 8);
    }

    public OutputStream getPenProtocolOutputStream() throws IOException
	{
	   // Each call wraps the same buffer, so everything written through any returned stream
	   // becomes the payload.
	   return new DataOutputStream(protocolStream);
	}

	/**
	* Sets the ticket to be bundled in this request. An encrypted ticket
	* should be in-parameter.
	*/
	public void setTicket(byte[] ticket)
	{
		// A null ticket fails on the length read below. The length is stored as a short, so a
		// ticket longer than 32767 bytes does not fit.
		this.ticket = ticket;

        //Add ticket flag
        this.secEncoder.setEncryptionFlag((byte) 4);

		//set ticket size
		this.secEncoder.setTicketSize( (short) this.ticket.length);

		Utilities.traceByteArray(this, ticket, " Ticket ");
	}

	/** Encrypts the data, using the key as the symmetric key. The encryption is made
	 * using AES-rijndael. The encrypted content will be the randomPadding, ticket and
	 * protocol data, all encrypted. The iv value
	 * and random padding are also randomly generated, hence it is unique data
	 * found in each encryption.
	 * The encrypted stream will also contain a hasharray of common non encrypted values found in the record. (entire record)
	 * The encrypted stream will also contain a hasharray with all hashcodes for each non encrypted data
	 * block together with the randomdata. (Data block hash, which enables that we can discard parts of the data)
	 * This data will be different for each encryption.
	 * @throws IOException
	 */
	public void encrypt(byte[] key) throws MiladorException, IOException
	{
		this.secEncoder.setEncryptionFlag((byte) 2);
		// Clearing the automatic key means an explicit encrypt() replaces the request's key, and
		// encode() will not encrypt a second time.
		this.autoEncryptKey = null;

	    //set up encoder
		this.initiate(key);

		//encrypt data
		byte[] plainData = protocolStream.toByteArray();
		// The data size, IV, padding and block sizes must all be in the record before the common
		// hash is taken, because that hash covers the record's non-encrypted values. The common
		// hash then seeds the block hashes, tying each data block to the header.
		this.secEncoder.setDataSize(plainData.length);

		Utilities.traceByteArray(this, plainData, "Data to encrypt");

		//create common hash
		this.createCommonHash();

		//set the common hash as initial vector for the data hash.
		this.hash.setInitialVector(this.secEncoder.getCommonHash());

		//generate byte array to send to encryptor;
		byte[] data;
		// The ticket is placed in front of the protocol data. The decoder strips the first
		// ticketSize bytes back off.
		if (this.ticket != null)
		{
			data = new byte[plainData.length + this.ticket.length];
			System.arraycopy(this.ticket, 0, data, 0, this.ticket.length);
			System.arraycopy(plainData, 0, data, this.ticket.length, plainData.length);
		}
		else
		{
			data = new byte[plainData.length];
			System.arraycopy(plainData, 0, data, 0, plainData.length);
		}

		//encrypt
		BlockEncryptor encryptor = new BlockEncryptor(data,
										this.secEncoder.getDataBlockSize(),
										this.secEncoder.getRandomPadding(),
										this.crypto,
										this.hash, false);

		//Set data
		this.secEncoder.setEncryptedData( encryptor.getEncryptedArray() );
		//set random padding to encrypt the data record info and hashcode
		this.secEncoder.setEncryptedRandomPadding( encryptor.getEncryptedRandomPadding() );
	}

	/**
	 * Encrypts the data and creates an byte array which can be used as input stream to pensof.
	 * @return byte[] encoded record
	 * @throws IOException
	 */
	public byte[] encode() throws IOException, MiladorException
	{
        //If encrypted we should encrypt the data first.
        if(autoEncryptKey != null)
        {
            this.encrypt(autoEncryptKey);
        }

        // Bit 2 means encrypt() has already stored encrypted data; otherwise the plain buffer is
        // stored as is. A second call to encode() does not re-encrypt, because encrypt() cleared
        // the automatic key.
        if((this.secEncoder.getEncryptionFlags() & 2) == 0)
        {
            //set data
    	    byte[] data = protocolStream.toByteArray();
    	    this.secEncoder.setDataSize(data.length);
    	    this.secEncoder.setData(data);
    	}

	    //validate record
        this.secEncoder.validate();

        //Return bytes
        return this.secEncoder.getBytes();
	}

	/**
	 * Sets the communication type.
	 * @param communicationType
	 * @throws MiladorException
	 */
	public void setCommunicationType(byte communicationType) throws MiladorException
	{
		this.secEncoder.setCommunicationType(communicationType);
	}

	/**
	 * Creates an common hash for the lookup header and adds it into the protocol stream.
	 * This hash-array can be used to check if data has been tampered with in the header part.
	 * @throws MiladorException
	 * @throws IOException
	 */
	private void createCommonHash() throws IOException, MiladorException
	{
		this.secEncoder.createCommonHash(this.hash);
	}

	/**
	 * 	Generates random padding and a initial vector block.
	 *  This block will later be used for encryption.
	 */
	private void initiate(byte[] key) throws IOException, MiladorException
	{
	    //Init iv and common encryption
        this.secEncoder.setEncryptionFlag((byte) 2);
	    // The cipher block size of 16 matches the 16-byte random padding, because the decoder
	    // takes its block size from the padding length. The hash block size of 32 matches the
	    // 32-byte data block hash size set below.
	    this.crypto.setBlockSize(16);
	    this.crypto.setKey(key);
	    this.crypto.setInitialVector(null);

	    //init hash algorithm
	    this.hash.setBlockSize(32);

	    //Set IV
	    this.secEncoder.setIv(this.crypto.getInitialVector());

		//try to generate random padding (we don't have to send valid random padding, could just send initial value again).
        try
        {
            // Per the note above, any 16 bytes serve as padding, so the IV is used when random
            // generation fails.
            RandomGenerator rand = new RandomGenerator();
            this.secEncoder.setRandomPadding(rand.getRandom(16));
        }
        catch(IOException io)
        {
            Log.logInformation("Failed to generate new random padding." +
					           "Using default." + io);
            this.secEncoder.setRandomPadding(this.secEncoder.getIv());
        }

        // A block size of 0 means none was set, and 512 is used instead.
        if(this.secEncoder.getDataBlockSize() == 0)
        {
            this.secEncoder.setDataBlockSize((short)512);
        }

        //Set hash code size.
        this.secEncoder.setDataBlockHashSize((short)32);
	}
}
