package com.milador.patterncore.pad;

import org.w3c.dom.Node;

/**
 * The &lt;plscertificate&gt; of a service licence: the id, exponent and modulus (hex) of the
 * public key of the pen lookup service (PLS) that issues the service's tickets.
 */
public class PadPlsCertificate {

	private int keyId;

	private String exponent;

	private String modulus;

	private PadPlsCertificate() {
	}

	public int getKeyId() {
		return keyId;
	}

	public String getExponent() {
		return exponent;
	}

	public String getModulus() {
		return modulus;
	}

	public static PadPlsCertificate read(Node node) throws PadException {
		PadPlsCertificate certificate = new PadPlsCertificate();
		certificate.keyId = PadParser.intAttribute(node, "keyid");
		certificate.exponent = PadParser.hexAttribute(node, "exponent");
		certificate.modulus = PadParser.hexAttribute(node, "modulus");
		return certificate;
	}

	public String toString() {
		return "keyid = " + keyId + ", exponent = " + exponent + ", modulus = " + modulus;
	}
}
