package com.milador.infra.core.security.security_2_0;

import com.milador.infra.core.security.ApplicationResponseDecoder;
import com.milador.infra.core.security.ContentNotDecryptedException;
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

/**
 * Decodes a communication type 3 response. The symmetric key is passed in directly, so there is no
 * key transport and no random number in the hash base.
 */
public class ApplicationResponseDecoderImpl implements ApplicationResponseDecoder {

	private SecurityDataDecoder secDecoder = null; //Package security data
	private SymmetricCrypto crypto = null; //encryption engine
	private SymmetricCrypto hash = null; //hash engine
	private boolean decrypted = false; //holds decrypted and verified data

	//Various crypto material 
	private byte[] randomPadding = null; //Random sequence to the PRoPHet data
	private byte[] ppData = null; //Decrypted protocol data
	private byte[] commonHash = null; //Local hash for data verification compared with hash found in security header

	public ApplicationResponseDecoderImpl( InputStream input ) throws IOException, MiladorException
	{
		secDecoder = new SecurityDataDecoder( input );

		// Other communication types are rejected. Request-type data must be read with the request
		// decoder.
		if ( secDecoder.getCommunicationType() != 3 )
			throw new MiladorException( "Invalid decoder for communication type " + secDecoder.getCommunicationType() );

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
	 * Returns the pen id from the application response
	 * 
	 * @return	pen id
	 */
	public long getPenId()
	{
		return secDecoder.getPenId();
	}

	/**
	 * Returns the round trip identifier from the application response
	 * 
	 * @return	roundtrip id
	 */
	public long getRoundTripId()
	{
		return secDecoder.getSessionId();
	}

	/**
	 * Returns the PRoPHet data block size from the application response
	 * 
	 * @return	PRoPHet block size
	 */
	public short getPenProtocolBlockSize()
	{
		return secDecoder.getPpBlockSize();
	}

	/**
	 * Returns whether the content of the response is encrypted
	 *
	 * @return	true if the content is encrypted
	 */
	public boolean isEncrypted()
	{
		return (secDecoder.getEncryptionFlags() & 2) > 0;
	}

	/**
	 * Used for decrypting the data with the symmetric key and to verify all the encrypted data.
	 * 
	 * @param	key the symmetric key to use for decryption
	 */
	public void decrypt( byte[] key ) throws IOException, MiladorException
	{
		if ( !isEncrypted() )
			throw new MiladorException( "Content not encrypted" );

		byte randomSize = secDecoder.getRandomPaddingSize();
		int dataSize = secDecoder.getPenProtocolDataSize();

		crypto.setBlockSize( randomSize );
		crypto.setKey( key );
		crypto.setInitialVector( secDecoder.getIv() ); //Set the IV to the IV transferred in the stream

		hash.setBlockSize( secDecoder.getHashSize() );

		byte data[] = new byte[secDecoder.getEncryptedPenData().length + secDecoder.getEncryptedRandomPadding().length];
		System.arraycopy( secDecoder.getEncryptedRandomPadding(), 0, data, 0, secDecoder.getEncryptedRandomPadding().length );
		System.arraycopy( secDecoder.getEncryptedPenData(), 0, data, secDecoder.getEncryptedRandomPadding().length, secDecoder.getEncryptedPenData().length );

		// Responses carry no ticket, so the whole decrypted length is dataSize.
		BlockDecryptor decryptor = new BlockDecryptor( data, secDecoder.getPpBlockSize(), dataSize, crypto, hash );
		byte pd[] = decryptor.getData();
		randomPadding = decryptor.getRandomPadding();		

		// This needs randomPadding from the decryptor, and it must run before verifyHashes(),
		// which uses commonHash.
		checkHash(); //Check the calculated hash against the received one

		decryptor.verifyHashes( commonHash ); //Check the inner and outer hash matching

		ppData = new byte[dataSize];
		System.arraycopy( pd, 0, ppData, 0, dataSize );
		// This is set only after both hash checks pass. A failure leaves the data unreadable
		// through getPenProtocolInputStream().
		decrypted = true;
	}

	/**
	 * Returns the decrypted PRoPHet data as a InputStream.
	 * <br>
	 * If the content is encrypted, ContentNotDecryptedException will be thrown unless decrypt() has been called prior to this.
	 *  
	 * @return		PRoPHet data
	 * @exception	ContentNotDecryptedException if the PRoPHet data was encrypted and not yet decrypted using ApplicationResponseDecoder.decrypt()
	 */
	public InputStream getPenProtocolInputStream() throws IOException, MiladorException, ContentNotDecryptedException
	{
		if ( isEncrypted() )
		{
			if ( !decrypted )
				throw new ContentNotDecryptedException();
			return new ByteArrayInputStream( ppData );
		} else {
			return new ByteArrayInputStream( secDecoder.getPenProtocolData() );
		}
	}


	/**
	 * The hash base is the communication header, security header, IV and random padding, in that
	 * order. Unlike a request, it has no random number.
	 */
	private void checkHash() throws IOException, MiladorException
	{
		ByteArrayOutputStream hashbase = new ByteArrayOutputStream();
		hashbase.write( secDecoder.getCommunicationHeader() );
		hashbase.write( secDecoder.getSecurityHeader() );
		hashbase.write( secDecoder.getIv() );
		hashbase.write( randomPadding );

		byte hashbaseByteArray[] = hashbase.toByteArray();
		Utilities.traceByteArray( this, hashbaseByteArray, "Hash base" );

		byte receivedHash[] = secDecoder.getHashedOutput();

		Utilities.traceByteArray( this, receivedHash, "receivedHash" );
		// The hash length follows the received hash, overriding the size set in decrypt().
		hash.setBlockSize( receivedHash.length );
		byte calculatedHash[] = hash.hashCode( hashbaseByteArray, 0, hashbaseByteArray.length );
		Utilities.traceByteArray( this, calculatedHash, "calculatedHash" );

		// The length check must come before the loop, because a shorter received hash would
		// otherwise be indexed out of range.
		if ( calculatedHash.length != receivedHash.length )
			throw new MiladorException( "Hashcode length mismatch" );

		for ( int i = 0; i < calculatedHash.length; i++ )
		{
			if ( calculatedHash[i] != receivedHash[i] )
				throw new MiladorException( "Hashcode mismatch" );
		}

		commonHash = calculatedHash;
	}
}
