/*
 * Runs one background thread that polls status bytes for each registered port and passes them to
 * that port's printer and cash drawer services. Callers get the shared instance from getInstance.
 * addList registers a port and starts the thread when it is not running, and removeList
 * unregisters device bits. The thread and both methods share one list, with entries merged by port
 * ID. When removeList empties the list, it stops and joins the thread and drops the instance, so
 * the next getInstance builds a new, stopped one.
 */
package com.bixolon.jpos.services.common;

import com.bixolon.comms.PortManager;
import com.bixolon.jpos.services.cashdrawer.StandardCashdrawerService;
import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

public class NewCheckStatusRunnable implements Runnable {

	private Thread newStatusThread;
	private BQueue<StatusInformation> list = new BQueue<StatusInformation>();
	
	private static NewCheckStatusRunnable mInstace = null;
	
	public static NewCheckStatusRunnable getInstance() {
		if(mInstace == null) {
			mInstace = new NewCheckStatusRunnable();
		}
		
		return mInstace;
	}
	
	public static void deleteInstance(){
		mInstace = null;
	}
	
	private NewCheckStatusRunnable() {
		runningThread = false;
	}
	
	public boolean isRunningThread() {
		return runningThread;
	}
		
	public boolean isThreadTerminated() {
		return threadTerminated;
	}
	
	public void setThreadTerminated(boolean threadTerminated) {
		this.threadTerminated = threadTerminated;
	}
	
	public void addList(StatusInformation info){
		// The 100 ms pause gives run time to set runningThread, so a quick following call is less
		// likely to see false and start a second thread.
		if(!isRunningThread()) {
			setThreadTerminated(false);
			newStatusThread = new Thread(this);
			newStatusThread.start();
			CommonUtility.Sleep(100);
		}
		
		boolean exist = false;
		// For a port already listed, the incoming bits are added to the stored mask and the
		// matching service reference is replaced; for example, stored 0x01 plus incoming 0x02
		// gives 0x03, and cashdrawerService is copied in.
		for(int i = 0; i < list.getLength(); i++){
			if(list.get(i).portID == info.portID){
				exist = true;
				
				StatusInformation sInfo = list.get(i);
				if ((info.deviceType&0x01) == 0x01){
					sInfo.deviceType += 0x01;
					sInfo.printerService = info.printerService;
				}
				
				if ((info.deviceType&0x02) == 0x02){
					sInfo.deviceType += 0x02;
					sInfo.cashdrawerService = info.cashdrawerService;
				}
				
				if ((info.deviceType&0x04) == 0x04){
					sInfo.deviceType += 0x04;
				}
			}
		}
		
		if (!exist) {
			list.addLast(info);
		}
    	
		totalCount = list.getLength();
	}
	
	public int removeList(int portID, int devType){
		// Only bits that are both requested and present are cleared: stored 0x03 with devType 0x01
		// becomes 0x02 and loses printerService but stays listed, and a later devType 0x02 brings
		// it to 0 and pops it.
		for(int i = 0; i < list.getLength(); i++){
			if(list.get(i).portID == portID){
				StatusInformation sInfo = list.get(i);

				if ((devType&0x01) == 0x01){
					if ((sInfo.deviceType&0x01) == 0x01){
						sInfo.deviceType -= 0x01;
						sInfo.printerService = null;
					}	
				}
				
				if ((devType&0x02) == 0x02){
					if ((sInfo.deviceType&0x02) == 0x02) {
						sInfo.deviceType -= 0x02;
						sInfo.cashdrawerService = null;
					}	
				}
				
				if ((devType&0x04) == 0x04){
					if ((sInfo.deviceType&0x04) == 0x04){
						sInfo.deviceType -= 0x04;
					}	
				}
				
				if (sInfo.deviceType == 0) {
					list.pop(i);
				}
				
				break;
			}
		}
		
		// The stop flag makes run leave its loop, join waits for that, and then the singleton is
		// cleared; an interrupt during the join is ignored.
		if(list.getLength() == 0) {
			setThreadTerminated(true);
			try {
				newStatusThread.join();
			} catch (InterruptedException e) {
			}
			deleteInstance();
		}
		
		return list.getLength();
	}
	
	private boolean threadTerminated = false;

	int totalCount;
	boolean runningThread;
	public void run() {
		
		ServiceTracer.getInstance().writeDebug(this, "Run CSB Check thread!!!");
		runningThread = true;
		
		byte[] pASB = null;
		int checkPortID = 0;
		StandardPrinterService printerService = null;
		int currentIdx = 0;
		StandardCashdrawerService cashdrawerService = null;
			
		while(!isThreadTerminated()){
			try{
				CommonUtility.Sleep(10);
				if(list.getLength()==0){
					continue;
				}
				
				cashdrawerService = null;
				printerService = null;
				
				// Each pass reads every entry's port through PortManager; the cash drawer service
				// gets only the first status byte, and the printer service gets the whole array.
				for(int i=0;i<list.getLength();i++){
					currentIdx = i;
					checkPortID = list.get(currentIdx).portID;
					printerService = list.get(currentIdx).printerService;
					cashdrawerService = list.get(currentIdx).cashdrawerService;
					
					PortManager port = PortManager.getInstance();
					pASB = port.getStatusData(checkPortID);
					
					if (pASB != null && pASB != null) {
						String CSBData = "";
						for(int k=0; k<pASB.length; k++){
							CSBData += CommonUtility.toHexString(pASB[k], 2, 2) + " ";
						}
						ServiceTracer.getInstance().writeDebug(this, "Checking CSB response : " + CSBData);
						
						if(cashdrawerService!=null)
							cashdrawerService.validateASBData(pASB[0]);
						
						if(printerService!=null)
							printerService.validateASBData(pASB);
						else
							ServiceTracer.getInstance().writeDebug(this, "printerService is null.");
					}
				}
				
				CommonUtility.Sleep(40);
			}catch (IndexOutOfBoundsException ibe) {
				ServiceTracer.getInstance().writeDebug(this, "IndexOutOfBoundsException in CheckStatusRunnable!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			} catch(NullPointerException npe){
				ServiceTracer.getInstance().writeDebug(this, "NullPointerException in CheckStatusRunnable!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			} catch(Exception e) { 
				ServiceTracer.getInstance().writeError(this, e.getMessage() + " in CheckStatusRunnable");
			}
		}
		
		ServiceTracer.getInstance().writeDebug(this, "End CSB Check thread!!!");
		runningThread = false;
	}

}
