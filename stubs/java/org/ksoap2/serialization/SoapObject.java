/*
 * Stand-in for ksoap2 (not served by any registry): only the members this app calls. It really
 * writes the SOAP 1.1 request, posts it and reads the answer.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** An XML element by namespace and name, with its named properties in order. */
public class SoapObject {
	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();
	String text = "";

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyNames.size(); i++) {
			text.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		}
		return text.append('}').toString();
	}
}
