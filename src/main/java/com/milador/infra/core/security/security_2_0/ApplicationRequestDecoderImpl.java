package com.milador.infra.core.security.security_2_0;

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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Decodes a communication type 2 request. The crypto and hash engines exist only when the
 * encrypted flag is set, and decryption must succeed before the ticket, the key or encrypted pen
 * data can be read.
 */
public class ApplicationRequestDecoderImpl implements ApplicationRequestDecoder, Serializable {

	private SecurityDataDecoder secDecoder = null; //Package security data
	private SymmetricCrypto crypto = null; //encryption engine
	private SymmetricCrypto hash = null; //hash engine
	private boolean authenticated = false; //got valid symmetric key and holds decrypted stuff
	private int blockSize = 0;

	//Various crypto material 
	private byte[] symKey = null; //Symmetric key
	private byte[] rnd = null; //Random seed used to exchange symmetric key
	private byte[] randomPadding = null; //Random sequence to the PRoPHet data
	private byte[] ppData = null; //Decrypted protocol data
	
	private byte[] ticket = null;
	
	private byte[] commonHash = null; //Local hash for data verification compared with hash found in security header

	public ApplicationRequestDecoderImpl( InputStream input ) throws IOException, MiladorException
	{
		secDecoder = new SecurityDataDecoder( input );

		// Any other communication type is rejected here, so every getter can assume a type 2
		// layout.
		if ( secDecoder.getCommunicationType() != 2 )
			throw new MiladorException( "Invalid decoder for communication type " + secDecoder.getCommunicationType() );

		// When the content is not encrypted, crypto and hash stay null. Every method that uses
		// them first throws on !isEncrypted().
		if ( isEncrypted() )
		{
			try {
				crypto = SymmetricCryptoFactory.create( "com.milador.infra.core.security.common.Rijndael" );
				hash = SymmetricCryptoFactory.create( "com.milador.infra.core.security.common.Rijndael" );
			} catch ( Exception e ) {
				Log.logFatal( " Failed to initiate symmetric crypto : " + e );
				throw new MiladorException(  " Failed to initiate symmetric crypto : " + e );
			}
		}
	}

	/**
	 * Returns the pen id from the application request
	 * 
	 * @return	pen id
	 */
	public long getPenId()
	{
		return secDecoder.getPenId();
	}

	/**
	 * Returns the round trip identifier from the application request
	 * 
	 * @return	roundtrip id
	 */
	public long getRoundTripId()
	{
		return secDecoder.getSessionId();
	}

	/** 
	 * Returns the PRoPHet version from the application request
	 * 
	 * @return	PRoPHet version
	 */
	public short getPenProtocolVersion()
	{
		return secDecoder.getPpVersion();
	}

	/**
	 * Returns the PRoPHet data block size from the application request
	 * 
	 * @return	PRoPHet block size
	 */
	public short getPenProtocolBlockSize()
	{
		return secDecoder.getPpBlockSize();
	}

	/**
	 * Returns whether the content of the request is encrypted
	 *
	 * @return	true if the content is encrypted
	 */
	public boolean isEncrypted()
	{
		// Only the bit with value 2 marks encryption. Other flag bits, such as the 4 the encoder
		// sets for a ticket, are ignored here.
		return (secDecoder.getEncryptionFlags() & 2) > 0;
	}

	/**
	 * Used for find the application public key needed by the pen to decrypt the symmetric key.
	 * 
	 * @return	the id of the public key used for encryption
	 */
	public int getApplicationKeyId() throws MiladorException
	{
		if ( !isEncrypted() )
			throw new MiladorException( "Content not encrypted" );
		return secDecoder.getAppKeyId();
	}
	
	/**
	 * Returns the decrypted ticket
	 *
	 * @return	the ticket
	 */

	public byte[] getTicket() throws ContentNotDecryptedException {
	    // After a successful decrypt this is still null when the request carried no ticket (ticket
	    // size 0).
	    if ( !authenticated )
	        throw new ContentNotDecryptedException( " Ticket: " );
	    return ticket;
	}
	
	/**
	 * Returns the decrypted symmetric key
	 *
	 * @return	the random number representing the symmetric key
	 */

	public byte[] getSymmetricKey() throws ContentNotDecryptedException {
		if ( !authenticated )
			throw new ContentNotDecryptedException( " Symmetric key not available: " );
		return symKey;
	}

	/**
	 * Used for decrypting the symmetric key and to verify all the encrypted data.
	 * 
	 * @param	key the private key to use for decryption
	 * @return	the symmetric key
	 */
	public byte[] decrypt( PrivateKey key ) throws IOException, MiladorException
	{
		if ( !isEncrypted() )
			throw new MiladorException( "Content not encrypted" );

		blockSize = secDecoder.getRandomPaddingSize();

		SymmetricKeyTransport transport = new SymmetricKeyTransportImpl( crypto, key );

		crypto.setBlockSize( blockSize );

		// symKey and rnd must be set before the private decrypt(). It keys the cipher with symKey,
		// and checkHash() puts rnd into the hash base.
		symKey = transport.resolveKey( secDecoder.getKeyTransport() );
		rnd = transport.getRandomNumber();

		decrypt();

		return symKey;
	}
	
