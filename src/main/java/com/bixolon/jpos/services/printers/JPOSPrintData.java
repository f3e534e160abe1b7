/*
 * Collects one print job as a queue of byte chunks plus a separate queue of integer type codes,
 * together with an output ID, mode flags and the result codes recorded for the job. setPrintData
 * appends a chunk and grows writeToBytes by its length, and getDataQueueToArrayByte later drains
 * the chunks into one array. clone carries over both queues, the output ID and the flags, but the
 * copy starts with a success result and zero byte counters because those come from the
 * constructor.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;

class JPOSPrintData {
    /**
     * The three type constants are distinct single bits, 1, 2 and 4, so they can be ORed into one
     * value.
     */
    public static final int IMAGE      = 1;
    public static final int CHECKSYNC  = 2;
    public static final int MANYLINE   = 4;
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
    /**
     * writeToBytes is the running total of chunk lengths added by setPrintData and is not lowered
     * when chunks are popped.
     */
    public int writeToBytes;
    public int writtenBytes;

    public JPOSPrintData() {
        setRetryData(false);
    
        resultCode  = JposConst.JPOS_SUCCESS;
        resultCodeExtended = 0;
    }
    
    public void setOutputID (int outputID) {
        this.outputID = outputID;
    }

    public int getOutputID() {
        return outputID;
    }

    public void setPrintData (byte[] printData) {
        // A null chunk is ignored, so neither the queue nor writeToBytes changes.
        if( printData == null )
            return;
        
        dataQueue.addLast(printData);
        writeToBytes += printData.length;
    }

    public void setPrintDataType (int printDataType) {
        // Type codes are queued on their own; nothing here pairs an entry with a chunk in
        // dataQueue.
        dataTypeQueue.addLast(printDataType);
    }

   public BQueue<byte[]> getDataQueue() {
        return dataQueue;
    }
   
   // Drains the data queue and concatenates all queued chunks into one array.
   public byte[] getDataQueueToArrayByte() {
       // Starts at null, so an empty queue returns null rather than an empty array; the queue is
       // empty afterwards, so a second call also returns null.
       byte[] ret = null;
       while(!dataQueue.isEmpty()){
           ret = CommonUtility.insertTail(ret, dataQueue.pop());
       }
       return ret;
   }
   
   public BQueue<Integer> getDataTypeQueue() {
        return dataTypeQueue;
    }

    public JPOSPrintData clone() {
        JPOSPrintData retData = new JPOSPrintData();

        retData.dataQueue = dataQueue.clone();
        retData.dataTypeQueue = dataTypeQueue.clone();
        retData.outputID = outputID;

        retData.transactionPrint = transactionPrint;
        retData.pagemodePrint = pagemodePrint;
        retData.checkSync = checkSync;
        retData.manyCount = manyCount;
        retData.retryData = retryData;
        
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
