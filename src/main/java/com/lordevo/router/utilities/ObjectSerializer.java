package com.lordevo.router.utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Turns a Serializable object into text (Java serialization, Base64) and back, to keep objects in
 * SharedPreferences.
 */
public class ObjectSerializer {

	/**
	 * @return the object as text, "" for null
	 */
	public static String serialize(Serializable object) throws IOException {
		if (object == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/**
	 * @return the object serialize wrote, null for null or ""
	 * @throws IOException when the text is not a serialized object
	 */
	public static Object deserialize(String text) throws IOException, ClassNotFoundException {
		if (text == null || text.length() == 0) {
			return null;
		}
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException("Not a serialized object: " + e.getMessage());
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
