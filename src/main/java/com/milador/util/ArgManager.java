/*
 * Parses command-line arguments against options defined beforehand; apply fills a per-run table of
 * given values, and stringValue or longValue then return a given value or the default. Values are
 * keyed by the definition rather than by name, so every alias of an option reads the same value.
 */
package com.milador.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Command-line options of the form "-name value". Each option has one or more names, a default,
 * a help text and whether it is required; apply reads the arguments and refuses a missing
 * required option or a bad number with the usage text.
 */
public class ArgManager {

	private ArrayList definitions = new ArrayList();

	private Map byName = new HashMap();

	/**
	 * Cleared at the start of each apply, so values from an earlier call never survive into the
	 * next.
	 */
	private Map values = new HashMap();

	private boolean ignoreUnknownArgs = false;

	private boolean warnUnknownArgs = false;

	private static class Definition {
		String[] names;
		String defaultValue;
		String help;
		boolean required;
		boolean numeric;
	}

	public void defineArg(String[] names, String defaultValue, String help, boolean required) {
		define(names, defaultValue, help, required, false);
	}

	public void defineArg(String[] names, long defaultValue, String help, boolean required) {
		define(names, String.valueOf(defaultValue), help, required, true);
	}

	/**
	 * Whether options not defined are skipped (with their value) instead of refused, and whether
	 * a skipped one is logged as a warning.
	 */
	public void setIgnoreUnknownArgs(boolean ignore, boolean warn) {
		ignoreUnknownArgs = ignore;
		warnUnknownArgs = warn;
	}

	public void apply(String[] args) throws MiladorException {
		values.clear();
		for (int i = 0; i < args.length; i++) {
			String name = args[i].startsWith("-") ? args[i].substring(1) : args[i];
			Definition definition = (Definition) byName.get(name);
			// The next token is a value if it has no leading dash, or if this option is numeric
			// and the token parses as a long. For a numeric -n, "-n -5" takes -5 as the value,
			// while for a string option "-s -x" fails as needing a value.
			boolean hasValue = i + 1 < args.length && (!args[i + 1].startsWith("-")
					|| (definition != null && definition.numeric && isNumber(args[i + 1])));
			// An ignored unknown option still consumes a following token that has no dash, so
			// "-foo bar -n 3" skips both foo and bar.
			if (definition == null) {
				if (!ignoreUnknownArgs) {
					throw new MiladorException("Unknown argument " + args[i] + "\n" + usage());
				}
				if (warnUnknownArgs) {
					Log.logWarning(" Ignoring unknown argument " + args[i]);
				}
			} else if (!hasValue) {
				throw new MiladorException("Argument " + args[i] + " needs a value\n" + usage());
			} else {
				if (definition.numeric) {
					try {
						Long.parseLong(args[i + 1]);
					} catch (NumberFormatException e) {
						throw new MiladorException("Argument " + args[i] + " needs a number\n" + usage());
					}
				}
				// A repeated option overwrites its earlier value, so the last one given wins.
				values.put(definition, args[i + 1]);
			}
			if (hasValue) {
				i++;
			}
		}
		for (int i = 0; i < definitions.size(); i++) {
			Definition definition = (Definition) definitions.get(i);
			if (definition.required && !values.containsKey(definition)) {
				throw new MiladorException("Missing required argument -" + definition.names[0] + "\n" + usage());
			}
		}
	}

	public boolean isOptionUsed(String name) {
		// An undefined name maps to null, which is never a key of values, so the result is false
		// rather than an exception.
		return values.containsKey(byName.get(name));
	}

	/**
	 * The value given for the option, or its default.
	 */
	public String stringValue(String name) throws MiladorException {
		Definition definition = definition(name);
		String value = (String) values.get(definition);
		return (value != null) ? value : definition.defaultValue;
	}

	public long longValue(String name) throws MiladorException {
		try {
			// A null default also ends here, because Long.parseLong throws NumberFormatException
			// on null.
			return Long.parseLong(stringValue(name));
		} catch (NumberFormatException e) {
			throw new MiladorException("Argument -" + name + " is not a number");
		}
	}

	private String usage() {
		StringBuffer sb = new StringBuffer("Usage:");
		for (int i = 0; i < definitions.size(); i++) {
			Definition definition = (Definition) definitions.get(i);
			sb.append("\n  ");
			for (int j = 0; j < definition.names.length; j++) {
				// Names {"n","count"} with default 5 give "-n | -count <value> (default: 5)".
				sb.append(j > 0 ? " | -" : "-").append(definition.names[j]);
			}
			sb.append(" <value>").append(definition.required ? " (required)" : " (default: " + definition.defaultValue + ")");
			sb.append("\n      ").append(definition.help);
		}
		return sb.toString();
	}

	private void define(String[] names, String defaultValue, String help, boolean required, boolean numeric) {
		Definition definition = new Definition();
		definition.names = names;
		definition.defaultValue = defaultValue;
		definition.help = help;
		definition.required = required;
		definition.numeric = numeric;
		definitions.add(definition);
		for (int i = 0; i < names.length; i++) {
			// Redefining a name remaps it to the new definition here, while the earlier definition
			// stays in definitions and is still listed and checked.
			byName.put(names[i], definition);
		}
	}

	private static boolean isNumber(String s) {
		try {
			Long.parseLong(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private Definition definition(String name) throws MiladorException {
		Definition definition = (Definition) byName.get(name);
		if (definition == null) {
			throw new MiladorException("Argument -" + name + " is not defined");
		}
		return definition;
	}
}
