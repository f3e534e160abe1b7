/*
 * Checked exception for configuration errors that keeps the wrapped exception both as the standard
 * cause and in its own field. The one-argument constructor leaves both null.
 */
package com.bixolon.jpos.jclutility.editor.xml;

public class JposConfigException extends Exception {
	private static final long serialVersionUID = -8238673408985485480L;

	//the original exception that the JposConfigException is wrapping
	private Exception origException; 
	
	public JposConfigException(String description) {
		this(description,null);
	}
	
	public JposConfigException(String description, Exception origException) {
		super(description,origException);
		this.origException = origException;
	}
	
	/**
	 * Returns the same object as getCause, typed as Exception.
	 */
	public Exception getOrigException() {
		return origException;
	}
}
