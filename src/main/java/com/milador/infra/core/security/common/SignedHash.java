/*
 * Builds a 128-byte digest that binds a public key, a URL and a pen id range, and can sign it by
 * encrypting with a private key. The key, URL and range are held in fields set by the setters or
 * by the four-argument getSignedHash. The no-argument getSignedHash and getUnsignedHash reuse
 * whatever was set last. createHash hashes each input with a Rijndael SymmetricCrypto from
 * SymmetricCryptoFactory and lays the results side by side. pubKey and url must be set before
 * hashing, or dereferencing them fails.
 */
package com.milador.infra.core.security.common;

import com.milador.infra.core.security.EncryptionFailedException;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.testkeys.KeyFinder;
import com.milador.util.MiladorException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SignedHash {
	
	private PrivateKey privKey = null;
	private PublicKey pubKey = null;
	private long penIdMin = 0;
	private long penIdMax = 0;
	private byte[] url = null;

	public SignedHash(){}	
	public SignedHash(PrivateKey privateKey)
	{
		this.privKey = privateKey;
	}
	
	public void setUrl(byte[] url)
	{
		this.url = url;
	}
	
	public byte[] getUrl()
	{
		return this.url;
	}
	
	public void setPenIdRange(long min,long max)
	{
		this.penIdMin = min;
		this.penIdMax = max;
	}
	
	public long getPenIdMax()
	{
		return this.penIdMax;
	}
	
	public long getPenIdMin()
	{
		return this.penIdMin;
	}
	
	public void setPublicKey(PublicKey pk)
	{
		this.pubKey = pk;
	}
	
	public PublicKey getPublicKey()
	{
		return this.pubKey;
	}
	
	public void setSigningKey(PrivateKey sigKey)
	{
		this.privKey = sigKey;
	}
	
	public PrivateKey getSigningKey()
	{
		return this.privKey;
	}


	/**
	 * Overwrites the stored key, URL and range before hashing, so a later getUnsignedHash digests
	 * the same inputs, as main does.
	 */
	public byte[] getSignedHash(PublicKey pubKey, byte[] url, long penIdMin, long penIdMax) throws IOException, MiladorException, EncryptionFailedException
	{
		setPublicKey(pubKey);
		setUrl(url);
		setPenIdRange(penIdMin, penIdMax);
		return sign(createHash());
	}
	
	public byte[] getSignedHash() throws IOException, MiladorException, EncryptionFailedException
	{
		return sign(createHash());
	}
	
	public byte[] getUnsignedHash() throws IOException, MiladorException
	{
		return createHash();
	}
	
	
	/**
	 * Encrypting the digest with privKey serves as the signature; privKey must have been given by
	 * the constructor or by setSigningKey.
	 */
	private byte[] sign(byte[] hash) throws EncryptionFailedException
	{
		return new EncryptorImpl(this.privKey).encrypt(hash);
	}
	
	// Concatenates the hashes of the key modulus (twice), the url and the pen id range
	private byte[] createHash() throws IOException, MiladorException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// The range becomes 16 bytes, min then max, each big-endian; min 1000 gives 00 00 00 00 00
		// 00 03 e8.
		dos.writeLong(this.penIdMin);
		dos.writeLong(this.penIdMax);
		byte[] penId = baos.toByteArray();
		
		SymmetricCrypto symCrypt = SymmetricCryptoFactory.create(Utilities.RIJNDAEL);
		symCrypt.setBlockSize(32);
		symCrypt.setInitialVector(null);
		byte[] sha1Modulus = symCrypt.hashCode(pubKey.getModulus(), 0, pubKey.getModulus().length);
		byte[] sha2Modulus = symCrypt.hashCode(pubKey.getModulus(), 0, pubKey.getModulus().length);
		byte[] sha1Url = symCrypt.hashCode(url, 0, url.length);
		byte[] sha1PenId = symCrypt.hashCode(penId, 0, penId.length);
		
		// The buffer assumes each hash is 32 bytes long; a longer result makes arraycopy throw,
		// and a shorter one leaves trailing zeros.
		byte[] hashedData = new byte[(32*4)];
		// Offsets accumulate: with 32-byte hashes, the modulus copies sit at 0 and 32, the URL at
		// 64 and the range at 96.
		System.arraycopy(sha1Modulus,0,hashedData,0,sha1Modulus.length);
		System.arraycopy(sha2Modulus,0,hashedData,sha1Modulus.length,sha2Modulus.length);
		System.arraycopy(sha1Url, 0, hashedData, sha1Modulus.length+sha2Modulus.length, sha1Url.length);
		System.arraycopy(sha1PenId, 0, hashedData, sha1Modulus.length+sha2Modulus.length+sha1Url.length, sha1PenId.length);
		return hashedData;
	} 
	
	 /**
	  * Demonstration that signs a digest for test keys from KeyFinder and a sample URL, then
	  * prints the signed and unsigned forms in hex.
	  */
	 public static void main(String[] args) {
	 	try {
		 	PublicKey pubKey = KeyFinder.getApplicationEncryptionKey();
		 	PrivateKey privKey = KeyFinder.getServerSigningKey(1);
		 	SignedHash sh = new SignedHash(privKey);
		 	byte[] signedHash = sh.getSignedHash(pubKey,new String("www.aftonbladet.se").getBytes(),1000,1000002);
		 	System.out.println(Utilities.printByteArray(signedHash,"Signed hash"));
		 	byte[] unsignedHash = sh.getUnsignedHash();
		 	System.out.println(Utilities.printByteArray(unsignedHash,"Unsigned hash"));
	 	} 
	 	catch (Exception e) {
	 		e.printStackTrace();
	 	}
	 	
	 }
	
}
