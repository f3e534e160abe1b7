/*
 * Runs on the thread started by startEventThread and drains the owner's eventQueue. Each queued
 * StatusUpdateEvent or DirectIOEvent is fired through the callbacks captured at construction.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import jpos.events.DirectIOEvent;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * Event dispatch loop for the cash drawer service: takes queued events and fires them through the
 * callbacks unless events are frozen.
 */
class CashdrawerEventLoop implements Runnable {

	private boolean stopRequested;

	private EventCallbacks callbacks;

	final CashdrawerBaseService owner;

	public CashdrawerEventLoop(CashdrawerBaseService owner, EventCallbacks callbacks) {
		this.owner = owner;
		// Each new loop gives the owner an empty queue, so events left over from an earlier open
		// are dropped.
		owner.eventQueue = new BQueue();
		this.callbacks = callbacks;
	}

	public void stop() {
		stopRequested = true;
	}

	public void run() {

		while (true) {
			// While events are frozen the queue only grows. Stop is checked before any pop, so
			// events still queued at stop are never fired.
			if ((!stopRequested) && owner.freezeEvents) {
				CommonUtility.Sleep(10);
				continue;
			}

			if (stopRequested) {
				ServiceTracer.getInstance().writeDebug(this, "event thread is terminated.");
				break;
			}

			if (owner.eventQueue.getLength() == 0)
				CommonUtility.Sleep(10);

			JposEvent nextEvent = null;

			if (owner.eventQueue.getLength() > 0)
				nextEvent = (JposEvent) owner.eventQueue.pop();

			// Events of any other type are popped and discarded.
			if (nextEvent != null) {
				if (nextEvent instanceof StatusUpdateEvent) {
					StatusUpdateEvent event = (StatusUpdateEvent) nextEvent;

					callbacks.fireStatusUpdateEvent(event);
				} else if (nextEvent instanceof DirectIOEvent) {
					DirectIOEvent event = (DirectIOEvent) nextEvent;
					callbacks.fireDirectIOEvent(event);
				}
			}
		}
	}
}
