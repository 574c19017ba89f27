package com.norbera.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Field to value filters of a table (for example "type" or "metaid1"); a value "a;b;c" matches
 * any of a, b and c.
 */
public class SelectorSet
{
	/**
	 * Insertion order is kept; adding a field again replaces its value in place.
	 */
	LinkedHashMap<String, String> selectors = new LinkedHashMap<String, String>();

	public SelectorSet()
	{
	}

	void Add(String field, String value)
	{
		selectors.put(field, value);
	}

	void Clear(String field)
	{
		selectors.remove(field);
	}

	/**
	 * Reads urn:norbera:all:<table>:filter:<field>=<value>[|<field>=<value>...], keeping only
	 * the filterable fields.
	 */
	void initWithURN(String urn, ArrayList<String> filterableFields)
	{
		// Cleared first, so a URN without ":filter:" leaves no selectors.
		selectors.clear();
		int start = urn.indexOf(":filter:");
		if (start < 0)
			return;

		for (String part : urn.substring(start + ":filter:".length()).split("\\|"))
		{
			int equals = part.indexOf('=');
			// Parts without '=' or with an empty field are skipped. The value runs from the first
			// '=' on and may hold more.
			if (equals > 0 && filterableFields.contains(part.substring(0, equals)))
				Add(part.substring(0, equals), part.substring(equals + 1));
		}
	}
}
