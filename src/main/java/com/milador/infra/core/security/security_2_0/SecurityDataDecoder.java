/*
 * Reads one Security Layer message from a stream. The superclass constructor reads the header
 * first. The communication type taken from that header then picks one of six layouts for the
 * fields that follow, and each field is read in order from the shared requestData stream into this
 * object's byte-array fields. Every field size comes from a header getter, and negative sizes are
 * refused with an IOException before arrays are made. Encrypted payload lengths are derived from
 * the plain payload size, rounded up to the random padding size, plus one hash per block in some
 * layouts. All decoding happens in the constructor, and the getters only return the resulting
 * arrays.
 */
package com.milador.infra.core.security.security_2_0;

import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * The protocol data decoder of the Security Layer.
 */
public final class SecurityDataDecoder extends SecurityHeaderDecoder implements Serializable {
    /**
     * Filled by readPPData when the payload is not encrypted; the oversize branch of
     * readEncryptedPPData also sets it, to an empty array.
     */
    private byte[] penProtocolData = null;
    /**
     * Filled by the two encrypted readers; its length covers the payload, the ticket where
     * present, the padding and, in the block layout, the per-block hashes.
     */
    private byte[] encryptedPenData = null;
    private byte[] encRndPad = null;
    /**
     * Set only by type 0x01, and only when encryption flag bits 0x02 and 0x08 are both set.
     */
    private byte[] appModulo = null;
    private byte[] appExponent = null;
    /**
     * Read only for types 0x02 and 0x04, and only when the header gives a positive key transport
     * size.
     */
    private byte[] keyTransport = null;
    private byte[] iv = null;
    private byte[] hashedOutput = null;    
    
    /**
     * Constructs an instance of this class.
     * @param inputStream The stream to decode.
     */
    public SecurityDataDecoder(InputStream inputStream) throws IOException, MiladorException {
        // The header must be decoded first: every size getter used below depends on it, and
        // requestData must already be positioned at the start of the security data.
        super(inputStream);
        checkFieldSizes();
        
        // Parse security data
        byte commType = getCommunicationType();
        // A communication type outside 0x00 to 0x05 matches no case, so no security data is read
        // and every field stays null without an error.
        switch (commType) {
            case 0x00:
                parseSecurityData00();
                break;
            case 0x01:
                parseSecurityData01();
                break;
            case 0x02:
                parseSecurityData02();
                break;
            case 0x03:
                parseSecurityData03();
                break;
            case 0x04:
                parseSecurityData04();
                break;
            case 0x05:
                parseSecurityData05();
                break;
        }
    }
    
    /**
     * Refuses the message when any size later used to allocate an array is negative, so the
     * failure is an IOException rather than a NegativeArraySizeException from new byte[].
     */
    private void checkFieldSizes() throws IOException {
        if ((int) getIvSize() < 0 || (int) getRandomPaddingSize() < 0 || (int) getHashSize() < 0
                || (int) getAppModuloSize() < 0 || (int) getAppExponentSize() < 0) {
            throw new IOException("Invalid security data field size");
        }
    }

    /**
     * Type 0x00 is always read as encrypted, with no flag check: the IV, then the padding, then
     * the hash, then the encrypted payload.
     */
    private void parseSecurityData00() throws IOException {
        DataInputStream dis = requestData;
        
        //Read Initialization Vector
        iv = new byte[(int) getIvSize()];
        dis.readFully(iv, 0, iv.length);
                    
        //Read Encrypted random padding
        encRndPad = new byte[(int) getRandomPaddingSize()];
        dis.readFully(encRndPad, 0, encRndPad.length);
        
        //Read Hashed Message Digest
        hashedOutput = new byte[(int) getHashSize()];
        dis.readFully(hashedOutput, 0, hashedOutput.length);
        
        readEncryptedPPData();
    }
    
