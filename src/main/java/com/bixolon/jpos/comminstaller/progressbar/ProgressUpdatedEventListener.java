/*
 * Callback that receives each ProgressUpdatedEvent that is fired.
 */
package com.bixolon.jpos.comminstaller.progressbar;

import java.util.EventListener;

public interface ProgressUpdatedEventListener extends EventListener {
   public void progressUpdated (ProgressUpdatedEvent progressUpdatedEvent);
}
