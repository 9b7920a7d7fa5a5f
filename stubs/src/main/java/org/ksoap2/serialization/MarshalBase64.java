/*
 * Stand-in for ksoap2 (org.ksoap2.serialization), which no registry here serves: writes byte[]
 * values as xsd:base64Binary text.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Base64;

import org.xmlpull.v1.XmlSerializer;

public class MarshalBase64 {

    /** Lets the envelope write byte[] property values as Base64 text. */
    public void register(SoapSerializationEnvelope envelope) {
        envelope.marshalBase64 = this;
    }

    void writeInstance(XmlSerializer writer, byte[] value) throws IOException {
        writer.text(Base64.getEncoder().encodeToString(value));
    }
}
