/*
 * Event that carries a step number and a message to progress listeners, with its source kept by
 * EventObject.
 */
package com.bixolon.jpos.comminstaller.progressbar;

import java.util.EventObject;

public class ProgressUpdatedEvent extends EventObject {
	
	private static final long serialVersionUID = 1L;
	
	private int step;
	private String updateMessage;

	public ProgressUpdatedEvent(Object source, int step, String updateMessage) {
		super (source);
		this.step = step;
		this.updateMessage = updateMessage;
	}
	
	public int getStep() {
		return step;
	}
	
	public String getUpdateMessage() {
		return updateMessage;
	}
}