    private void parseSecurityData01()  throws IOException {
       DataInputStream dis = requestData;               
       
        // Check for sensitive data (encrytionFlag set)
        if ((getEncryptionFlags() & 0x02) > 0) {
            
            // Bit 0x02 of the encryption flags marks encrypted data; when it is clear, the else
            // branch reads only the plain payload.
            checkSizes();
            // Read Initialization Vector
            iv = new byte[(int) getIvSize()];
            dis.readFully(iv, 0, iv.length);

            // Check for App Public key transport (encrytionFlag set)
            if ((getEncryptionFlags() & 0x08) > 0) {
                
                // Bit 0x08 inserts the application public key modulus and exponent between the IV
                // and the padding, the same order in which the encoder writes them.
                appModulo = new byte[(int) getAppModuloSize()];
                dis.readFully(appModulo, 0, appModulo.length);

                appExponent = new byte[(int) getAppExponentSize()];
                dis.readFully(appExponent, 0, appExponent.length);
                
            }

            //Read Encrypted random padding
            encRndPad = new byte[(int) getRandomPaddingSize()];
            dis.readFully(encRndPad, 0, encRndPad.length);

            //Read Hashed Message Digest
            hashedOutput = new byte[(int) getHashSize()];
            dis.readFully(hashedOutput, 0, hashedOutput.length);

            readEncryptedPPData();
        } else {
            readPPData();
        }        
    }
    
    private void parseSecurityData02() throws IOException {
       DataInputStream dis = requestData;               
       
        // Check for sensitive data (encrytionFlag set)
        if ((getEncryptionFlags() & 0x02) > 0) {
            
            // Read the transport key if is present
            short keyTransportSize = getKeyTransportSize();
            // A zero or negative size means no key field is present, so nothing is consumed and
            // keyTransport stays null.
            if(keyTransportSize > 0){
                keyTransport = new byte[keyTransportSize];
                dis.readFully(keyTransport, 0, keyTransport.length);
            }
            
            checkSizes();
            // Read Initialization Vector
            iv = new byte[(int) getIvSize()];
            dis.readFully(iv, 0, iv.length);
           
            //Read Encrypted random padding
            encRndPad = new byte[(int) getRandomPaddingSize()];
            dis.readFully(encRndPad, 0, encRndPad.length);            
            
            //Read Hashed Message Digest
            hashedOutput = new byte[(int) getHashSize()];
            dis.readFully(hashedOutput, 0, hashedOutput.length);

            readEncryptedPPData();
        } else {
            readPPData();
        }        
    }
    
    private void parseSecurityData03()  throws IOException {
       DataInputStream dis = requestData;               
       
        // Check for sensitive data (encrytionFlag set)
        if ((getEncryptionFlags() & 0x02) > 0) {
            
            checkSizes();
            // Read Initialization Vector
            iv = new byte[(int) getIvSize()];
            dis.readFully(iv, 0, iv.length);

            //Read Encrypted random padding
            encRndPad = new byte[(int) getRandomPaddingSize()];
            dis.readFully(encRndPad, 0, encRndPad.length);

            //Read Hashed Message Digest
            hashedOutput = new byte[(int) getHashSize()];
            dis.readFully(hashedOutput, 0, hashedOutput.length);

            readEncryptedPPData();
        } else {
            readPPData();
        }        
    }
    
    /**
     * Type 0x04 reads every field without checking the encryption flags, and its hash follows the
     * payload instead of preceding it.
     */
    private void parseSecurityData04() throws IOException {
        DataInputStream dis = requestData;

        // Read the transport key if is present        
        short keyTransportSize = getKeyTransportSize();
        if (keyTransportSize > 0) {
            keyTransport = new byte[keyTransportSize];
            dis.readFully(keyTransport, 0, keyTransport.length);
        }

        // Read Initialization Vector
        iv = new byte[(int) getIvSize()];
        dis.readFully(iv, 0, iv.length);

        //Read Encrypted random padding
        encRndPad = new byte[(int) getRandomPaddingSize()];
        dis.readFully(encRndPad, 0, encRndPad.length);

        // The payload sits between the padding and the hash in this layout, so this call must stay
        // between those two reads to keep the stream aligned.
        readEncryptedPPData_NoBlocks();

        //Read Hashed Message Digest
        hashedOutput = new byte[(int) getHashSize()];
        dis.readFully(hashedOutput, 0, hashedOutput.length);
    }
    