	/**
	 * Returns the decrypted PRoPHet data as a InputStream.
	 * <br>
	 * If the content is encrypted, ContentNotDecryptedException will be thrown unless decrypt() has been called prior to this.
	 *  
	 * @return		PRoPHet data
	 * @exception	ContentNotDecryptedException if the PRoPHet data was encrypted and not yet decrypted using ApplicationRequestDecoder.decrypt()
	 */
	public InputStream getPenProtocolInputStream() throws IOException, MiladorException, ContentNotDecryptedException
	{
		if ( isEncrypted() )
		{
			if ( !authenticated )
				throw new ContentNotDecryptedException();
			return new ByteArrayInputStream( ppData );
		} else {
			return new ByteArrayInputStream( secDecoder.getPenProtocolData() );
		}
	}

	private void decrypt() throws IOException, MiladorException
	{
		if ( !isEncrypted() ) //Check what's in the stream
			throw new MiladorException( "Content not encrypted" );

		byte randomSize = secDecoder.getRandomPaddingSize();
		int dataSize = secDecoder.getPenProtocolDataSize();
		short ticketSize = secDecoder.getTicketSize();

		crypto.setBlockSize( randomSize );
		crypto.setKey( symKey );
		crypto.setInitialVector( secDecoder.getIv() ); //Set the IV to the IV transferred in the stream

		hash.setBlockSize( secDecoder.getHashSize() );

		// The random padding goes first, followed by the pen data, in one buffer for
		// BlockDecryptor.
		byte data[] = new byte[secDecoder.getEncryptedPenData().length + secDecoder.getEncryptedRandomPadding().length];
		System.arraycopy( secDecoder.getEncryptedRandomPadding(), 0, data, 0, secDecoder.getEncryptedRandomPadding().length );
		System.arraycopy( secDecoder.getEncryptedPenData(), 0, data, secDecoder.getEncryptedRandomPadding().length, secDecoder.getEncryptedPenData().length );

		// The ticket and the pen data were encrypted as one plaintext, so the length to recover is
		// their sum. For example, a 20-byte ticket and 300 data bytes give 320.
		BlockDecryptor decryptor = new BlockDecryptor( data, secDecoder.getPpBlockSize(), dataSize + ticketSize, crypto, hash );
		byte pd[] = decryptor.getData();
		randomPadding = decryptor.getRandomPadding();		

		// This must follow getRandomPadding(), because the hash base includes the padding. It must
		// also come before verifyHashes(), which needs commonHash.
		checkHash(); //Check the calculated hash against the received one

		decryptor.verifyHashes( commonHash ); //Check the inner and outer hash matching
		
		// The encoder puts the ticket in front of the pen data, so the first ticketSize bytes are
		// the ticket and the next dataSize bytes are the data.
		if(ticketSize != 0) {
		    ticket = new byte[ticketSize];
			System.arraycopy( pd, 0, ticket, 0, ticketSize );
	        ppData = new byte[dataSize];
			System.arraycopy( pd, ticketSize, ppData, 0, dataSize);
		} else {
		    ppData = new byte[dataSize];
		    System.arraycopy( pd, 0, ppData, 0, dataSize );
		}
		// This is set only after both hash checks pass. Any exception above leaves it false, so
		// the getters keep throwing.
		authenticated = true;
	}

	/**
	 * The hash base order must match the encoder's createHash() exactly: communication header,
	 * security header, rnd, IV, random padding. Any change in order or content changes the hash
	 * and fails every request.
	 */
	private void checkHash() throws IOException, MiladorException
	{
		ByteArrayOutputStream hashbase = new ByteArrayOutputStream();
		hashbase.write( secDecoder.getCommunicationHeader() );
		hashbase.write( secDecoder.getSecurityHeader() );
		hashbase.write( rnd );
		hashbase.write( secDecoder.getIv() );
		hashbase.write( randomPadding );

		byte hashbaseByteArray[] = hashbase.toByteArray();
		Utilities.traceByteArray( this, hashbaseByteArray, "Hash base" );

		byte receivedHash[] = secDecoder.getHashedOutput();

		Utilities.traceByteArray( this, receivedHash, "receivedHash" );
		// The received hash length overrides the hash size set in decrypt(), so the computed hash
		// has the same length as the received one.
		hash.setBlockSize( receivedHash.length );
		byte calculatedHash[] = hash.hashCode( hashbaseByteArray, 0, hashbaseByteArray.length );
		Utilities.traceByteArray( this, calculatedHash, "calculatedHash" );

		// The length check must come first. The loop runs over calculatedHash.length, so a shorter
		// receivedHash would otherwise be indexed out of range.
		if ( calculatedHash.length != receivedHash.length )
			throw new MiladorException( "Hashcode length mismatch" );

		for ( int i = 0; i < calculatedHash.length; i++ )
		{
			if ( calculatedHash[i] != receivedHash[i] )
				throw new MiladorException( "Hashcode mismatch" );
		}

		// This is only reached on a full match. commonHash is then used as input to
		// verifyHashes().
		commonHash = calculatedHash;
	}
}
