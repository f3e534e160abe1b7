/*
 * Runs a print queue on its own thread. run() polls the queue, runQueue() writes each BXLPrintData
 * item to the communication manager's port in pieces, and doCheckErrorState() turns cover-open,
 * paper-empty or offline conditions into exceptions and, in async mode, error events. After a
 * failure, run() blocks until the printer is ready again; for transaction prints it then requeues
 * or clears items according to the error response. checkState() keeps the printer state at IDLE,
 * BUSY or ERROR in step with the queue, and asyncMode decides whether events fire.
 */
package com.bixolon.jpos.trans.protocol;

import com.bixolon.jpos.services.printers.BIXOLONPrinterService;
import com.bixolon.jpos.services.printers.PrinterPropertyManager;
import com.bixolon.jpos.services.printers.command.CommandSet;
import com.bixolon.jpos.services.util.BXLPrintData;
import com.bixolon.jpos.services.util.BXLStatistical;
import com.bixolon.jpos.services.util.BXLUtil;
import com.bixolon.jpos.services.util.JQueue;
import com.bixolon.jpos.services.util.LogManager;
import com.bixolon.jpos.services.util.QueueManager;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

import org.apache.commons.lang.SystemUtils;

/**
 * Queue items are BXLPrintData objects held in QueueManager's queue; the head stays queued while
 * it is written, so a thrown failure leaves it in place for run() to retry, clear or resend.
 */
public class CommsQueueManager extends QueueManager implements Runnable {
	/**
	 * When true, errors and completed outputs raise events and checkState moves the state between
	 * BUSY and IDLE; when false only the ERROR state is set.
	 */
	private boolean asyncMode;
	private BIXOLONPrinterService ps;
	
	/**
	 * Clones of every item started in the current runQueue call; retryTransaction appends the
	 * unstarted items to it and moves them all back into the queue.
	 */
	JQueue retryQueue;
	static int count = 0;

	/**
	 * Last ErrorEvent built by doCheckErrorState in async mode; run() sets it back to null after
	 * handling a failure.
	 */
	private ErrorEvent errEvent = null;
	/**
	 * True while run() is draining a non-empty queue in async mode, reported by isRunningStart().
	 */
	private boolean runningStart = false;

	/**
	 * Size in bytes of each write to the port; setOutputBufferSize may lower it to 64.
	 */
	int outputBufferSize = 4096;
	
	/**
	 * Bytes of the chunk being written that the port has not yet reported sent; retryTransaction
	 * pads this many zero bytes.
	 */
	int remainSize = 0;

	/**
	 * Item currently being written, read by run() after a failure to decide between retry and
	 * clear.
	 */
	BXLPrintData bxlData;

	/**
	 * Set by halt(); run() stops only once this is set, the queue is empty and no retry is
	 * pending.
	 */
	boolean terminated = false;

	/**
	 * True from a failure until it is handled, keeping run() looping even after halt().
	 */
	boolean retry = false;
	
	/**
	 * When set, retryTransaction skips the zero padding and waits 1.3 s instead, and a failed
	 * status check decrements GSICount.
	 */
	boolean fwBufferClear = false;

	public CommsQueueManager(final BIXOLONPrinterService ps) {
		this.ps = ps;
		this.retryQueue = new JQueue();
	}

	/**
	 * With an empty queue in async mode and no ERROR, the state becomes IDLE; a single status
	 * update 1001 fires if flag-when-idle was set, because the flag is cleared first. With a
	 * non-empty queue, the state becomes ERROR if the cover is open, paper is empty or power isn't
	 * online, otherwise BUSY in async mode only. Sync mode with an empty queue leaves the state
	 * untouched.
	 */
	private void checkState() {
		if (this.getQueue().isEmpty()) {
			if (asyncMode && ps.getPrinterPropertyManager().getState() != JposConst.JPOS_S_ERROR ) {
 				ps.getPrinterPropertyManager().setState(JposConst.JPOS_S_IDLE);

				if (ps.getFlagWhenIdle()){
					ps.getPrinterPropertyManager().setFlagWhenIdle(false);
					// 1001: printer idle status update
					ps.getEventCallbacks().fireStatusUpdateEvent(new StatusUpdateEvent(ps, 1001));
					LogManager.getInstance().writeNotice(1001, "PTR_SUE_IDLE( in checkState)");
					
				}
			}
		} else {

			if(ps.getPrinterPropertyManager().isCoverOpen()
					|| ps.getPrinterPropertyManager().isRecEmpty()
					|| ps.getPrinterPropertyManager().getPowerState() != JposConst.JPOS_PS_ONLINE){
				ps.getPrinterPropertyManager().setState(JposConst.JPOS_S_ERROR);
			}
			else
			{
				if(asyncMode)
					ps.getPrinterPropertyManager().setState(JposConst.JPOS_S_BUSY);
			}

		}
	}

