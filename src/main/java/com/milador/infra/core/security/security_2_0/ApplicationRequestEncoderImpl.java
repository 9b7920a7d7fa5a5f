package com.milador.infra.core.security.security_2_0;

import com.milador.infra.core.security.ApplicationRequestEncoder;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.SymmetricKeyTransport;
import com.milador.infra.core.security.common.BlockEncryptor;
import com.milador.infra.core.security.common.RandomGenerator;
import com.milador.infra.core.security.common.SymmetricKeyTransportImpl;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds a communication type 2 request. To get encrypted output, call encrypt() before encode().
 * Calling encode() alone writes the pen data unencrypted.
 */
public class ApplicationRequestEncoderImpl implements ApplicationRequestEncoder {

	private SecurityDataEncoder secEncoder = null; //Will store the pen-id, roundtrip and proPHet version.
	private SymmetricCrypto crypto = null; //encryption engine
	private SymmetricCrypto hash = null; //hash engine
	private ByteArrayOutputStream protocolStream = new ByteArrayOutputStream(); //Will contain pp-encoded data 

	//Various crypto material 
	private static final int RANDOMSIZE = 128;
	private static final int ENCRYPT_BLOCKSIZE = 16;
	private static final int HASHSIZE = 32;

	private byte[] rnd = null; //Random seed used to exchange symmetric key
	private byte[] iv = null; //initialisation vector for CBC mode
	private byte[] randomPadding = null; //Random sequence to the PRoPHet data
	private byte[] ppData = null; //Original protocol data   
	private byte[] encPpData = null; //Encrypted protocol data
	
	private byte[] tckt = null;
	
	private byte[] commonHash = null; //Hash over headers and crypto material, written to the security header
	private short ppBlockSize = 0;

	public ApplicationRequestEncoderImpl()
	{
		secEncoder = new SecurityDataEncoder();
		secEncoder.setCommunicationType( ( byte ) 2 );
	}

	/**
	 * Sets the pen id for which the application data is intended
	 * 
	 * @param aPenId	the value of the pen id
	 */
	public void setPenId( long aPenId )
	{
		secEncoder.setPenId( aPenId );
	}

	/**
	 * Sets the round trip id for this application request
	 * 
	 * @param aRundTripId	the value of the roundtrip id
	 */
	public void setRoundTripId( long aRundTripId )
	{
		secEncoder.setSessionId( aRundTripId );
	}


	/**
	 * Sets the PRoPHet version for this application data
	 * 
	 * @param 	aVersion the version of which the pen-protocol data corresponds
	 */
	public void setPenProtocolVersion( short aVersion )
	{
		secEncoder.setPpVersion( aVersion );
	}


	/**
	 * Sets the PRoPHet data block size for this application request. If not explicitly set, 512 will be used.
	 * 
	 * @param 	aPenProtocolBlockSize the PRoPHet block size of which the pen-protocol data corresponds
	 */
	public void setPenProtocolBlockSize( short aPenProtocolBlockSize )
	{
		secEncoder.setPpBlockSize( aPenProtocolBlockSize );
		ppBlockSize = aPenProtocolBlockSize;
	}

	/**
	 * Sets the ticket for this context
	 * 
	 * @param aTicket the ticket
	 */

	public void setTicket(byte[] aTicket) {
		// A null ticket fails on tckt.length. The ticket is only added to the payload in
		// encrypt().
		tckt = aTicket;
		secEncoder.setEncryptionFlag( ( byte ) 4 );
	    secEncoder.setTicketSize((short)tckt.length);
		Utilities.traceByteArray(this, tckt, " Ticket ");
	}
	
	/**
	 * Returns a handle to the PRoPHet output stream.
	 *  
	 * @return		PRoPHet data stream
	 */
	public OutputStream getPenProtocolOutputStream() throws IOException
	{
		// Every call wraps the same buffer. Bytes written after encrypt() are not in the encrypted
		// payload, because initiate() takes a copy of the buffer at that point.
		return new DataOutputStream ( protocolStream );
	}

	/**
	 * Encrypts the PRoPHet data with a symmetric key derived from a random number,
	 * which is transported encrypted with the given public key.
	 * Returns the symmetric key.
	 * 
	 * @param	pk the public key to use for encrypting the symmetric encryption key
	 */
	public byte[] encrypt( PublicKey pk)
	throws IOException, MiladorException {

		// This must run first. It takes the pen data, sets the flags, IV and padding read by
		// createHash(), and sets the 512 default block size.
		initiate();

		RandomGenerator randgen = new RandomGenerator();
		rnd = randgen.getRandom( RANDOMSIZE );

        //unsigned values of the leading bytes of the modulus and the random number
        byte[] keyArray = pk.getModulus();        
        // This gives the unsigned value of the byte, 0..255. For example, byte 0x9C (-100) gives
        // 128 + 28 = 156.
        short pkToInt = (short) ((keyArray[0] & 0x0080)/0x0080 * 0x0080 + (keyArray[0] & 0x007F));
        short rndToInt = (short) ((rnd[0] & 0x0080)/0x0080 * 0x0080 + (rnd[0] & 0x007F));
        
        //Shift the leading byte of rnd until it is below the leading byte of the modulus
        while (rndToInt >= pkToInt){
            rnd[0] = (byte) ((rnd[0] &0x00FF) >>> 1);
            if(rnd[0] == 0) rnd = randgen.getRandom(RANDOMSIZE);
            rndToInt = (short) ((rnd[0] & 0x0080)/0x0080 * 0x0080 + (rnd[0] & 0x007F));
        }
        
		//Perform asymmetric encryption with the public key on the random number
		SymmetricKeyTransport transport = new SymmetricKeyTransportImpl( crypto, pk );

		// sk is the key returned for rnd. Only the transport's encrypted random number is written
		// to the header.
		byte[] sk = transport.generateKey( rnd );

		secEncoder.setAppKeyId( pk.getKeyId() );
		secEncoder.setKeyTransport( transport.getEncryptedRandomNumber() );

		encrypt( sk );
		
		return sk;
	}

