/*
 * Sends a pen's request through the encrypted secure envelope 1.0 into PenHome.createPen, using
 * in-memory servlet request and response proxies. A callback answers the request. The bytes
 * written to the response are then decrypted and decoded as the pen would read them, and their
 * properties are returned. The request reuses PenRequestTest's stream with a chosen pen software
 * version appended, and the key returned by the encryption also decrypts the reply. Tests check
 * what commit, abort, redirect and the user dialogs write, how software 1.0 is answered, how a
 * confirmation result in the request is read, and that bad answer arguments are refused with their
 * cause.
 */
package com.milador.api.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milador.infra.core.pensoftware.Constants;
import com.milador.infra.core.pensoftware.PropertySet;
import com.milador.infra.core.protocol.ProtocolDriverFinder;
import com.milador.infra.core.protocol.ProtocolVersion;
import com.milador.infra.core.protocol.RequestEncoder;
import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.ValueFactory;
import com.milador.infra.core.security.SecureProtocolVersion;
import com.milador.infra.core.security.common.testkeys.KeyFinder;
import com.milador.infra.core.security.security_1_0.ApplicationRequestEncoderImpl;
import com.milador.infra.core.security.security_1_0.ApplicationResponseDecoderImpl;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.PidgetAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** A pen's HTTP request in the encrypted secure envelope 1.0, answered and read back as the pen would. */
public class PenResponseTest {

	/**
	 * Each implementation must write a response, because answer() afterwards reads one back from
	 * the captured bytes.
	 */
	interface Answer {
		void to(Pen pen) throws Exception;
	}

	/** Sends the pen stream of the given software version, answers it, returns the response's properties. */
	static Map answer(int softwareVersion, Object[] extra, Answer answer) throws Exception {
		// Copies PROPERTIES, appends the software version pair, then the extra pairs, keeping
		// descriptors and values alternating.
		Object[] properties = new Object[PenRequestTest.PROPERTIES.length + 2 + extra.length];
		System.arraycopy(PenRequestTest.PROPERTIES, 0, properties, 0, PenRequestTest.PROPERTIES.length);
		properties[PenRequestTest.PROPERTIES.length] = PropertySet.PEN_SOFTWARE_VERSION;
		properties[PenRequestTest.PROPERTIES.length + 1] = ValueFactory.create((short) softwareVersion);
		System.arraycopy(extra, 0, properties, PenRequestTest.PROPERTIES.length + 2, extra.length);
		ApplicationRequestEncoderImpl envelope = new ApplicationRequestEncoderImpl();
		envelope.setPenId(0x1234);
		envelope.getPenProtocolOutputStream().write(PenRequestTest.stream(properties,
				PenRequestTest.page("1.2.3.4", new int[] {150, 120, 1000})));
		byte[] key = envelope.encrypt(KeyFinder.getApplicationEncryptionKey());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The body is the secure version header followed by the encoded envelope, in the order the
		// decoder reads them.
		new SecureProtocolVersion(SecureProtocolVersion.VERSION_1_0).write(body);
		body.write(envelope.encode());
		ByteArrayOutputStream sent = new ByteArrayOutputStream();

		Pen pen = PenHome.createPen(request(body.toByteArray()), response(sent), null, null, PenRequestTest.APP);
		// A pen built from servlet request and response is encrypted and not file based, unlike
		// the pens PenRequestTest reads from a byte stream.
		assertTrue(pen.isEncrypted() && !pen.isFileBased());
		answer.to(pen);

		InputStream in = new ByteArrayInputStream(sent.toByteArray());
		assertEquals(SecureProtocolVersion.VERSION_1_0, new SecureProtocolVersion(in).getVersionAsShort());
		ApplicationResponseDecoderImpl reply = new ApplicationResponseDecoderImpl(in);
		reply.decrypt(key);
		InputStream penData = reply.getPenProtocolInputStream();
		// the answer's packets are read like a request's, behind a trigger
		RequestEncoder trigger = new RequestEncoder();
		trigger.setTriggerPidgetAddress(new PidgetAddress(new PageAddress(0), (short) 0));
		// ProtocolVersion.create consumes the version header of penData first, so only packets
		// follow the prepended trigger bytes. The returned map is keyed by Short property id.
		return ProtocolDriverFinder.findServerProtocolDriver(ProtocolVersion.create(penData)).createRequestDecoder(
				new SequenceInputStream(new ByteArrayInputStream(trigger.encode()), penData)).getProperties();
	}

	/**
	 * Returns null when the response lacks the property, which the abort check relies on.
	 */
	static Value get(Map properties, PropertySet.PropertyDescriptor property) {
		return (Value) properties.get(Short.valueOf(property.getId()));
	}

