/*
 * Runs the service's background print loop: data queued on asyncPrintQueue is printed through
 * doPrintData, and a clone of each item stays on asyncPendingQueue until its batch is confirmed.
 * Duplex models confirm a batch by waiting for a printer status reply in checkGsiStatus. A
 * confirmed batch becomes OutputCompleteEvents on the service's event queue. A failure raises an
 * ErrorEvent and, depending on the response, either clears output or requeues the batch. The
 * constructor replaces the shared queues and resets the stop flag, so it must run before the
 * thread starts.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;

class AsyncPrintThread implements Runnable {

	final PrinterBaseService printerService;
	/**
	 * Number of status queries currently waiting for a reply; it is raised and lowered inside
	 * checkGsiStatus and is only logged.
	 */
	private int gsiCount;

	public AsyncPrintThread(PrinterBaseService service) {
		printerService = service;
		gsiCount = 0;

		printerService.asyncPrintQueue = new BQueue();
		printerService.asyncPrintQueue.clear();
		printerService.asyncPendingQueue = new BQueue();
		printerService.asyncPendingQueue.clear();
		printerService.asyncStopRequested = false;
	}

	private void incrementGsiCount() {
		gsiCount++;
	}

	private void decrementGsiCount() {
		gsiCount--;
	}

	private int getGsiCount() {
		return gsiCount;
	}

	/**
	 * Sends the status query and polls for up to gsiTimeout ms for an accepted reply byte. Returns
	 * false at once if the query is not fully written, and JposExceptions from doCheckErrorState
	 * propagate to the caller.
	 */
	private boolean checkGsiStatus(int gsiTimeout) throws JposException {
		byte[] gsi = { 0x1D, 0x49 , 1 };

		printerService.doCheckErrorState();

		// Clear read buffer before sending gsi.
		printerService.commsManager.clear(printerService.portID, 1);

		if (printerService.commsManager.write(printerService.portID, gsi, 1) != gsi.length) {
			return false;
		}

		incrementGsiCount();
		ServiceTracer.getInstance().writeLog(this, "GSI count : " + getGsiCount());

		int responseLength = 1;
		boolean result = false;
		long started = System.currentTimeMillis();

		// Each pass waits 50 ms, or 150 ms when nothing is readable; the timeout is tested after
		// the pass, so the last pass may run past it.
		do {
			CommonUtility.Sleep(50);
			int availableRead = printerService.commsManager.readAvailable(printerService.portID, 1);

			if (availableRead == 0) {
				printerService.doCheckErrorState();
				CommonUtility.Sleep(100);
			} else {
				byte[] response = new byte[responseLength];
				response[0] = 0;
				printerService.commsManager.read(printerService.portID, response, response.length, 500, 1);

				// Only these six byte values count as success; any other byte is logged as a
				// failure and polling goes on until the timeout.
				if (response[0] == 0x20 || response[0] == 0x30 || response[0] == 0x0d
						|| response[0] == 0x40 || response[0] == 0x41 || response[0] == 0x2e) {
					ServiceTracer.getInstance().writeLog(this, "****************************************** portID=" + printerService.portID + " GS I check success.");
					result = true;
					break;
				} else {
					ServiceTracer.getInstance().writeLog(this, "****************************************** portID=" + printerService.portID + " GS I check failed.");
				}
			}
		} while (result == false && System.currentTimeMillis() - started <= gsiTimeout);

		decrementGsiCount();
		ServiceTracer.getInstance().writeLog(this, "GSI count : " + getGsiCount());
		return result;
	}

	@Override
	public void run() {
		JPOSPrintData printData = null;
		boolean printResult;
		boolean pushRetryData = false;
		long duringTime;

		// asyncBusy is cleared on every pass and set only while an item is handled; the loop exits
		// only through asyncStopRequested.
		while (true) {
			CommonUtility.Sleep(10);

			printerService.asyncBusy = false;

			if (printerService.asyncStopRequested) {
				break;
			}

			printerService.checkAsyncState();

			if (!printerService.asyncPrintQueue.isEmpty()) {
				try {
					printerService.doCheckErrorState();
				} catch (JposException err) {
					CommonUtility.Sleep(10);
					continue;
				}

				try {
					printerService.asyncBusy = true;

					// retrieve print data from asyncPrintQueue for print
					printData = (JPOSPrintData) printerService.asyncPrintQueue.pop();

					ServiceTracer.getInstance().writeDebug(
							this,
							"remain asyncPrintQueue count : "
									+ printerService.asyncPrintQueue.getLength());

					printerService.asyncPendingQueue.addLast(printData.clone());
					duringTime = System.currentTimeMillis();

					printerService.doCheckErrorState();

					printResult = printerService.doPrintData(printData, true);
					printerService.doCheckErrorState();

					ServiceTracer.getInstance().writeDebug(
							this,
							"DoPrintData time : "
									+ (System.currentTimeMillis() - duringTime)
									/ 1000);
					duringTime = System.currentTimeMillis();

					// Batches prints before confirming. The pending length is checked after
					// adding, so with a full queue the first three items continue at once and the
					// fourth triggers the confirmation. A batch also ends when the print queue
					// runs empty.
					if (!printerService.asyncPrintQueue.isEmpty()
							&& printerService.asyncPendingQueue.getLength() <= 3) {
						continue;
					}

					// check printer response
					if (printerService.duplexModel && printResult) {
						// printerType 2 waits up to 15000 ms and other types wait 30000 ms;
						// non-duplex models rely on printResult alone.
						if (printerService.printerType == 2) {
							printResult = checkGsiStatus(15000);
						} else {
							printResult = checkGsiStatus(30000);
						}
					}

					ServiceTracer.getInstance().writeDebug(
							this,
							"CheckPrinterResponse during time : "
									+ (System.currentTimeMillis() - duringTime)
									/ 1000);

					// printed successfully: report completion of pending data
					if (printResult) {
						printData = null;
						pushRetryData = false;

						while (!printerService.asyncPendingQueue.isEmpty()) {
							printData = (JPOSPrintData) printerService.asyncPendingQueue.pop();

							// Retry line feeds inserted by the error path produce no completion
							// event.
							if (!printData.isRetryData()) {
								printerService.addEventQueue(new OutputCompleteEvent(this, printData.getOutputID()));
							}
						}
					} else {
						throw new JposException(JposConst.JPOS_E_TIMEOUT);
					}
				} catch (JposException je) {
					// Print failures, confirmation timeouts and errors thrown by doCheckErrorState
					// all arrive here.
					printerService.errorLevel = 2;
					printerService.errorStation = 2;
					printerService.errorString = "";

					ErrorEvent errorEvent = new ErrorEvent(this,
							printerService.errorCode,
							printerService.errorCodeExtended,
							JposConst.JPOS_EL_OUTPUT, 0);
					printerService.checkAsyncState();
					printerService.addEventQueue(errorEvent);

					// Waits in 100 ms steps for the application to set a response; after 300
					// steps, about 30 seconds, it defaults to retry.
					int loopCount = 0;
					while (errorEvent.getErrorResponse() == 0) {
						CommonUtility.Sleep(100);
						loopCount++;
						if (loopCount == 300) {
							errorEvent
									.setErrorResponse(JposConst.JPOS_ER_RETRY);
							break;
						}
						ServiceTracer.getInstance().writeLog(
								this,
								"waiting error response!!");
					}

					if (errorEvent.getErrorResponse() == JposConst.JPOS_ER_CLEAR) {
						printerService.clearOutput();
					} else if (errorEvent.getErrorResponse() == JposConst.JPOS_ER_RETRY) {
						// reverse add printData to asyncPrintQueue for
						// reprint
						int i = printerService.asyncPendingQueue.getLength() - 1;
						while (!printerService.asyncPendingQueue.isEmpty()) {
							printData = (JPOSPrintData) printerService.asyncPendingQueue
									.pop(i);
							printerService.asyncPrintQueue.addFirst(printData);
							i--;
						}

						// queue a single line feed ahead of the retried data
						if (pushRetryData == false) {
							printData = new JPOSPrintData();
							printData.setPrintData(new byte[] { 10 });
							printData.setRetryData(true);
							printerService.asyncPrintQueue.addFirst(printData);
							pushRetryData = true;
						}

					}
				}
			}
		}
	}
}
