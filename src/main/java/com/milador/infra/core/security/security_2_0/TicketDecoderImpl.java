/*
 * Parses a binary ticket from a stream and checks it against a server public key, an application
 * private key, a pen id and a validity window. The constructor reads the fixed header and the
 * variable data blocks, but nothing is decrypted until validate runs. validate unwraps the
 * signature with both keys, derives the content key from the result, decrypts and parses the
 * content, then recomputes and compares the hash. The authenticated flag is set only after every
 * step succeeds, and the pen id, ticket id and timestamp getters throw until then.
 */
package com.milador.infra.core.security.security_2_0;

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

public class TicketDecoderImpl implements TicketDecoder
{
	/**
	 * Header size as sent; anything above 22 means extra header bytes follow, which are kept in
	 * excessiveBytes so checkHash can include them.
	 */
	private short ticketHeaderSize = 0;
	private short signatureSize = 0;
	private int contentSize = 0;
	private byte ivSize = 0;
	/**
	 * Doubles as the cipher block size: the content is padded to a multiple of it, and one extra
	 * block of this length precedes the content in the ciphertext.
	 */
	private byte randomPaddingSize = 0;
	private short hashSize = 0;
	private byte[] digitalSignature = null;
	private byte[] unsignedValue = null;

	private byte[] content = null;
	private byte[] encryptedContent = null;
	private byte[] iv = null;
	private byte[] randomPadding = null;
	private byte[] hashedOutput = null;
	private long penId = 0;
	private long timestamp = 0;
	private byte[] id = null;

	private SymmetricCrypto crypto = null;
	/**
	 * Set only at the end of authenticate, after decryption and the hash check have both passed;
	 * it guards the content getters.
	 */
	private boolean authenticated = false;
	private byte[] excessiveBytes = null;

	/**
	 * Written into the hash base in place of the received hashSize field, matching the value the
	 * encoder always writes.
	 */
	private static final int HASHSIZE = 32;	
	private static final int TICKET_ID_LENGTH = 16;
	
	// seconds
	private int valid = 0;
	private int ansKeyId = 0;
	private int ashKeyId = 0;

	/**
	 * Header is read before data because the data block lengths come from the header. A failure to
	 * create the cipher is only logged here, and decrypt retries it.
	 */
	public TicketDecoderImpl( InputStream is ) throws IOException, MiladorException
	{
		DataInputStream dis = new DataInputStream( is ); 

		parseTicketHeader( dis );
		parseTicketData( dis );
		try{	
			crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
		}
		catch(Exception ex){Log.logError(" Failed to initiate symmetric crypto "); }
	}

	public int getValidityTime()
	{
		return valid;
	}
	
	public int getServerKeyId()
	{
		return ansKeyId;
	}

	public int getApplicationKeyId()
	{
		return ashKeyId;
	}

	public void validate( PublicKey serverKey, PrivateKey appKey, long penId, int validTimeInSeconds ) throws InvalidTicketException {
		// Key ids are compared before any decryption, so a ticket made for other keys fails
		// without touching the cipher.
		if ( getServerKeyId() != serverKey.getKeyId() ) throw new InvalidTicketException(" " +
                "ServerKey mismatch. Got key " +
                serverKey.getKeyId() + " expected key " + getServerKeyId() );
		if ( getApplicationKeyId() != appKey.getKeyId() ) throw new InvalidTicketException(" " +
                "ApplicationKey mismatch. Got key " +
                appKey.getKeyId() + " expected key " + getApplicationKeyId() );
		try {
			authenticate( serverKey, appKey );
		}
		catch( IOException ex ) { throw new InvalidTicketException(" Ticket validation failed " + ex );}
		catch( MiladorException ex ) { throw new InvalidTicketException(" Ticket validation failed " + ex );}

		try{
			if ( getPenId() != penId )
				throw new InvalidTicketException(" Wrong penID in ticket ");
			// The timestamp is in milliseconds, so the seconds value is scaled with a long
			// multiply: 600 seconds becomes 600000 ms with no int overflow.
			if ( getTimestamp() + validTimeInSeconds * 1000L < System.currentTimeMillis() )
					throw new InvalidTicketException(" Ticket expired ");
		}
		catch( ContentNotDecryptedException ex )
		{
			throw new InvalidTicketException(" Ticket not decrypted, due to previous errors " + ex );
		}
	}
	
