package com.bixolon.jpos.jclutility.editor.xml;

import jpos.config.simple.SimpleEntry;

/**
 * One device entry of jpos.xml as the editor handles it: the JavaPOS host's entry
 * with every value kept as a String (the services read them as Strings).
 */
public class JposEntry extends SimpleEntry {
	private static final long serialVersionUID = 1L;

	public JposEntry(String logicalName, JposXmlRegPopulator populator) {
		super(logicalName, populator);
	}

	/** The value as a String, "" if the entry has no such property. */
	@Override
	public String getPropertyValue(String propName) {
		Object value = super.getPropertyValue(propName);
		return value == null ? "" : value.toString();
	}

	/**
	 * String.valueOf turns a null value into the text "null", so such a property reads back as
	 * "null" rather than "". modifyPropertyValue below does the same.
	 */
	@Override
	public Object addProperty(String propName, Object propValue) {
		return super.addProperty(propName, String.valueOf(propValue));
	}

	@Override
	public Object modifyPropertyValue(String propName, Object propValue) {
		return super.modifyPropertyValue(propName, String.valueOf(propValue));
	}

	public String getLogicalDeviceName() {
		return getPropertyValue("logicalName");
	}
}
