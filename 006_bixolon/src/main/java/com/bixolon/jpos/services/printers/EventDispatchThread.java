/*
 * Delivers events from the service's eventQueue to the registered EventCallbacks on its own
 * thread, one event per pass. Delivery pauses while freezeEvents is set and ends once stop is
 * called. Status updates are compared against last-known state fields on the service before they
 * are fired. removeErrorEvents drops queued ErrorEvents and leaves all other events in place.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

class EventDispatchThread implements Runnable {

	final PrinterBaseService printerService;
	private EventCallbacks eventCallbacks;
	/**
	 * Checked in the freeze wait and at the top of each pass; only stop sets it.
	 */
	private boolean stopRequested;

	public EventDispatchThread(PrinterBaseService service, EventCallbacks evcb) {
		printerService = service;
		printerService.eventQueue = new BQueue();
		eventCallbacks = evcb;
	}

	public void stop() {
		stopRequested = true;
	}

	@Override
	public void run() {

		while (true) {
			while ((!stopRequested) && (printerService.freezeEvents)) {
				CommonUtility.Sleep(10);
			}

			if (stopRequested) {
				break;
			}

			// Sleeps only when the queue is empty and then checks again, so a burst of events is
			// drained without delay.
			if (printerService.eventQueue.getLength() == 0) {
				CommonUtility.Sleep(10);
			}

			JposEvent event = null;

			if (printerService.eventQueue.getLength() > 0) {
				event = (JposEvent) (printerService.eventQueue.pop());
			}

			if (event != null) {
				// Events of any type not handled below are popped and not delivered.
				if (event instanceof StatusUpdateEvent) {
					int status = ((StatusUpdateEvent) event).getStatus();
					boolean dupeStatus = true;

					// dupeStatus starts true and the event fires only if it is still true. For the
					// grouped codes that means the status equals the matching stored value
					// (lastSUECover, lastSUEReceipt, lastSUECartridge or powerState). Any code not
					// listed always fires.
					switch (status) {
					case 11:
					case 12:
						if (status == 12) {
							ServiceTracer.getInstance().writeLog(this,
									"**** [StatusUpdateEvent] : COVER OK");
						} else {
							ServiceTracer.getInstance().writeLog(this,
									"**** [StatusUpdateEvent] : COVER Open");
						}
						if (printerService.lastSUECover != status) {
							dupeStatus = false;
						}
						break;
					case 24:
					case 25:
					case 26:
						if (status == 24) {
							ServiceTracer.getInstance().writeLog(this,
									"**** [StatusUpdateEvent] : PAPER EMPTY");
						} else if (status == 25) {
							ServiceTracer.getInstance().writeLog(this,
									"**** [StatusUpdateEvent] : PAPER NEAREMPTY");
						} else if (status == 26) {
							ServiceTracer.getInstance().writeLog(this,
									"**** [StatusUpdateEvent] : PAPER OK");
						}
						if (printerService.lastSUEReceipt != status) {
							dupeStatus = false;
						}
						break;
					// cartridge status
					case 45:
					case 46:
					case 47:
					case 48:
						if (printerService.lastSUECartridge != status) {
							dupeStatus = false;
						}
						break;
					case 2001:
					case 2003:
					case 2004:
						if (status == 2001) {
							ServiceTracer
									.getInstance()
									.writeLog(this,
											"**** [StatusUpdateEvent] : JPOS_SUE_POWER_ONLINE");
						}
						if (status == 2003) {
							ServiceTracer
									.getInstance()
									.writeLog(this,
											"**** [StatusUpdateEvent] : JPOS_SUE_POWER_OFFLINE");
						}
						if (status == 2004) {
							ServiceTracer
									.getInstance()
									.writeLog(this,
											"**** [StatusUpdateEvent] : JPOS_SUE_POWER_OFF_OFFLINE");
						}
						if (printerService.powerState != status) {
							dupeStatus = false;
						}
						break;
					case 1001:
						ServiceTracer.getInstance().writeLog(this,
								"**** [StatusUpdateEvent] IDLE ****");
						// Idle fires only when flagWhenIdle was set, and the flag is cleared
						// either way, so one set flag yields one delivery.
						if (!printerService.flagWhenIdle) {
							dupeStatus = false;
						}
						printerService.flagWhenIdle = false;
						break;
					default:
						break;
					}

					if (dupeStatus) {
						eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent) event);
					}
				} else if (event instanceof OutputCompleteEvent) {
					eventCallbacks.fireOutputCompleteEvent((OutputCompleteEvent) event);
				} else if (event instanceof DirectIOEvent) {
					eventCallbacks.fireDirectIOEvent((DirectIOEvent) event);
				} else if (event instanceof ErrorEvent) {
					eventCallbacks.fireErrorEvent((ErrorEvent) event);
				}
			}
		}
	}

	/**
	 * Removes every ErrorEvent and keeps the rest in order. After a removal, the index and count
	 * step back so the next element is not skipped: with E,S,E, i=0 removes E, S is kept at i=0,
	 * then i=1 removes the last E.
	 */
	public void removeErrorEvents() {
		int count = printerService.eventQueue.getLength();

		for (int i = 0; i < count; i++) {
			if (printerService.eventQueue.get(i) instanceof ErrorEvent) {
				printerService.eventQueue.pop(i);
				i--;
				count--;
			}
		}
	}
}
