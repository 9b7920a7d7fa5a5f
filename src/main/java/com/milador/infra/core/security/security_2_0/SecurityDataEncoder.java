package com.milador.infra.core.security.security_2_0;

import com.milador.util.MiladorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The protocol data encoder of the Security Layer
 */
public final class SecurityDataEncoder extends SecurityHeaderEncoder {
    private byte[] penProtocolData = null;
    private byte[] appModulo = null;
    private byte[] appExponent = null;
    private byte[] keyTransport = null;
    private byte[] iv = null;
    private byte[] hashedOutput = null;
    private byte[] encRndPad = null;
    private ByteArrayOutputStream blockStream = new ByteArrayOutputStream(); //data buffer stream

    /**
     * @param penProtocolData payload for encryption
     */
    public void setPenProtocolData(byte[] penProtocolData) {
        // Each setter copies its input, so later changes to the caller's array do not affect the
        // encoder. A null argument throws NullPointerException.
        this.penProtocolData = new byte[penProtocolData.length];
        int pData = createByteArray(penProtocolData, this.penProtocolData);
        // The header size comes from the array length, so the decoder reads back exactly these
        // bytes.
        setPenProtocolDataSize(pData);
    }

    /**
     * @param data public key of the Application Modulo
     */
    public void setAppModulo(byte[] data) {
        appModulo = new byte[data.length];
        int sp = createByteArray(data, appModulo);
        setAppModuloSize((short) sp);
    }

    /**
     * @param data public key of the Application Exponent
     */
    public void setAppExponent(byte[] data) {
        appExponent = new byte[data.length];
        int sp = createByteArray(data, appExponent);
        setAppExponentSize((byte) sp);
    }

    /**
     * @param data transport key
     */
    public void setKeyTransport(byte[] data) {
        keyTransport = new byte[data.length];
        int sp = createByteArray(data, keyTransport);
        setKeyTransportSize((short) sp);
    }

    /**
     * @param data initialization vector
     */    
    public void setIv(byte[] data) {
        iv = new byte[data.length];
        int sp = createByteArray(data, iv);
        setIvSize((byte) sp);
    }

    /**
     * @param data hashed output
     */
    public void setHashedOutput(byte[] data) {
        hashedOutput = new byte[data.length];
        int sp = createByteArray(data, hashedOutput);
        setHashSize((short) sp);
    }

    /**
     * @param data encryption random padding
     */
    public void setEncryptedRandomPadding(byte[] data) {
        encRndPad = new byte[data.length];
        int sp = createByteArray(data, encRndPad);
        setRandomPaddingSize((byte) sp);
    }

    /**
     * @param encryptedData data encrypted for sending
     * @param unencryptedSize size of the decrypted data
     * @param ticketSize size of the required ticket for the data
     */
    public void setEncryptedPenData(byte[] encryptedData, int unencryptedSize, short ticketSize) {
        penProtocolData = new byte[encryptedData.length];
        createByteArray(encryptedData, penProtocolData);
        // The header holds the unencrypted size, not the length of encryptedData. The decoder
        // rebuilds the wire length from it plus the ticket, padding and hashes.
        setPenProtocolDataSize(unencryptedSize);
        setTicketSize(ticketSize);
    }
    
    /**
     * @param encryptedData data encrypted for sending
     * @param unencryptedSize size of the decrypted data
     */
    public void setEncryptedPenData(byte[] encryptedData, int unencryptedSize) {
        penProtocolData = new byte[encryptedData.length];
        createByteArray(encryptedData, penProtocolData);
        setPenProtocolDataSize(unencryptedSize);
    }

    private int createByteArray(byte[] data, byte[] newData) {
        int dataSize = data.length;
        System.arraycopy(data, 0, newData, 0, dataSize);
        return dataSize;
    }

    /** 
     * Builds the Security Layer Header.
     * @return byte[] The result byte array of the encoded data.
     * @throws IOException If an I/O error occurs.
     * @throws MiladorException If an error condition arises.
     */
    public byte[] getHeaders() throws IOException, MiladorException {
        // This returns only the header bytes, with no security data after them.
        buildSecurityHeader();
        return this.byteStream.toByteArray();                 
    }
    
    /** 
     * Builds the Security Layer output stream.
     * @return byte[] The result byte array of the encoded data.
     * @throws IOException If an I/O error occurs.
     * @throws MiladorException If an error condition arises.
     */
    public byte[] getBytes() throws IOException, MiladorException {
        // Fields are written in exactly the order SecurityDataDecoder reads them for each type.
        // Every field the chosen type and flags need must be set first, because writing a null
        // array throws NullPointerException.
        buildSecurityHeader();
        
        // Encode security data according to the communication type
        byte commType = getCommunicationType();
        
        // An unknown communication type writes only the header.
        switch (commType) {
            case 0x00:
                dos.write(iv);
                dos.write(encRndPad);
                dos.write(hashedOutput);
                dos.write(penProtocolData);
                break;
            
            case 0x01:
                if ((getEncryptionFlags() & 0x02) > 0) {
                    dos.write(iv);
                    if ((getEncryptionFlags() & 0x08) > 0) {
                        dos.write(appModulo);
                        dos.write(appExponent);
                    }
                    dos.write(encRndPad);
                    dos.write(hashedOutput);
                    dos.write(penProtocolData);
                } else {
                    dos.write(penProtocolData);
                }
                break;
                
            case 0x02:
                if ((getEncryptionFlags() & 0x02) > 0) {
                    // pack key transport, iv, padding & hash if 0x02 flag is set
                    dos.write(keyTransport);
                    dos.write(iv);
                    dos.write(encRndPad);
                    dos.write(hashedOutput);
                    dos.write(penProtocolData);

                } else {
                    // if 0x02 flag is not set, send only payload
                    dos.write(penProtocolData);
                }
                break;
                
             case 0x03:
                if ((getEncryptionFlags() & 0x02) > 0) {
                    // pack iv, padding & hash if 0x02 flag is set
                    dos.write(iv);
                    dos.write(encRndPad);
                    dos.write(hashedOutput);
                    dos.write(penProtocolData);

                } else {
                    // if 0x02 flag is not set, send only payload
                    dos.write(penProtocolData);
                }
                break;

            // Types 0x04 and 0x05 put the hash after the data, as the decoder expects.
            case 0x04:        
                dos.write(keyTransport);
                dos.write(iv);
                dos.write(encRndPad);
                dos.write(penProtocolData);
                dos.write(hashedOutput);
                break;
                
            case 0x05:        
                    if ((getEncryptionFlags() & 0x02) > 0) {
                        dos.write(iv);
                        dos.write(encRndPad);
                        dos.write(penProtocolData);
                        dos.write(hashedOutput);
                    } else {
                        dos.write(penProtocolData);
                    }
                    break;
        }
        
        // The returned bytes hold the header followed by the security data written above.
        return this.byteStream.toByteArray();
    }
    
}
