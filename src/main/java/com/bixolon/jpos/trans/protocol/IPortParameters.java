/*
 * Lets a port parameter object take its settings from a JposEntry.
 */
package com.bixolon.jpos.trans.protocol;

import jpos.config.JposEntry;

public interface IPortParameters {
	public void setJposEntry(JposEntry jposEntry);
}
