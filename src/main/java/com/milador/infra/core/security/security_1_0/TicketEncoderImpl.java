package com.milador.infra.core.security.security_1_0;

import com.milador.infra.core.security.Signature;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.TicketEncoder;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This is the class implementing the {@link TicketEncoder} interface.
 * The class generates a valid ticket.
 * 
 * @see TicketEncoder
 */
public class TicketEncoderImpl implements TicketEncoder {
    private static final int HASHSIZE = 32;
    private static final int VALID_DEFAULT = 600;
    private static final int ENCRYPT_BLOCKSIZE = 16;

    private long penId = 0;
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

    /**
    * Constructs a ticket encoder without pen id or signature set
    */
    public TicketEncoderImpl() throws MiladorException {
        crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
    }

   public TicketEncoderImpl(long penId, Signature signature) throws MiladorException {
    	this();
    	this.penId = penId;

    	// TicketHeader
        this.ansKeyId = signature.signingKeyId();
        this.ashKeyId = signature.encryptionKeyId();

        // TicketData
        this.digitalSignature = signature.getSignedValue();
        this.unsignedValue = signature.getValue();
    }

    public TicketEncoderImpl(long penId, Signature signature, int valid) throws MiladorException {
        this(penId, signature);
        this.valid = valid;
    }
    
    /**
     * Sets the penId of the ticket to be generated.
     * Needs to be set before {@link #encode()} is called
     * @param penId
     */
    public void setPenId(long penId) {
    	this.penId = penId;
    }

    /**
     * Sets the validity time of the ticket to be generated.
     * If unspecified the default validity time is 10 minutes.
     * 
     * @param valid the validity time in seconds.
     */
    public void setValidityTime(int valid) {
        this.valid = valid;
    }

    /**
     * Specify which signature to use.
     * @param signature
     */
    public void sign(Signature signature) {
    	// TicketHeader
        this.ansKeyId = signature.signingKeyId();
        this.ashKeyId = signature.encryptionKeyId();
        // TicketData
        this.digitalSignature = signature.getSignedValue();
        this.unsignedValue = signature.getValue();
    }

    public byte[] encode() throws IOException, MiladorException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		generateTicketContent();
		encrypt();
		buildTicketHeader(out);
		buildTicketData(out);
		byte[] encodedTicket = null;
		encodedTicket = baos.toByteArray();
		return encodedTicket;
    }
	
	/**
	 * Encode a dummy ticket with the given timestamp
	 * @param time
	 * @return ticket data
	 * @throws IOException
	 * @throws MiladorException
	 */
	public byte[] encodeDummy(long time) throws IOException, MiladorException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		generateDummyTicketContent(time);
		encrypt();
		buildTicketHeader(out);
		buildTicketData(out);
		byte[] encodedTicket = null;
		encodedTicket = baos.toByteArray();
		return encodedTicket;
	}
	
	/**
	 * Gets the Ticket ID of the generated ticket
	 * @return the Ticket ID of the generated ticket
	 */
	public byte[] getTicketId() {
		return id;
	}

    /**
     * Gets the timestamp of the generated ticket
     * @return the timestamp of the generated ticket
     */
	public long  getTimestamp(){
      return timestamp;
	}

    private void encrypt() throws MiladorException {
		crypto.setBlockSize(ENCRYPT_BLOCKSIZE);
		byte[] key =  crypto.hashCode(unsignedValue, 0, unsignedValue.length);
		crypto.setKey(key);
		crypto.setInitialVector(null);
		encryptedContent = crypto.encrypt(content, 0, content.length, crypto.getInitialVector());
		iv = crypto.getInitialVector();
		randomPadding = crypto.getInitialVector();
    }

    private void buildTicketHeader(DataOutputStream out) throws IOException {
		out.writeShort(22); // Size of the ticket header in bytes
		out.writeInt(valid);
		out.writeInt(ansKeyId);
		out.writeInt(ashKeyId);
		out.writeShort(digitalSignature.length);
		out.writeByte(iv.length);
		out.writeByte(randomPadding.length);
		out.writeShort(content.length);
		out.writeShort(HASHSIZE);
    }

    private void buildTicketData(DataOutputStream out) throws IOException, MiladorException {
		out.write(digitalSignature);
		out.write(iv);
		out.write(encryptedContent);
		createHash();
		out.write(hashedOutput);
    }

    private void generateTicketContent() throws IOException {
		timestamp = System.currentTimeMillis();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		out.writeLong(timestamp);
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		DataOutputStream out2 = new DataOutputStream(baos2);
		out2.writeLong(penId);
		out2.writeLong(timestamp);
		this.id = baos2.toByteArray();
		out.write(this.id, 0, this.id.length);
		out.writeLong(penId);
		content = baos.toByteArray();
    }
    
    private void generateDummyTicketContent(long time) throws IOException {
		this.timestamp = time;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		out.writeLong(this.timestamp);
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		DataOutputStream out2 = new DataOutputStream(baos2);
		out2.writeLong(penId);
		out2.writeLong(this.timestamp);
		this.id = baos2.toByteArray();
		out.write(this.id, 0, this.id.length);
		out.writeLong(penId);
		content = baos.toByteArray();
    }

    private void createHash() throws IOException, MiladorException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		buildTicketHeader(out);
		out.write(unsignedValue);
		out.write(iv);
		out.write(randomPadding);
		out.write(content);
		byte[] hashContent = baos.toByteArray();
		Utilities.traceByteArray(this, hashContent, "Hash base");
		crypto.setBlockSize(HASHSIZE);
		hashedOutput = crypto.hashCode(hashContent, 0, hashContent.length);
		Utilities.traceByteArray(this, hashedOutput, "Hash");
    }

}
