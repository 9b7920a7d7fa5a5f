package com.milador.infra.core.protocol;

/**
 * Names of the value types, indexed by the type bytes of {@link ValueFormat}.
 */
public class ValueType {

	public static final String[] TYPENAME = { "null", "boolean", "byte", "short", "int", "long",
			"unicode", "binary", "valuearray", "dataarray", "termarray", "terminator", "notused1",
			"notused2", "escaped" };

	private ValueType() {
	}
}
