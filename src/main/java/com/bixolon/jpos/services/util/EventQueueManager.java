/*
 * Delivers queued JPOS events to the service's EventCallbacks, choosing the fire method by event
 * type. Events of any other type are popped and dropped. clearErrorEvent removes only ErrorEvents
 * and leaves the rest in their order.
 */
package com.bixolon.jpos.services.util;

import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

public class EventQueueManager extends QueueManager {
	private EventCallbacks eventCallbacks;
	
	public EventQueueManager(EventCallbacks eventCallbacks) {
		this.eventCallbacks = eventCallbacks;
	}
	
	@Override
	public void runQueue() {
		// The length is read again on each pass, so events added during dispatch are delivered in
		// the same call.
		while (this.getQueue().getLength() != 0) {
			JposEvent jposEvent = (JposEvent)this.getQueue().pop();
			
			if (jposEvent instanceof StatusUpdateEvent) {
				eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent)jposEvent);
			} else if (jposEvent instanceof OutputCompleteEvent) {
				eventCallbacks.fireOutputCompleteEvent((OutputCompleteEvent)jposEvent);
			} else if (jposEvent instanceof DataEvent) {
				eventCallbacks.fireDataEvent((DataEvent)jposEvent);
			} else if (jposEvent instanceof DirectIOEvent) {
				eventCallbacks.fireDirectIOEvent((DirectIOEvent)jposEvent);
			} else if (jposEvent instanceof ErrorEvent) {
				eventCallbacks.fireErrorEvent((ErrorEvent)jposEvent);
			}
		}
	}
	
	/**
	 * 이벤트큐에서 에러이벤트를 삭제하는 함수.
	 */
	public void clearErrorEvent() {
		int queueLength = this.getQueue().getLength();
		
		// After a removal the index and the length both step back, so the element that slid into
		// the removed slot is still examined; for example with [Error, Status], i=0 removes Error
		// and the next pass checks Status at index 0.
		for (int i = 0; i < queueLength; i++) {
			JposEvent jposEvent = (JposEvent)this.getQueue().get(i);
			if (jposEvent instanceof ErrorEvent) {
				this.getQueue().pop(i);
				i--;
				queueLength--;
			}
		}
	}
}
