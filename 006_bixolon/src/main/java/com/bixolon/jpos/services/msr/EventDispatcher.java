/*
 * Runs a polling loop for its own thread that takes queued JavaPOS events from the service's
 * eventQueue one at a time and passes each to the matching EventCallbacks fire method. The
 * constructor replaces the service's eventQueue and dataQueue with new BQueue instances, so it
 * should be built before anything is queued into them. stop() only sets a flag that the loop
 * reads.
 */
package com.bixolon.jpos.services.msr;

import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

class EventDispatcher implements Runnable {
	
	final MsrBaseService service;
	
	private boolean stopRequested;

	private EventCallbacks callbacks;

	public EventDispatcher(MsrBaseService service, EventCallbacks cb) {
		this.service = service;
		this.service.eventQueue = new BQueue();
		this.service.dataQueue = new BQueue();
		this.callbacks = cb;
	}

	public void stop() {
		stopRequested = true;
	}

	@Override
	public void run() { 
		// The flag is read once per pass, so stop() takes effect only after the current pause or
		// dispatch finishes.
		while (stopRequested == false) {
			// hold events back while they are frozen
			if (service.freezeEvents) {
				CommonUtility.Sleep(10L);
				continue;
			}

			// After pausing on an empty queue the same pass checks the queue again, so an event
			// queued during the pause is handled without waiting another round.
			if (service.eventQueue.getLength() == 0) {
				CommonUtility.Sleep(10L);
			}
 
			JposEvent event = null;
			if (service.eventQueue.getLength() > 0) {
				event = (JposEvent) service.eventQueue.pop();
			}
			if (event != null) {
				if (event instanceof StatusUpdateEvent) {
					 callbacks.fireStatusUpdateEvent((StatusUpdateEvent) event);
					
				} else if (event instanceof OutputCompleteEvent) {
					 callbacks.fireOutputCompleteEvent((OutputCompleteEvent) event);
					
				} else if (event instanceof DataEvent) {
					// The first non-null entry in dataQueue is removed and dataCount drops by one.
					// dataEventEnabled is then cleared, and deviceEnabled too when autoDisable is
					// set, all before the callback runs. If no such entry exists, the DataEvent is
					// discarded without firing.
					JPOSMSRData evt = null;
					
					for (int i=0; i < service.dataQueue.getLength(); i++) { 
						evt = (JPOSMSRData) service.dataQueue.get(i);						
						
						if(evt != null) { 
							// remove target(current objects of  i th index) 
							service.dataQueue.pop(i); 
							service.dataCount --; 
						
							if (service.autoDisable) {
								service.deviceEnabled = false;   
							}
							service.dataEventEnabled = false;  
							 callbacks.fireDataEvent((DataEvent) event);
							break;
						}
					}
					
				} else if (event instanceof DirectIOEvent) {
					 callbacks.fireDirectIOEvent((DirectIOEvent) event);
					
				} else if (event instanceof ErrorEvent) {
					 callbacks.fireErrorEvent((ErrorEvent) event);
				}
			}
		} 
	}
}
