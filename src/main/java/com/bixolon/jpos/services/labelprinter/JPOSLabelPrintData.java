/*
 * Holds one print job: its byte chunks and type codes in two separate queues, plus print flags and
 * result codes. Each appended chunk goes to the end of dataQueue, and writeToBytes grows by its
 * length. getDataQueueToArrayByte empties the queue into a single array. clone builds a new
 * instance with cloned queues and copied flags; its result codes and byte counters keep the
 * constructor's starting values.
 */
package com.bixolon.jpos.services.labelprinter;

import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;

public class JPOSLabelPrintData {
	/**
	 * These are distinct single-bit values, so they can be combined with bitwise OR.
	 */
	final public static int IMAGE = 0x0001;
	final public static int CHECKSYNC = 0x0002;
	final public static int MANYLINE = 0x0004;
	private int outputID;
	private BQueue<byte[]> dataQueue = new BQueue<byte[]>();
	private BQueue<Integer> dataTypeQueue = new BQueue<Integer>();
	private boolean transactionPrint = false;
	private boolean pagemodePrint = false;
	private boolean checkSync = false;
	private boolean manyCount = false;
	private boolean retryData;
	public int resultCode;
	public int resultCodeExtended;
	public int writeToBytes;
	public int writtenBytes;

	public JPOSLabelPrintData() {
		setRetryData(false);
		this.resultCode = JposConst.JPOS_SUCCESS;
		this.resultCodeExtended = 0;
	}

	public void setOutputID(int outputID) {
		this.outputID = outputID;
	}

	public int getOutputID(){
		return this.outputID;
	}

	/**
	 * writeToBytes counts bytes queued here; writtenBytes is a separate counter that nothing in
	 * this class updates.
	 */
	public void setPrintData(byte[] printData) {
		dataQueue.addLast(printData);
		writeToBytes+=printData.length;
	}

	/**
	 * Empties the passed queue. Each popped chunk is added to the end of this one and its length
	 * is added to writeToBytes.
	 */
	public void setPrintData(BQueue<byte[]> printData) {
		byte[] data;
		while(!printData.isEmpty()){
			data = printData.pop();
			dataQueue.addLast(data);
			writeToBytes+=data.length;
		}
	}

	public void setPrintDataType(int printDataType) {
		dataTypeQueue.addLast(printDataType);
	}

	public BQueue<byte[]> getDataQueue() {
		return dataQueue;
	}

	/**
	 * Starts from null and appends each popped chunk through CommonUtility.insertTail. An empty
	 * queue gives null, and a second call right after the first also gives null because the queue
	 * is drained.
	 */
	public byte[] getDataQueueToArrayByte() {
		byte[] ret = null;

		while (!dataQueue.isEmpty()) {
			ret = CommonUtility.insertTail(ret, dataQueue.pop());
		}
		return ret;
	}

	public BQueue<Integer> getDataTypeQueue() {
		return dataTypeQueue;
	}

	@Override
	public JPOSLabelPrintData clone() {
		JPOSLabelPrintData retData = new JPOSLabelPrintData();

		retData.dataQueue = dataQueue.clone();
		retData.dataTypeQueue = dataTypeQueue.clone();
		retData.outputID = this.outputID;
		retData.transactionPrint = this.transactionPrint;
		retData.pagemodePrint = this.pagemodePrint;
		retData.checkSync = this.checkSync;
		retData.manyCount = this.manyCount;
		retData.retryData = this.retryData;

		return retData;
	}

	public boolean isTransactionPrint() {
		return transactionPrint;
	}

	public void setTransactionPrint(boolean transactionPrint) {
		this.transactionPrint = transactionPrint;
	}

	public boolean isPagemodePrint() {
		return pagemodePrint;
	}

	public void setPagemodePrint(boolean pagemodePrint) {
		this.pagemodePrint = pagemodePrint;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCodeExtended() {
		return resultCodeExtended;
	}

	public void setResultCodeExtended(int resultCodeExtended) {
		this.resultCodeExtended = resultCodeExtended;
	}

	public boolean isRetryData() {
		return retryData;
	}

	public void setRetryData(boolean retryData) {
		this.retryData = retryData;
	}
}