	/**
	 * With the encrypted flag set, only the hash is added here, since the encrypted data was
	 * stored by encrypt(). Otherwise the plain pen data is written.
	 */
	public byte[] encode()
	throws IOException, MiladorException {
		if(( secEncoder.getEncryptionFlags() & 2 ) > 0) 
			secEncoder.setHashedOutput( commonHash );
		else
			secEncoder.setPenProtocolData( protocolStream.toByteArray());

		return secEncoder.getBytes();  
	}


	private void encrypt(byte[] aK) 
	throws IOException, MiladorException 
	{
		crypto.setInitialVector( null );
		crypto.setKey( aK );

		// createHash() needs rnd, the IV and the padding. Its result seeds the hash engine, and
		// the decoder checks it with verifyHashes().
		createHash();

		hash.setInitialVector( commonHash );
		
		byte[] dataToEncrypt = null;
		// The ticket comes first. The decoder splits the decrypted bytes at the ticket size.
		if(tckt != null) {
		    dataToEncrypt = new byte[ppData.length + tckt.length];
			System.arraycopy(tckt, 0, dataToEncrypt, 0, tckt.length);
			System.arraycopy(ppData, 0, dataToEncrypt, tckt.length, ppData.length);
		} else {
		    dataToEncrypt = new byte[ ppData.length];
		    System.arraycopy(ppData, 0, dataToEncrypt, 0, ppData.length);
		}
		
		BlockEncryptor encryptor = new BlockEncryptor( dataToEncrypt, ppBlockSize, randomPadding, crypto, hash );
		byte[] encrypted = encryptor.getEncryptedArray();

		encPpData = encrypted;

		if(tckt != null)		    
		    secEncoder.setEncryptedPenData( encPpData, ppData.length, (short)tckt.length);
		else
		    secEncoder.setEncryptedPenData( encPpData, ppData.length );
		
		encrypted = encryptor.getEncryptedRandomPadding();
		secEncoder.setEncryptedRandomPadding( encrypted );
		
		secEncoder.setEncryptionFlag( ( byte ) 2 );		
	}
	
	private void initiate() throws IOException, MiladorException
	{
		secEncoder.setEncryptionFlag( ( byte ) 2 );

		ppData = protocolStream.toByteArray();
		secEncoder.setPenProtocolDataSize( ppData.length );

		try {
			crypto = SymmetricCryptoFactory.create( "com.milador.infra.core.security.common.Rijndael" );
			hash = SymmetricCryptoFactory.create( "com.milador.infra.core.security.common.Rijndael" );
		} catch ( Exception e ) {
			Log.logFatal( " Failed to initiate symmetric crypto : " + e );
			throw new MiladorException(  " Failed to initiate symmetric crypto : " + e );
		}
		
		crypto.setBlockSize( ENCRYPT_BLOCKSIZE );

		crypto.setInitialVector( null ); 
		
		hash.setBlockSize( HASHSIZE );
	
		iv = crypto.getInitialVector();
		
		secEncoder.setIv( iv );

		try {
			randomPadding = new RandomGenerator().getRandom( ENCRYPT_BLOCKSIZE );
		} catch ( IOException e ) {
			// If random generation fails, the IV array is used as the padding.
			Log.logInformation( "Failed to generate new random padding." + "Using default." + e );
			randomPadding = iv;
		}
		
		secEncoder.setRandomPaddingSize( ( byte ) ENCRYPT_BLOCKSIZE );
		
		// Zero means the block size was never set, so the documented default of 512 is used and
		// written to the header.
		if ( ppBlockSize == 0 ) {
			ppBlockSize = 512;
			secEncoder.setPpBlockSize( ppBlockSize );
		}
	}

	/**
	 * A zero-filled HASHSIZE placeholder fills the hashed-output field while the headers are
	 * serialized. encode() replaces it with commonHash.
	 */
	private void createHash() throws IOException, MiladorException {


		byte[] emptyArray = new byte[HASHSIZE];
		secEncoder.setHashedOutput( emptyArray );

		// The headers are re-read with the same split the decoder uses, so the hashed header bytes
		// match on both sides.
		SecurityHashDecoder shd = new SecurityHashDecoder( new ByteArrayInputStream( secEncoder.getHeaders() ) );

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// The order must match the request decoder's checkHash(): communication header, security
		// header, rnd, IV, padding.
		bos.write( shd.getCommunicationHeader() );
		bos.write( shd.getSecurityHeader() );
		bos.write( rnd );
		bos.write( iv );
		bos.write( randomPadding );

		byte[] hashbaseArray = bos.toByteArray();

		Utilities.traceByteArray( this, hashbaseArray, "Hash base" );

		hash.setBlockSize( HASHSIZE );
		byte[] hc = hash.hashCode( hashbaseArray, 0, hashbaseArray.length );

		Utilities.traceByteArray( this, hc, "Hash" );

		commonHash = hc;
	}

}
