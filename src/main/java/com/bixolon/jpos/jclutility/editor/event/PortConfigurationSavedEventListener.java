/*
 * Callback that receives a PortConfigurationSavedEvent through portConfigurationSaved.
 */
package com.bixolon.jpos.jclutility.editor.event;

import java.util.EventListener;

public interface PortConfigurationSavedEventListener extends EventListener {
	public void portConfigurationSaved(PortConfigurationSavedEvent evt);
}