	/**
	 * Status commands written whose accepted reply byte hasn't yet been read; CheckPrinterResponse
	 * returns true when it reaches zero.
	 */
	private int GSICount = 0;
	
	private synchronized void incGSICount(){
		GSICount++;
	}
	
	private synchronized void decGSICount(){
		GSICount--;
	}
	
	private synchronized int getGSICount(){
		return GSICount;
	}
	
	// Sends the status command and waits until every pending request has been acknowledged
	private boolean CheckPrinterResponse() throws JposException{
		byte[] GSICheckBuffer = new byte[1];
		boolean bResult = true;
		try {
			boolean responseTimeout = true;

			int timeoutCount = 0;

			// Runs up to 5 rounds, each writing the output-complete command, adding one to
			// GSICount and reading single bytes with a 100 ms timeout for up to 3 s, so a silent
			// printer fails after about 15 s. A round ending with GSICount non-zero resets it to
			// zero and tries again; after the fifth such round bResult is false.
			while(responseTimeout && timeoutCount < 5){	
				responseTimeout = false;
		
				ps.getCommunicationManager().writePort(CommandSet.getOutputCompleteCommand());
				this.incGSICount();
				LogManager.getInstance().writeHint("GSI count : " + this.getGSICount());
				int read = 0;	
				long startGSITime = System.currentTimeMillis();
				doCheckErrorState(asyncMode);

				do {

				bResult = false;
				GSICheckBuffer[0]=0;
				
				doCheckErrorState(asyncMode);

				read =0;
				// Reading nothing within 100 ms only rechecks the error state; a byte outside the
				// accepted set is ignored.
				read = ps.getCommunicationManager().readPort(GSICheckBuffer,1, 100);

				if(read == 0)
					doCheckErrorState(asyncMode);
				else if(GSICheckBuffer[0] == ' ' ||
						GSICheckBuffer[0] == '0' ||
						GSICheckBuffer[0] == '\r' ||
						GSICheckBuffer[0] == '@' ||
						GSICheckBuffer[0] == 'A' ||
						GSICheckBuffer[0] == '.')
				{	
					this.decGSICount();
					LogManager.getInstance().writeHint("readPort after GSI count : " + this.getGSICount());
					if(this.getGSICount() == 0){
						return true;
					}
				}
				}while((System.currentTimeMillis()-startGSITime) <= 3000L);
				
				if(this.getGSICount() != 0){
					responseTimeout = true;
					LogManager.getInstance().writeHint("timeout GSI response. count reset.");
					this.GSICount= 0;
					timeoutCount++;
				}
				
				
			}
		} catch(JposException je) {
			// Any JposException, including an error state thrown by doCheckErrorState, ends the
			// check with false.
			if(fwBufferClear) this.decGSICount();
			return false;
		}
		return bResult;

	}

