/*
 * Builds a binary ticket for a pen id from a Signature, which supplies the key ids, a signed value
 * and its unsigned value. encode creates the plaintext content and encrypts it under a key hashed
 * from the unsigned value. It then writes the header, signature, IV and ciphertext, followed by a
 * hash over the header, unsigned value, IV, padding and content; this is the layout the decoder in
 * this package parses. A signature must be set through a constructor or sign before encoding. Each
 * encode overwrites the content, timestamp and ticket id that the getters return.
 */
package com.milador.infra.core.security.security_2_0;

import com.milador.infra.core.security.Signature;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.TicketEncoder;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TicketEncoderImpl implements TicketEncoder
{
	private long penId = 0;
	/**
	 * Validity in seconds, written into the header; the decoder's three-argument validate uses it
	 * as the expiry window.
	 */
	private int valid = VALID_DEFAULT;
	private int ansKeyId = 0;
	private int ashKeyId = 0;
	private byte[] unsignedValue = null;
	private byte[] digitalSignature = null;
	private byte[] content = null;
	private byte[] encryptedContent = null;
	private byte[] random = null;
	private byte[] iv = null;
	private byte[] randomPadding = null;
	private byte[] hashedOutput = null;
	private long timestamp = 0;
	private byte[] id = null;

	private SymmetricCrypto crypto = null;
	
	private static final int VALID_DEFAULT = 600;	//seconds
	private static final int HASHSIZE = 32;
	private static final int ENCRYPT_BLOCKSIZE = 16;
	
	/**
	 * Every constructor runs this, so the cipher exists before any encode; a creation failure
	 * propagates instead of being logged.
	 */
	public TicketEncoderImpl() throws MiladorException{
		crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
	}
	
	public TicketEncoderImpl( long penId, Signature signature ) throws MiladorException
	{
		this();
		this.penId = penId;
		ansKeyId = signature.signingKeyId();
		ashKeyId = signature.encryptionKeyId();
		digitalSignature = signature.getSignedValue();
		unsignedValue = signature.getValue();
	}
	
	public TicketEncoderImpl( long penId, Signature signature, int valid ) throws MiladorException
	{
		this( penId, signature );
		this.valid = valid;
	}
	
	public void setPenId( long penId )
	{
		this.penId = penId;
	}
	
	public void setValidityTime( int seconds )
	{
		valid = seconds;
	}

	/**
	 * Replaces the key ids and both signature values; this must run before encode if the
	 * no-argument constructor was used.
	 */
	public void sign( Signature signature )
	{
		ansKeyId = signature.signingKeyId();
		ashKeyId = signature.encryptionKeyId();
		digitalSignature = signature.getSignedValue();
		unsignedValue = signature.getValue();
	}
	
	/**
	 * Order matters: the content must exist before encrypt, and encrypt must run before the header
	 * because the header records the IV and padding lengths that encrypt produces.
	 */
	public byte[] encode() throws IOException, MiladorException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream ( baos );
		
		generateTicketContent();
		encrypt();
		
		buildTicketHeader( dos );
		buildTicketData( dos );

		return baos.toByteArray();
	}
	
	/**
	 * Same as encode, but the caller's timestamp replaces the current clock, so the caller fixes
	 * both the ticket id and the expiry base.
	 */
	public byte[] encodeDummy( long timestamp ) throws IOException, MiladorException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream ( baos );
		
		generateDummyTicketContent( timestamp );
		encrypt();
		
		buildTicketHeader( dos );
		buildTicketData( dos );

		return baos.toByteArray();
	}
	
	/**
	 * Null until encode or encodeDummy has run.
	 */
	public byte[] getTicketId(){
		return id;
	}
	
	public long getTimestamp(){
		return timestamp;
	}
	
	private void encrypt() throws MiladorException{
	
		// The 16-byte block size mirrors the decoder, which reads the block size back from the
		// padding size field.
		crypto.setBlockSize( ENCRYPT_BLOCKSIZE );
		byte[] key = crypto.hashCode(unsignedValue, 0, unsignedValue.length);
		crypto.setKey( key );
		crypto.setInitialVector( null );
		encryptedContent = crypto.encrypt(content,0,content.length,crypto.getInitialVector());
		// Both iv and randomPadding are read from getInitialVector after encrypting, so the header
		// records one length for both.
		iv = crypto.getInitialVector();
		randomPadding = crypto.getInitialVector();
	}
	
	private void buildTicketHeader( DataOutputStream dos ) throws IOException
	{
		// 22 is the byte total of the fields written below, so the decoder finds no excess header
		// bytes.
		dos.writeShort( 22 );			// total header size, no excessive bytes
		dos.writeInt( valid );
		dos.writeInt( ansKeyId );
		dos.writeInt( ashKeyId );
		dos.writeShort( digitalSignature.length );
		dos.writeByte( iv.length ); //IV size is same as random padding size
		dos.writeByte( randomPadding.length );
		dos.writeShort( content.length );
		dos.writeShort( HASHSIZE );
	}
	
	private void buildTicketData( DataOutputStream dos ) throws IOException, MiladorException
	{
		dos.write( digitalSignature );
		dos.write( iv );
		dos.write( encryptedContent );
		
		// Runs after encrypt and content generation have set every field the hash base uses.
		createHash();
		dos.write( hashedOutput );	
	}
	
	private void generateTicketContent() throws IOException{
		// content: timestamp + ticket id ( pen id + timestamp ) + pen id
		
		timestamp = System.currentTimeMillis();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( baos );
		dos.writeLong( timestamp );
		
		ByteArrayOutputStream idbaos = new ByteArrayOutputStream();
		DataOutputStream idos = new DataOutputStream( idbaos );
		// The ticket id is the pen id followed by the timestamp. These two longs give the 16 bytes
		// the decoder reads, and the content totals 8 + 16 + 8 = 32 bytes.
		idos.writeLong( penId );
		idos.writeLong( timestamp );
		byte[] tmp = idbaos.toByteArray();
		id = tmp;
		dos.write( tmp,0, id.length );
		dos.writeLong( penId );
		
		content = baos.toByteArray();
	}
	
	private void generateDummyTicketContent( long timestamp ) throws IOException
	{
		// content: timestamp + ticket id ( pen id + timestamp ) + pen id
		
		this.timestamp = timestamp;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( baos );
		dos.writeLong( this.timestamp );
		
		ByteArrayOutputStream idbaos = new ByteArrayOutputStream();
		DataOutputStream idos = new DataOutputStream( idbaos );
		idos.writeLong( penId );
		idos.writeLong( this.timestamp );
		byte[] tmp = idbaos.toByteArray();
		id = tmp;
		dos.write( tmp,0, id.length );
		dos.writeLong( penId );
		
		content = baos.toByteArray();
	}
	
	private void createHash() throws IOException, MiladorException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		DataOutputStream dos = new DataOutputStream ( baos );
		
		// The header is serialised again into the hash base, and the parts after it follow the
		// same order as the decoder's checkHash, so both sides hash identical bytes.
		buildTicketHeader( dos );
		
		dos.write( unsignedValue );
		dos.write( iv );
		dos.write( randomPadding );
		dos.write( content );
		
		
		byte[] tmp = baos.toByteArray();
		Utilities.traceByteArray( this, tmp, "Hash base" );
		
		// Leaves the cipher at a block size of 32; encrypt sets it back to 16 on the next encode.
		crypto.setBlockSize( HASHSIZE );
		hashedOutput  = crypto.hashCode( tmp,0,tmp.length ); 
		
		Utilities.traceByteArray( this, hashedOutput, "Hash" );
	}
}