    private void parseSecurityData05()  throws IOException {
       DataInputStream dis = requestData;               
       
        // Check for sensitive data (encrytionFlag set)
        if ((getEncryptionFlags() & 0x02) > 0) {
            
            checkSizes();
            // Read Initialization Vector
            iv = new byte[(int) getIvSize()];
            dis.readFully(iv, 0, iv.length);

            //Read Encrypted random padding
            encRndPad = new byte[(int) getRandomPaddingSize()];
            dis.readFully(encRndPad, 0, encRndPad.length);

            // As in type 0x04, the payload is read before the hash here.
            readEncryptedPPData_NoBlocks();

            //Read Hashed Message Digest
            hashedOutput = new byte[(int) getHashSize()];
            dis.readFully(hashedOutput, 0, hashedOutput.length);

            
        } else {
            readPPData();
        }        
    }

    private void readEncryptedPPData() throws IOException {
	   DataInputStream dis = requestData;

        // The header carries the unencrypted size; the number of encrypted bytes on the wire is
        // derived from it below.
        int smcBinarySize = (int) getPenProtocolDataSize();

        // Limited to 4 MB
        int totalBinarySize = smcBinarySize + getTicketSize();
        // A negative sum means adding the payload and ticket sizes overflowed int, so the message
        // is refused.
        if (smcBinarySize < 0 || totalBinarySize < 0) {
            throw new IOException("Invalid pen protocol data size");
        }
        // Only totals below 0x400000 bytes are read; for example, a 1000-byte payload plus a
        // 24-byte ticket gives 1024, which passes.
        if (totalBinarySize < 0x400000) {

            // Pen protocol data plus ticket
            int allocatedBinarySize = totalBinarySize;

            // Get Encrypted random padding size
            int allocatedPaddingSize = (int) getRandomPaddingSize();

            // Get Hash size 
            int allocatedHashSize = (int) getHashSize();

            // The padding size is also the modulus below, so zero is refused here to avoid a
            // division by zero.
            if (allocatedPaddingSize <= 0) {
                throw new IOException("Invalid random padding size");
            }

            // Check security block size
            int blockSize = (int) getPpBlockSize();
            if (blockSize < 0) {
                throw new IOException("Invalid block size");
            }

            // Calculate number of blocks according with the block size 
            int blocks = 1;
            if (blockSize != 0) {
                // The block count rounds up: 1024 bytes with block size 300 gives ceil(3.41) = 4.
                // A block size of 0 treats the whole payload as one block.
                blocks = (int) Math.ceil(allocatedBinarySize / ((double) blockSize));
            }

            // Calculate padding according with the random padding size
            int padding = allocatedBinarySize % allocatedPaddingSize;
            if (padding != 0) {
                padding = allocatedPaddingSize - padding;
            }

            // Allocate byte array 
            // Format : [pen protocol data + ticket] + [padding] + ([hash size] x [nr of blocks])
            long encryptedSize = (long) allocatedBinarySize + padding + ((long) allocatedHashSize * blocks);
            // The sum is computed in long so it cannot wrap. For example, 1024 + 0 padding +
            // 32-byte hash × 4 blocks gives 1152 bytes read; results above Integer.MAX_VALUE are
            // refused.
            if (encryptedSize > Integer.MAX_VALUE) {
                throw new IOException("Invalid encrypted data size");
            }
            encryptedPenData = new byte[(int) encryptedSize];
            dis.readFully(encryptedPenData, 0, encryptedPenData.length);
        } else {
            Log.logError("SecureDataDecoder: PP binary value > " + 0x400000 + " bytes (" + totalBinarySize + " bytes). Skipping");
            // The oversized payload is skipped instead of allocated, and the logged total tells
            // the caller what was dropped.
            dis.skipBytes(totalBinarySize);
            penProtocolData = new byte[0];
        }
    }
    
