/*
 * Derives a symmetric key by hashing a random number with the given SymmetricCrypto, and carries
 * that number across under an asymmetric key. generateKey is the sending side: it returns the hash
 * and keeps the encrypted number for getEncryptedRandomNumber. resolveKey is the receiving side:
 * it decrypts, keeps the plain number for getRandomNumber and returns the same hash.
 */
package com.milador.infra.core.security.common;

import com.milador.infra.core.security.AsymmetricKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricKeyTransport;
import com.milador.util.MiladorException;

public class SymmetricKeyTransportImpl implements SymmetricKeyTransport 
{

	private SymmetricCrypto sc = null;
	
	/**
	 * Set only by resolveKey, and null until then.
	 */
	private byte[] rndNum = null;
	/**
	 * Set only by generateKey, and null until then.
	 */
	private byte[] encRndNum = null;
	
	private AsymmetricKey rsaKey = null;
		
	public SymmetricKeyTransportImpl(SymmetricCrypto SCType,AsymmetricKey key) throws MiladorException 
	{
		try {
			sc = SCType;
			rsaKey = key;
		} catch (Exception e) {
			throw new MiladorException(" SymmetricKeyTransportImpl, Error: ",e);
		}
	}	
	
	/** 
	 * @see com.milador.infra.core.security.SymmetricKeyTransport#getRandomNumber()
	 */
	public byte[] getRandomNumber() 
	{		
		return rndNum;
	}
	
	/** 
	 * @see com.milador.infra.core.security.SymmetricKeyTransport#getEncryptedRandomNumber()
	 */
	public byte[] getEncryptedRandomNumber()
	{
		return encRndNum;
	}
	
	/** 
	 * @see com.milador.infra.core.security.SymmetricKeyTransport#generateKey(byte[])
	 */
	public byte[] generateKey(byte[] rndNum) throws MiladorException 
	{
		try {	
			// The parameter shadows the field, so the plain number is not stored here.
			byte[] symKey = sc.hashCode(rndNum, 0, rndNum.length);				  
			this.encRndNum = (new EncryptorImpl(rsaKey)).encrypt(rndNum);
			return symKey;		
		} catch (Exception e) {
			// Failures in hashing or encryption are wrapped in MiladorException.
			throw new MiladorException(" SymmetricKeyTransportImpl, Error in generateKey: ",e);
		}
		
	}
	
	/** 
	 * @see com.milador.infra.core.security.SymmetricKeyTransport#resolveKey(byte[])
	 */
	public byte[] resolveKey(byte[] encRndNum) throws MiladorException
	{
		try {
			this.rndNum = (new DecryptorImpl(rsaKey)).decrypt(encRndNum);			
			return sc.hashCode(rndNum, 0, rndNum.length);		
		} catch (Exception e) {
			throw new MiladorException(" SymmetricKeyTransportImpl, Error in resolveKey: ",e);
		}		
	}

	
}
