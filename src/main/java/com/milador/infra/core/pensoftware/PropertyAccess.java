package com.milador.infra.core.pensoftware;

import java.util.Set;
import java.util.TreeSet;

/**
 * The property ids (Short) a service asks the pen for: mandatory and optional ones, less the
 * denied ones.
 */
public class PropertyAccess {

	private final Set mandatory = new TreeSet();

	private final Set optional = new TreeSet();

	private final Set denied = new TreeSet();

	/** Any of the arrays may be null. */
	public PropertyAccess(short[] mandatory, short[] optional, short[] denied) {
		add(this.mandatory, mandatory);
		add(this.optional, optional);
		add(this.denied, denied);
	}

	public Set getMandatory() {
		return mandatory;
	}

	/** Returns the optional ids; the set may be added to. */
	public Set getOptional() {
		return optional;
	}

	public Set getDenied() {
		return denied;
	}

	/** Returns the ids to ask for, in ascending order. */
	public Set getRequested() {
		Set requested = new TreeSet(mandatory);
		requested.addAll(optional);
		requested.removeAll(denied);
		return requested;
	}

	private static void add(Set set, short[] ids) {
		for (int i = 0; ids != null && i < ids.length; i++) {
			set.add(Short.valueOf(ids[i]));
		}
	}
}
