/*
 * Stand-in for ksoap2 (not served by any registry): only the members this app calls, writing the SOAP 1.1 request, posting it and reading the answer.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** An XML element by namespace and name, with named properties in order. */
public class SoapObject {

	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		if (name == null) {
			throw new NullPointerException("name must not be null");
		}
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a property after those already added; the value is written as text or, if a SoapObject, as elements. */
	public SoapObject addProperty(String name, Object value) {
		if (name == null) {
			throw new NullPointerException("property name must not be null");
		}
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	public int getPropertyCount() {
		return propertyValues.size();
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	/** The value of the first property of this name. */
	public Object getProperty(String name) {
		int index = propertyNames.indexOf(name);
		if (index < 0) {
			throw new IllegalArgumentException("no property " + name + " in " + this.name);
		}
		return propertyValues.get(index);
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
