/*
 * Event that carries an int mode and the JposEntry whose port configuration was saved. Its fields
 * are package-private, so code in this package can change them after construction.
 */
package com.bixolon.jpos.jclutility.editor.event;

import com.bixolon.jpos.jclutility.editor.xml.JposEntry;

import java.util.EventObject;

public class PortConfigurationSavedEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	int mode;
	JposEntry entry;
	
	public PortConfigurationSavedEvent(Object source, int mode, JposEntry entry) {
		super(source);
		this.mode = mode;
		this.entry = entry;
	}

	public int getMode() {
		return mode;
	}

	public JposEntry getEntry() {
		return entry;
	}
}