	public void validate( PublicKey serverKey, PrivateKey appKey, long penID ) throws InvalidTicketException{
		// Uses the validity time carried in the ticket header itself.
		validate(serverKey, appKey, penID, getValidityTime());
	}

	/**
	 * Undoes the two-layer signature, first with the server public key and then with the
	 * application private key, which yields the value the content key is hashed from. Decryption
	 * must precede checkHash because the hash base includes the decrypted padding and content
	 * fields.
	 */
	private void authenticate( PublicKey serverKey, PrivateKey appKey ) throws IOException, MiladorException
	{
		DecryptorImpl crypt = new DecryptorImpl( serverKey );

		byte[] tmp = crypt.decrypt( digitalSignature );

		crypt = new DecryptorImpl( appKey );
		unsignedValue = crypt.decrypt( tmp );

		Log.trace( this, " Using lookup server key: " + serverKey.getKeyId() + " and application key : " + appKey.getKeyId() );
		Utilities.traceByteArray( this, digitalSignature, " Signature " );
		Utilities.traceByteArray( this, tmp, " Middle decrypted value " );
		Utilities.traceByteArray( this, unsignedValue, " Final decrypted value " );

		// A resolved value of two bytes or fewer is rejected before it is used as key material.
		if ( unsignedValue.length <= 2 )
		{
			throw new MiladorException( " Ticket: Resolved random value too short " );
		}
		decrypt();
		checkHash();
		authenticated = true;
	}

	private void decrypt() throws IOException, MiladorException
	{
		// The padding size from the header serves as the cipher block size, and the IV is the one
		// carried in the ticket.
		int blockSize = randomPaddingSize;
		int length = contentSize;
		// Recreates the cipher if the constructor's attempt failed.
		if ( crypto == null )
			crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");

		crypto.setBlockSize( blockSize );
		// The key is the hash of the unsigned value, which is the same derivation the encoder
		// uses.
		byte[] key = crypto.hashCode(unsignedValue,0,unsignedValue.length);
		crypto.setKey( key );
		crypto.setInitialVector( iv );
		byte[] tmp = crypto.decrypt( encryptedContent, 0, encryptedContent.length ); 

		// The plaintext must hold one padding block plus the declared content. A 16-byte block
		// with 32 bytes of content needs at least 48 bytes, and anything past that is dropped.
		if ( tmp == null || tmp.length < blockSize + length )
		{
			throw new MiladorException( " Ticket: Decrypted content too short " );
		}

		randomPadding = new byte[ blockSize ];
		System.arraycopy( tmp, 0, randomPadding, 0, blockSize);

		content = new byte[ length ];
		System.arraycopy( tmp, blockSize, content, 0, length);

		parseDecryptedContent();
	}

	public long getPenId() throws ContentNotDecryptedException
	{
		if ( ! authenticated )
			throw new ContentNotDecryptedException(" Ticket is not decrypted ");

		return penId;
	}
	
	public byte[] getTicketId() throws ContentNotDecryptedException{
		if( !authenticated )
			throw new ContentNotDecryptedException(" Ticket is not decrypted ");
		
		return id;
	}

	public long getTimestamp() throws ContentNotDecryptedException
	{
		if ( ! authenticated )
			throw new ContentNotDecryptedException(" Ticket is not decrypted ");

		return timestamp;
	}

	/*
     *	Ticket header
     *	short	Size ( total header size; bytes beyond 22 are excessive )
     *	int	valid
     *	int	signkeyid
     *	int	encryptkeyid
     *	short	digital signature size 
     *	byte 	iv size
     *	byte 	random padding size
     *	short	content size
     *	short	hashsize
     *	[0..x] zero to n excessive header bytes
     */

