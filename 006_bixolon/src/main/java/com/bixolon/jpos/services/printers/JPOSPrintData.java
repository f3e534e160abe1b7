/*
 * Holds one print request for the printer service: byte chunks queued in order with a running byte
 * total, a separate queue of integer data types, the request's output ID, mode flags and the
 * JavaPOS result codes. Callers append with setPrintData and setPrintDataType, then drain the
 * bytes once with getDataQueueToArrayByte. clone copies the queues and flags but starts a fresh
 * result and byte count.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;

public class JPOSPrintData {

    /**
     * The values are distinct powers of two (1, 2, 4), so they can be OR-ed into one mask and
     * tested bit by bit.
     */
    public static final int IMAGE = (1);
    public static final int CHECKSYNC = (2);
    public static final int MANYLINE = (4);

    private int outputID; //각 Request의 outputID 저장
    private BQueue dataQueue = new BQueue();  // Information queue
    private BQueue dataTypeQueue = new BQueue();  // dataType queue

    private boolean transactionPrint = false;

    private boolean pagemodePrint = false;

    private boolean flagWhenIdle = false;

    private boolean imageData = false;

    private boolean manyLine = false;

    private boolean retryData;

    public int resultCode;
    public int resultCodeExtended;

    /**
     * writeToBytes sums the lengths passed to setPrintData and is never reduced here, even when
     * the queue is drained; writtenBytes is not updated by this class.
     */
    public int writeToBytes;
    public int writtenBytes;



    public JPOSPrintData() {

        setRetryData(false);

        resultCode = JposConst.JPOS_SUCCESS;
        resultCodeExtended = 0;
    }

    public void setOutputID(int outputID) {
        this.outputID = outputID;
    }

    public int getOutputID() {
        return this.outputID;
    }

    /**
     * A null argument throws NullPointerException when its length is read.
     */
    public void setPrintData(byte[] newPrintData) {
        dataQueue.addLast(newPrintData);
        writeToBytes += newPrintData.length;

    }



    public void setPrintDataType(int dataType) {
        dataTypeQueue.addLast(dataType);
    }

    public BQueue getDataQueue() {
        return this.dataQueue;
    }


    /**
     * Empties the queue and joins the chunks in insertion order. It returns null if nothing was
     * queued, so a second call returns null until more data is added.
     */
    public byte[] getDataQueueToArrayByte() {

        byte[] outByte = null;
        while (!dataQueue.isEmpty()) {
            outByte = CommonUtility.insertTail(outByte, (byte[]) dataQueue.pop());
        }
        return outByte;
    }


    public BQueue getDataTypeQueue() {
        return dataTypeQueue;
    }

    @Override
    public JPOSPrintData clone() {
        // Result codes and byte counters are not copied, so the copy starts at JPOS_SUCCESS with
        // writeToBytes and writtenBytes at zero.
        JPOSPrintData pdata = new JPOSPrintData();
        //깊은 복사 Deap Clone
        pdata.dataQueue = this.dataQueue.clone();
        pdata.dataTypeQueue = this.dataTypeQueue.clone();
        pdata.outputID = this.outputID;
        pdata.transactionPrint = this.transactionPrint;
        pdata.pagemodePrint = this.pagemodePrint;
        pdata.imageData = this.imageData;
        pdata.flagWhenIdle = this.flagWhenIdle;
        pdata.manyLine = this.manyLine;
        pdata.retryData = this.retryData;
        return pdata;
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

    public void setImageData(boolean val) {
        this.imageData = val;
    }

    public boolean isImageData() {
        return imageData;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int errorCode) {
        this.resultCode = errorCode;
    }

    public int getResultCodeExtended() {
        return resultCodeExtended;
    }

    public void setResultCodeExtended(int extErrorCode) {
        this.resultCodeExtended = extErrorCode;
    }

    public boolean isRetryData() {
        return retryData;
    }

    public void setRetryData(boolean retryData) {
        this.retryData = retryData;
    }

}