    private void readPPData() throws IOException {
        DataInputStream dis = requestData;

        int smcBinarySize = (int) getPenProtocolDataSize();                

        // Limited to 4 MB
        int totalBinarySize = smcBinarySize;
        if (totalBinarySize < 0) {
            throw new IOException("Invalid pen protocol data size");
        }
        // Payloads smaller than 0x400000 bytes are copied whole into penProtocolData; larger ones
        // are logged, skipped, and replaced by an empty array.
        if (totalBinarySize < 0x400000) { 
            // Assign byte array 
            penProtocolData = new byte[(int) getPenProtocolDataSize()];
            dis.readFully(penProtocolData, 0, penProtocolData.length);
        } else {
            Log.logError("SecureDataDecoder: PP binary value > " + 0x400000 + " bytes (" + totalBinarySize + " bytes). Skipping");
            dis.skipBytes(totalBinarySize);
            penProtocolData = new byte[0];
        }
    }
    
    
   /**
    * Uses the same padding arithmetic as readEncryptedPPData, but with no ticket and no per-block
    * hashes. For example, 1000 bytes with padding size 16 gives 1000 % 16 = 8, so 8 padding bytes
    * are added and 1008 bytes are read.
    */
   private void readEncryptedPPData_NoBlocks() throws IOException {
	   DataInputStream dis = requestData;
        //read only pp data

        int smcBinarySize = (int) getPenProtocolDataSize();

        // Limited to 4 MB
        int totalBinarySize = smcBinarySize;
        if (totalBinarySize < 0) {
            throw new IOException("Invalid pen protocol data size");
        }
        if (totalBinarySize < 0x400000) {

            // Calculate allocated pen protocol size
            int allocatedBinarySize = (int) getPenProtocolDataSize();

            // Get Encrypted random padding size
            int allocatedPaddingSize = (int) getRandomPaddingSize();
            if (allocatedPaddingSize <= 0) {
                throw new IOException("Invalid random padding size");
            }

            // Calculate padding according with the random padding size
            int padding = allocatedBinarySize % allocatedPaddingSize;
            if (padding != 0) {
                padding = allocatedPaddingSize - padding;
            }

            // Allocate byte array
            long encryptedSize = (long) allocatedBinarySize + padding;
            if (encryptedSize > Integer.MAX_VALUE) {
                throw new IOException("Invalid encrypted data size");
            }
            encryptedPenData = new byte[(int) encryptedSize];
            dis.readFully(encryptedPenData, 0, encryptedPenData.length);
        } else {
            Log.logError("SecureDataDecoder: PP binary value > " + 0x400000 + " bytes (" + totalBinarySize + " bytes). Skipping");
            dis.skipBytes(totalBinarySize);
            // Unlike the block reader, this branch leaves an empty encryptedPenData, and
            // penProtocolData stays null.
            encryptedPenData = new byte[0];
        }
    }

    /**
     * Each getter returns the decoder's own array, not a copy, or null when the decoded layout has
     * no such field.
     */
    public byte[] getPenProtocolData() {
        return penProtocolData;
    }

    public byte[] getEncryptedPenData() {
        return encryptedPenData;
    }

    public byte[] getEncryptedRandomPadding() {
        return encRndPad;
    }

    public byte[] getAppModulo() {
        return appModulo;
    }

    public byte[] getAppExponent() {
        return appExponent;
    }

    public byte[] getKeyTransport() {
        return keyTransport;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getHashedOutput() {
        return hashedOutput;
    }

    /** A negative random padding or hash size in the header is refused before any array is made. */
    private void checkSizes() throws IOException {
        if (getRandomPaddingSize() < 0 || getHashSize() < 0) {
            throw new IOException("Invalid random padding or hash size");
        }
    }
}