	private void parseTicketHeader( DataInputStream dis ) throws IOException
	{
		ticketHeaderSize = dis.readShort();
		valid = dis.readInt();
		ansKeyId = dis.readInt();
		ashKeyId = dis.readInt();
		signatureSize = dis.readShort();
		ivSize = dis.readByte();
		randomPaddingSize = dis.readByte();
		contentSize = dis.readShort();
		hashSize = dis.readShort();
		// Byte and short fields are signed, so sizes above 127 or 32767 arrive negative and are
		// rejected here. The padding size must also be nonzero because it is later used as a
		// divisor and as the block size.
		if ( signatureSize < 0 || ivSize < 0 || randomPaddingSize <= 0 || contentSize < 0 || hashSize < 0 )
		{
			throw new IOException( " TicketHeader contains invalid size fields " );
		}
		// The known fields total 2+4+4+4+2+1+1+2+2 = 22 bytes; a header size of 22 or less reads
		// nothing extra.
		int sizeExceeded = ticketHeaderSize - 22;
		if ( sizeExceeded > 0 )
		{
			Log.logWarning(" TicketHeader " + sizeExceeded + " bytes longer than expected. " );
			excessiveBytes = new byte[sizeExceeded];
			dis.readFully( excessiveBytes,0,excessiveBytes.length );
		}
	}

	// Ticket data: signature, IV, encrypted content (padding block + padded content), hash
	private void parseTicketData( DataInputStream dis ) throws IOException
	{
		digitalSignature = new byte[ signatureSize ];
		dis.readFully( digitalSignature, 0, digitalSignature.length );
		iv = new byte[ ivSize ];
		dis.readFully( iv, 0, iv.length );
		int encryptedSize = contentSize;  

		// Rounds the content size up to whole blocks, then adds the leading padding block. Content
		// of 20 with a block of 16 gives 32 + 16 = 48 bytes, and content of 32 also gives 48.
		if ( encryptedSize % randomPaddingSize != 0 )
		{
			encryptedSize += randomPaddingSize - ( encryptedSize % randomPaddingSize );
		}
		// Include size of the random padding block that precedes the content
		encryptedSize += randomPaddingSize;

		encryptedContent = new byte[ encryptedSize ];
		dis.readFully( encryptedContent, 0, encryptedContent.length );
		hashedOutput = new byte[ hashSize ];
		dis.readFully( hashedOutput, 0, hashedOutput.length );
	}

	private void parseDecryptedContent() throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream( content );
		DataInputStream dis = new DataInputStream( bais );
		// Content layout is the timestamp (8 bytes), the ticket id (16 bytes) and the pen id (8
		// bytes), in the order the encoder writes them.
		timestamp = dis.readLong();
		id = new byte[TICKET_ID_LENGTH];
		dis.readFully( id, 0, id.length );
		penId = dis.readLong();
	}

	/**
	 * Rebuilds the byte sequence the encoder hashed: the header fields, any excess header bytes,
	 * the unsigned value, the IV and the padding block, then the parsed content fields in their
	 * original order.
	 */
	private void checkHash() throws IOException, MiladorException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( baos );

		dos.writeShort(ticketHeaderSize);
		dos.writeInt(valid);
		dos.writeInt(ansKeyId);
		dos.writeInt(ashKeyId);
		dos.writeShort( digitalSignature.length );
		dos.writeByte( iv.length );
		dos.writeByte( randomPadding.length );
		dos.writeShort( content.length );
		dos.writeShort( HASHSIZE );
		if ( excessiveBytes != null ) dos.write( excessiveBytes );
		dos.write( unsignedValue );
		dos.write( iv );
		dos.write( randomPadding );
		dos.writeLong( timestamp );
		dos.write( id );
		dos.writeLong( penId );
		
		byte[] hashBase = baos.toByteArray();
		Utilities.traceByteArray( this, hashBase, "Hash base" );

		byte[] out = hashedOutput;
		Utilities.traceByteArray( this, out, " Received hash " );
		// Switching the block size to 32 leaves the shared cipher in hash settings rather than
		// decryption settings.
		crypto.setBlockSize( HASHSIZE );
		byte[] text = crypto.hashCode( hashBase, 0, hashBase.length );
		Utilities.traceByteArray( this, text, " Calculated hash " );
		// The received length comes from the header's hashSize field, so a differing size fails
		// here before any bytes are compared.
		if ( text.length != out.length )
			throw new MiladorException( "Hashcode length mismatch" );

		for ( int i = 0; i < text.length; i++ )
			if ( text[i] != out[i] )
				throw new MiladorException( "Hashcode mismatch" );
	}
}