	/**
	 * Pops each chunk from the item's data queue and writes it in outputBufferSize pieces: a
	 * 10000-byte chunk with size 4096 goes out as 4096, 4096 and a 1808-byte rest (10000 % 4096).
	 * For transaction prints a parallel type queue gives each chunk's flags. doCheckErrorState
	 * runs around every piece, so a cover, paper or offline condition aborts the write with an
	 * exception.
	 */
	private void writeBXLData(BXLPrintData bxlData) throws JposException{
		
		while (!bxlData.getDataQueue().isEmpty()) {

			int dataType = 0;
			
			doCheckErrorState(asyncMode);
			byte[] temp = (byte[]) bxlData.getDataQueue().pop();

			if(bxlData.isTransactionPrint()) 
				dataType = Integer.parseInt(bxlData.getDataTypeQueue().pop().toString());

			int sentSize = 0;
			boolean error = false;
			int size = temp.length;
			// bit 1: image data
			if((dataType & 1) == 1){		
				LogManager.getInstance().writeDebug("start image data.");

				// Image chunks catch write errors piece by piece, keep sending the remaining
				// pieces, and throw only after the whole chunk has been tried.
				byte[] buffer = new byte[outputBufferSize];
				byte[] remainBuffer = new byte[size % outputBufferSize];

				remainSize = size;
				for (int i = 0; i < size; i += outputBufferSize) {

					try{
						if ((size - i) < outputBufferSize) {
							System.arraycopy(temp, i, remainBuffer, 0, size % outputBufferSize); // rest
							int ret = ps.getCommunicationManager().writePort(remainBuffer);
							sentSize += ret;
							remainSize -= ret;

							if(size != sentSize+remainSize)
								LogManager.getInstance().writeHint("send data fail!!!");

							doCheckErrorState(asyncMode);
							break;
						}

						System.arraycopy(temp, i, buffer, 0, outputBufferSize);

						int ret = ps.getCommunicationManager().writePort(buffer);
						sentSize += ret;
						remainSize -= ret;

						if(size != sentSize+remainSize)
							LogManager.getInstance().writeHint("send data fail!!!");

						doCheckErrorState(asyncMode);
					}catch(JposException e){
						LogManager.getInstance().writeHint("errorstate occur while image sending!!!");
						error = true;
					}

				}	
				LogManager.getInstance().writeDebug("end image data.");
				if(error){
					throw new JposException(JposConst.JPOS_E_FAILURE, "errorstate occur while image sending");
				}
			}
			else{
				// Other chunks stop at the first short write and pause 10 ms between full pieces.
				byte[] buffer = new byte[outputBufferSize];
				byte[] remainBuffer = new byte[size % outputBufferSize];

				remainSize = size;
				for (int i = 0; i < size; i += outputBufferSize) {
					doCheckErrorState(asyncMode);
					if ((size - i) < outputBufferSize) {
						System.arraycopy(temp, i, remainBuffer, 0, size % outputBufferSize); // rest
						int ret = ps.getCommunicationManager().writePort(remainBuffer);
						sentSize += ret;
						remainSize -= ret;
						if(size != sentSize+remainSize){
							LogManager.getInstance().writeHint("send data fail!!!");
							doCheckErrorState(asyncMode);
							throw new JposException(JposConst.JPOS_E_FAILURE);
						}
						break;
					}

					System.arraycopy(temp, i, buffer, 0, outputBufferSize);

					int ret = ps.getCommunicationManager().writePort(buffer);
					sentSize += ret;
					remainSize -= ret;
					if(size != sentSize+remainSize){
						LogManager.getInstance().writeHint("send data fail!!!");
						doCheckErrorState(asyncMode);
						throw new JposException(JposConst.JPOS_E_FAILURE);					
					}
					BXLUtil.Sleep(10);	
				}	
			}	
			
			// If the port reported fewer bytes than the chunk holds, power is forced offline on
			// Linux or on a USB port (2). The method then blocks, polling every 100 ms, until the
			// cover is closed, paper is present, state isn't ERROR and power is online, and throws
			// so run() handles the item.
			if(size != sentSize){
				LogManager.getInstance().writeHint("send data fail <size : " +size +", sentSize : " + sentSize +">");
				doCheckErrorState(asyncMode);
				if(SystemUtils.IS_OS_LINUX || ps.getCommunicationManager().getPortTypeNumber() == 2){
					ps.getPrinterPropertyManager().setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);
				}
				
				while(true){
					if(!ps.getPrinterPropertyManager().isCoverOpen() 
							&& !ps.getPrinterPropertyManager().isRecEmpty() 
							&& ps.getPrinterPropertyManager().getState() != JposConst.JPOS_S_ERROR 
							&& ps.getPrinterPropertyManager().getPowerState() == JposConst.JPOS_PS_ONLINE){
						break;
					}
					
					BXLUtil.Sleep(100);
				}
				throw new JposException(JposConst.JPOS_E_FAILURE);
			}			
			
			doCheckErrorState(asyncMode);

			LogManager.getInstance().writeDebug("bxlData write success!!!");
			// Duplex models confirm writes through CheckPrinterResponse. Transaction prints
			// confirm only on a chunk flagged with bit 2, or on the last chunk while this item is
			// the only one queued (it is popped only after writing). Other items confirm after
			// every chunk.
			if (ps.getPrinterPropertyManager().isDuplexModel()) {
				if(bxlData.isTransactionPrint()){						
					// bit 2: last data of the transaction
					if((dataType & 2) == 2
					|| (this.getQueue().getLength()==1 && bxlData.getDataQueue().isEmpty())){	
						if(!CheckPrinterResponse()){
							doCheckErrorState(asyncMode);
						
							throw new JposException(JposConst.JPOS_E_FAILURE);	
						}
					}
				}else{
					if(!CheckPrinterResponse()){
						doCheckErrorState(asyncMode);

						throw new JposException(JposConst.JPOS_E_FAILURE);	
					}
				}
				LogManager.getInstance().writeDebug("Printing check Success!!!");
			}

		}
	}

	/**
	 * Lowers the piece size to 64 bytes for printer models whose number modulo 100 is 1, 2 or 10
	 * on a USB port, and for serial or Bluetooth ports (0 or 1) on Linux. run() calls it once on
	 * start, so the value holds for the thread's life.
	 */
	private void setOutputBufferSize(){
		if((ps.getPrinterPropertyManager().getPrinterModel() % 100 == 1) 
				||( ps.getPrinterPropertyManager().getPrinterModel() % 100 == 2)
				|| (ps.getPrinterPropertyManager().getPrinterModel() % 100 == 10))
		{
			if(ps.getCommunicationManager().getPortTypeNumber() == 2  )//usb
				outputBufferSize = 64;
		}
		if(SystemUtils.IS_OS_LINUX && (ps.getCommunicationManager().getPortTypeNumber() == 0 || ps.getCommunicationManager().getPortTypeNumber() == 1)){
			outputBufferSize = 64;
		}
	}

	/**
	 * Requeues the failed transaction: pops the failed head, appends the unstarted items after the
	 * clones in retryQueue and puts them all back. With A, B, C queued, A written and B failing,
	 * retryQueue holds copies of A and B, C is added, and the queue becomes A, B, C again, so the
	 * whole batch is resent.
	 */
	private void retryTransaction(){
		
		// Sends the unsent remainder of the interrupted piece as zero bytes first; if that write
		// fails the failure is ignored and remainSize is left as it was.
		if(!fwBufferClear && remainSize != 0){
			byte[] clearData = new byte[remainSize];
			for(int i=0; i<remainSize;i++)
				clearData[i]=0;
			BXLPrintData clearBXLData =new BXLPrintData();
			clearBXLData.setPrintData(clearData);
			try {
				writeBXLData(clearBXLData);
				remainSize = 0;
			} catch (JposException e) {
			}
		}
		
		this.getQueue().pop();

		while(!this.getQueue().isEmpty()){
			retryQueue.addLast(this.getQueue().pop());
		}

		this.getQueue().clear();

		while(!retryQueue.isEmpty()){
			this.addLast(retryQueue.pop());
		}
		
		if(fwBufferClear){
			BXLUtil.Sleep(1300);
		}
	}

	/**
	 * Drops the current item and every queued item; bxlData must be non-null here.
	 */
	private void clearTransaction(){
		this.bxlData.getDataQueue().clear();
		this.bxlData = null;
		this.getQueue().clear();
	}

	/**
	 * Leaves the queue as is, so the failed item stays at the head and the next runQueue pass
	 * writes whatever chunks are still in its data queue.
	 */
	private void continueInput(){
		return;
	}
	
	public void setAsyncMode(boolean asyncMode) {
		this.asyncMode = asyncMode;
	}

	/**
	 * run() resets the flag when it exits, so the same manager can be run again.
	 */
	public void halt() {
		terminated = true;
	}

	/**
	 * Writes queued items from the head until the queue is empty. Each item is cloned into
	 * retryQueue before writing and popped only after it is written, so an exception from
	 * writeBXLData or doCheckErrorState reaches run() with the failed item still at the head.
	 */
	@Override
	public void runQueue() throws JposException
	{	
		this.bxlData = null;
		do {	
			
			this.bxlData = (BXLPrintData)this.getQueue().getFirst();
			if (this.bxlData != null) {
				
				retryQueue.addLast(this.bxlData.clone());
				doCheckErrorState(asyncMode);
				
				// Waits in 10 ms steps while the printer is in ERROR; the loop ends when the state
				// changes or doCheckErrorState throws.
				while(ps.getPrinterPropertyManager().getState() == JposConst.JPOS_S_ERROR){		
					doCheckErrorState(asyncMode);
					BXLUtil.Sleep(10);
				}
				
				if(ps.getPrinterPropertyManager().getState() != JposConst.JPOS_S_ERROR){
					writeBXLData(this.bxlData);
					if(asyncMode && !this.bxlData.isPagemodePrint()){
						
						LogManager.getInstance().writeDebug("raise OutputCompleteEvent : " +bxlData.getOutputID());
						// With events frozen the OutputCompleteEvent is queued on the printer
						// event queue manager instead of fired; page-mode prints and sync mode
						// raise none.
						if(!ps.getPrinterPropertyManager().isFreezeEvents())
							ps.getEventCallbacks().fireOutputCompleteEvent(new OutputCompleteEvent(ps,bxlData.getOutputID()));
						else
						{
							ps.getCommunicationManager().getPrinterEventQueueManager().addLast(new OutputCompleteEvent(ps,bxlData.getOutputID()));
						}
						
						BXLUtil.Sleep(5);
					}else{			
						BXLUtil.Sleep(5);
					}
				}
				checkState();
				
			} else {
				// A null head is logged and popped without writing.
				LogManager.getInstance().writeHint("NULL Data in runQueue in CommsQueueManager.");
			}

			this.getQueue().pop();	
			
		} while(!this.getQueue().isEmpty());
		

	}

	@SuppressWarnings("unused")
	public void run() {
		// The piece size is chosen once, before the loop.
		setOutputBufferSize();

		// Keeps looping until halt() has been called and the queue is empty, or longer while retry
		// is true; an empty queue is polled every 10 ms.
		while (!(terminated && this.getQueue().isEmpty()) || retry == true) {
			checkState();

			if (this.getQueue().isEmpty()) {
				if(asyncMode)
					runningStart = false;
				BXLUtil.Sleep(10);
			}

			if (!this.getQueue().isEmpty()) {
				if(asyncMode)
					runningStart = true;
				
				checkState();				
				long startTime = System.currentTimeMillis();
				
				try {
					// Clears earlier cover and paper flags so only conditions during this pass
					// abort it; retryQueue is emptied so it holds just this pass's items.
					ps.getPrinterPropertyManager().resetCoverOpenChecker();
					ps.getPrinterPropertyManager().resetRecEmptyChecker();
					retryQueue.clear();
					runQueue();
					
				} catch (JposException e) {
					runningStart = false;
					
					
					retry = true; 
					LogManager.getInstance().writeDebug("chekced error state!!! (Asyncmode) : " + asyncMode);
					// Blocks, polling every 300 ms, until the cover is closed, paper is present,
					// state isn't ERROR and power is online; only then is the error response
					// applied.
					while(true){
						if(!ps.getPrinterPropertyManager().isCoverOpen() 
								&& !ps.getPrinterPropertyManager().isRecEmpty()
								&& ps.getPrinterPropertyManager().getState() != JposConst.JPOS_S_ERROR
								&& ps.getPrinterPropertyManager().getPowerState() == JposConst.JPOS_PS_ONLINE){
							break;
						}
						BXLUtil.Sleep(300);					
					}
					
					LogManager.getInstance().writeDebug("ResendData is ready");
					
					// For transaction prints the error response decides: RETRY requeues the batch
					// through retryTransaction, CLEAR empties the queue, and anything else keeps
					// the failed item at the head; async and sync modes are handled alike.
					// Non-transaction items stay at the head and are written again on the next
					// pass.
					if(this.bxlData.isTransactionPrint())
					{
						if(asyncMode) {
							if(ps.getPrinterPropertyManager().getErrorResponse()==JposConst.JPOS_ER_RETRY){
								this.bxlData.getDataQueue().clear();
								this.bxlData = null;
								retryTransaction();
								BXLUtil.Sleep(200);
								LogManager.getInstance().writeDebug("bxlData is transaction print. Retry is start!!!");
							}
							else if(ps.getPrinterPropertyManager().getErrorResponse()==JposConst.JPOS_ER_CLEAR){
								clearTransaction();
								LogManager.getInstance().writeDebug("bxlData is transaction print. clear!!");
							}else
							{
								continueInput();
							}
						}else{
							if(ps.getPrinterPropertyManager().getErrorResponse()==JposConst.JPOS_ER_RETRY){
								this.bxlData.getDataQueue().clear();
								this.bxlData = null;
								retryTransaction();
								BXLUtil.Sleep(200);
								LogManager.getInstance().writeDebug("bxlData is transaction print. Retry is start!!!");
							}
							else if(ps.getPrinterPropertyManager().getErrorResponse()==JposConst.JPOS_ER_CLEAR){
								clearTransaction();

								LogManager.getInstance().writeDebug("bxlData is transaction print. clear!!");
							}else
							{
								continueInput();
							}						
						}
					}	
					errEvent = null;		

					retry = false;
					checkState();
				}catch ( Exception e) {
					LogManager.getInstance().writeHint("Exception occured in run method in CommsQueueManager : " + e.getMessage());
				}
				// The time spent on this pass is stored as a statistic.
				long duringTime = System.currentTimeMillis() - startTime;
				BXLStatistical.getInstance().setPOWER_lastPower(duringTime);
			}
		}
		terminated = false;

	}

	/**
	 * Checks, in this order, the cover-open flag, the paper-empty flag and an offline power state.
	 * The first that holds raises, in async mode, an ErrorEvent with a RETRY response, queued
	 * instead of fired while events are frozen, then throws JPOS_E_FAILURE. Both flags are reset
	 * before throwing, so each fires once; offline has no flag, so every call throws until the
	 * power state changes.
	 */
	public void doCheckErrorState(boolean asynchronous) throws JposException
	{

		PrinterPropertyManager ppm = ps.getPrinterPropertyManager();

		if(ppm.isCoverOpenChecker()){
			if(asynchronous){
				// 201: cover open
				errEvent = new ErrorEvent(ps,JposConst.JPOS_E_EXTENDED, 201, JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_RETRY);
				if(!ps.getPrinterPropertyManager().isFreezeEvents())
					ps.getEventCallbacks().fireErrorEvent(errEvent);
				else
					ps.getCommunicationManager().getPrinterEventQueueManager().addLast(errEvent);
			}

			LogManager.getInstance().writeError(JposConst.JPOS_E_ILLEGAL,0,"While printing, Cover is opend");
			ppm.resetCoverOpenChecker();
			throw new JposException(JposConst.JPOS_E_FAILURE,"Cover is open");			
		}
		if (ppm.isRecEmptyChecker()) {
			if(asynchronous){
				// 203: receipt paper empty
				errEvent = new ErrorEvent(ps,JposConst.JPOS_E_EXTENDED, 203, JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_RETRY);
				if(!ps.getPrinterPropertyManager().isFreezeEvents())
					ps.getEventCallbacks().fireErrorEvent(errEvent);
				else
					ps.getCommunicationManager().getPrinterEventQueueManager().addLast(errEvent);
			}
			ppm.resetRecEmptyChecker();
			LogManager.getInstance().writeError(JposConst.JPOS_E_ILLEGAL,0,"While printing, Paper is empty");
			throw new JposException(JposConst.JPOS_E_FAILURE,"Paper is empty");

		}
		if (ppm.getPowerState() == JposConst.JPOS_PS_OFF_OFFLINE) {
			if(asynchronous){
				errEvent = new ErrorEvent(ps,JposConst.JPOS_E_OFFLINE, 0, JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_RETRY);
				if(!ps.getPrinterPropertyManager().isFreezeEvents())
					ps.getEventCallbacks().fireErrorEvent(errEvent);
				else
					ps.getCommunicationManager().getPrinterEventQueueManager().addLast(errEvent);
			}
			LogManager.getInstance().writeError(JposConst.JPOS_E_ILLEGAL,0,"While printing, offlie");
			throw new JposException(JposConst.JPOS_E_FAILURE,"Offline");

		}
	}

	public boolean isRunningStart() {
		return runningStart;
	}

}