	@Test
	public void answersAreWrittenForThePenSoftware() throws Exception {
		Map commit = answer(0x0200, new Object[0], pen -> pen.commitTransaction("Order received", "shop", false));
		assertEquals(Constants.Operations.COMMIT, get(commit, PropertySet.RESPONSE_OPERATION).byteValue());
		assertEquals(0x1234L, get(commit, PropertySet.PEN_ID).longValue());
		// The service name written on commit is the application name the pen was created under.
		assertEquals(PenRequestTest.APP, get(commit, PropertySet.SERVICE_NAME).unicodeValue());
		assertEquals("Order received", get(commit, PropertySet.APPLICATION_MESSAGE).unicodeValue());
		assertEquals("shop", get(commit, PropertySet.RECOMMENDED_SERVICE).unicodeValue());

		Map abort = answer(0x0200, new Object[0], pen -> pen.abortTransaction("Try again"));
		assertEquals(Constants.Operations.ABORT, get(abort, PropertySet.RESPONSE_OPERATION).byteValue());
		// An abort writes no service name, unlike commit and redirect.
		assertEquals(null, get(abort, PropertySet.SERVICE_NAME));

		Map redirect = answer(0x0200, new Object[0], pen -> pen.redirect(new String[] {"1.2.3.*"}, (short) 0, "other", "svc"));
		assertEquals(Constants.Operations.REDIRECT, get(redirect, PropertySet.RESPONSE_OPERATION).byteValue());
		assertEquals("svc", get(redirect, PropertySet.SERVICE_NAME).unicodeValue());
		// The requested page pattern is sent inside an array, as the long form of its page
		// address.
		assertEquals(new PageAddress("1.2.3.*").longValue(), get(redirect, PropertySet.REQUESTED_PAGES).arrayValue()[0].longValue());
		assertEquals("other", get(redirect, PropertySet.RECOMMENDED_SERVICE).unicodeValue());

		// flag 1 asks for the owner's e-mail; the request's other non-personal properties are asked for again
		Map confirm = answer(0x0200, new Object[0], pen -> pen.userConfirm(new String[0], (short) 1, "Send order?", "Tick yes"));
		assertEquals(Constants.Operations.USER_CONFIRM, get(confirm, PropertySet.RESPONSE_OPERATION).byteValue());
		assertEquals("Send order?", get(confirm, PropertySet.CONFIRM_TEXT).unicodeValue());
		assertEquals("Tick yes", get(confirm, PropertySet.APPLICATION_MESSAGE).unicodeValue());
		String asked = "";
		for (Value id : get(confirm, PropertySet.REQUESTED_PROPERTIES).arrayValue()) {
			asked += Integer.toHexString(id.shortValue()) + " ";
		}
		// The ids are joined in hex, each followed by a space, so the expected string lists five
		// ids in the order they were written.
		assertEquals("10 11 20 22 100 ", asked);

		Map authenticate = answer(0x0200, new Object[0], pen -> pen.userAuthenticate(null, (short) 0, "Sign here", true));
		assertEquals(Constants.Operations.USER_AUTHENTICATE, get(authenticate, PropertySet.RESPONSE_OPERATION).byteValue());

		// pen software 1.0: no user dialogs, texts of 40 characters
		Map old = answer(0x0100, new Object[0], pen -> pen.abortTransaction("0123456789012345678901234567890123456789more"));
		// The 44-character message is cut to 40 characters for this software version.
		assertEquals(40, get(old, PropertySet.APPLICATION_MESSAGE).unicodeValue().length());
		answer(0x0100, new Object[0], pen -> {
			// The dialog is refused with PenResponseException, and the same pen can still be
			// answered afterwards with an abort.
			try {
				pen.userConfirm(new String[0], (short) 0, "Send?", "");
				fail("a user dialog to pen software 1.0");
			} catch (PenResponseException expected) {
			}
			pen.abortTransaction("no dialog");
		});

		// the pen's next request carries the user's answer
		answer(0x0200, new Object[] {PropertySet.RESULT_CONFIRM, ValueFactory.create(true)}, pen -> {
			assertTrue(pen.isConfirmationRequest() && pen.isConfirmed());
			assertFalse(pen.isAuthenticationRequest());
			pen.commitTransaction("Done", false);
		});
	}

	@Test
	public void badAnswerArgumentsAreRefused() throws Exception {
		answer(0x0200, new Object[0], pen -> {
			try {
				// Argument errors reach the caller as PenResponseException, with the underlying
				// FormatException or IllegalValueException as the cause.
				pen.redirect(new String[] {"1.x"}, (short) 0, "other");
				fail();
			} catch (PenResponseException expected) {
				assertTrue(expected.getCause() instanceof FormatException);
			}
			try {
				pen.userAuthenticate(null, (short) 32, "m");
				fail();
			} catch (PenResponseException expected) {
				assertTrue(expected.getCause() instanceof IllegalValueException);
			}
			pen.abortTransaction("bad request");
		});
	}

	/**
	 * isFinished turns true once the byte array is drained, and read returns -1 after that, as
	 * ByteArrayInputStream does.
	 */
	static HttpServletRequest request(byte[] body) {
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		final ServletInputStream stream = new ServletInputStream() {
			public int read() {
				return in.read();
			}

			public boolean isFinished() {
				return in.available() == 0;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(ReadListener listener) {
			}
		};
		// Only getContentLength and getInputStream are answered, and every other method returns
		// null. Through a proxy, a method with a primitive return type would then throw
		// NullPointerException.
		return (HttpServletRequest) Proxy.newProxyInstance(PenResponseTest.class.getClassLoader(),
				new Class[] {HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("getContentLength")
						? Integer.valueOf(body.length) : method.getName().equals("getInputStream") ? stream : null);
	}

	static HttpServletResponse response(final ByteArrayOutputStream out) {
		final ServletOutputStream stream = new ServletOutputStream() {
			public void write(int b) {
				out.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		// Only getOutputStream is answered, so all response bytes land in out; calls to void
		// methods such as setContentType simply do nothing.
		return (HttpServletResponse) Proxy.newProxyInstance(PenResponseTest.class.getClassLoader(),
				new Class[] {HttpServletResponse.class}, (proxy, method, args) -> method.getName().equals("getOutputStream") ? stream : null);
	}
}
