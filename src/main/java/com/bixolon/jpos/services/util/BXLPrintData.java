/*
 * Holds one unit of print output: an output ID, a queue of byte chunks with a parallel queue of
 * integer type codes, and five boolean flags describing the job. Callers add chunks and types with
 * the setters. getDataQueueToArrayByte drains the chunk queue into one array. clone copies both
 * queues through JQueue.clone and copies every scalar field, so the copy has its own queue
 * objects.
 */
package com.bixolon.jpos.services.util;

import com.bixolon.jpos.services.printers.command.EditByte;

public class BXLPrintData {
	private int outputID;
	private JQueue dataQueue = new JQueue();
	private JQueue dataTypeQueue = new JQueue();

	private boolean transactionPrint = false;
	private boolean pagemodePrint = false;
	
	private boolean checkSync = false;
	private boolean imageData = false;
	private boolean manyCount = false;

	/**
	 * The three type constants are distinct single bits (1, 2, 4).
	 */
	public static final int IMAGE = 1;
	public static final int CHECKSYNC = 2;
	public static final int MANYLINE = 4;

	public void setOutputID(int outputID) {
		this.outputID = outputID;
	}

	public int getOutputID() {
		return outputID;
	}

	public void setPrintData(byte[] printData) {
		// Each call adds one chunk at the tail; nothing keeps this queue and the type queue the
		// same length.
		dataQueue.addLast(printData);
	}

	public void setPrintDataType(int printDataType) {
		// The int is autoboxed to an Integer before it is queued.
		dataTypeQueue.addLast(printDataType);
	}

	public JQueue getDataQueue() {
		return dataQueue;
	}

	/**
	 * Drains the queue by joining the chunks in the order pop returns them, so a second call
	 * returns null. An empty queue also gives null, not an empty array.
	 */
	public byte[] getDataQueueToArrayByte() {
		byte[] ret = null;
		while (!dataQueue.isEmpty()) {
			ret = EditByte.insertTail(ret, (byte[]) dataQueue.pop());
		}
		return ret;
	}

	public JQueue getDataTypeQueue() {
		return dataTypeQueue;
	}

	/**
	 * BXLPrintData 객체에 대한 객체 복사를 구현한 함수. 데이터 큐와 데이터 타입 큐는 복제하여 새 객체에 담는다.
	 */
	@Override
	public BXLPrintData clone() {
		// A fresh instance is built field by field instead of using Object.clone, and its queues
		// are the JQueue.clone results.
		BXLPrintData retData = new BXLPrintData();

		retData.dataQueue = this.dataQueue.clone();
		retData.dataTypeQueue = this.dataTypeQueue.clone();
		retData.outputID = this.outputID;
		retData.transactionPrint = this.transactionPrint;
		retData.pagemodePrint = this.pagemodePrint;
		retData.imageData = this.imageData;
		retData.checkSync = this.checkSync;
		retData.manyCount = this.manyCount;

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

	public void setCheckSync(boolean checkSync) {
		this.checkSync = checkSync;
	}

	public boolean isCheckSync() {
		return checkSync;
	}

	public void setImageData(boolean imageData) {
		this.imageData = imageData;
	}

	public boolean isImageData() {
		return imageData;
	}

	public void setManyCount(boolean manyCount) {
		this.manyCount = manyCount;
	}

	public boolean isManyCount() {
		return manyCount;
	}
}
