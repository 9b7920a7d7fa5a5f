/*
 * Creates protocol 2.0's request decoder from the incoming stream, and the response encoder from
 * the decoder of the request it answers; both are classes of this package.
 */
package com.milador.infra.core.security.security_2_0;

import com.milador.infra.core.security.ApplicationRequestDecoder;
import com.milador.infra.core.security.ApplicationResponseEncoder;
import com.milador.infra.core.security.ApplicationServerProtocolDriver;
import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Application server driver of secure protocol 2.0.
 */
public class ApplicationServerProtocolDriverImpl implements ApplicationServerProtocolDriver {

	/**
	 * Any exception comes from the decoder's constructor, the only call here.
	 */
	public ApplicationRequestDecoder createApplicationRequestDecoder(InputStream in) throws IOException, MiladorException {
		return new ApplicationRequestDecoderImpl(in);
	}

	public ApplicationResponseEncoder createApplicationResponseEncoder(ApplicationRequestDecoder requestDecoder) {
		return new ApplicationResponseEncoderImpl(requestDecoder);
	}
}
