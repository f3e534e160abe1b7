/*
 * Bridges JavaPOS device services (printer, cash drawer, MSR) to the shared PortManager singleton.
 * It creates and opens one port per instance, passes reads, writes and clears through with the
 * caller's device type, and listens for port events to update power state and drawer status.
 * setDeviceService should run before the one-argument createPortManager, because that overload
 * registers with the deviceType field the former sets. portEvent acts only on events for its own
 * portID. A background MsrReadRunnable polls the port, assembles card frames and hands them to the
 * MSR service's parsers, while status polling goes to the NewCheckStatusRunnable singleton.
 */
package com.bixolon.jpos.services.common;

import com.bixolon.comms.PortEvent;
import com.bixolon.comms.PortEventListener;
import com.bixolon.comms.PortManager;
import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.services.cashdrawer.StandardCashdrawerService;
import com.bixolon.jpos.services.msr.StandardMSRService;
import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.services.util.Statistic;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;

public class CommunicationManager implements PortEventListener {

	/**
	 * Port handle from PortManager.createPort; 0 means no port was created, and portEvent ignores
	 * events whose port ID differs from it.
	 */
	private int portID = 0;
	private StandardPrinterService printerService;
	private StandardCashdrawerService cashdrawerService;
	private StandardMSRService msrService;
	private Thread msrThread;
	private MsrReadRunnable msrReadThreadRunnale;
	/**
	 * Set only when a port is created; portEvent compares it case-insensitively against Serial,
	 * Bluetooth and Ethernet.
	 */
	private String portType;
	/**
	 * Flag from DeviceTypeConst, set by setDeviceService and reset to 0 by resetDeviceService; the
	 * one-argument createPortManager registers with it.
	 */
	private int deviceType;

	/**
	 * Asks PortManager whether the USB device named in the parameters, with their vendor and
	 * product IDs, is present, and returns its answer unchanged.
	 */
	public String checkUsbPort(PortParameters param){
		PortManager port = PortManager.getInstance();
		return port.checkUsbPort(param.getUsbDeviceName(), param.getVid(), param.getPid());
	}

	/**
	 * Uses the deviceType field, so it is 0 unless setDeviceService ran first. A PortException is
	 * swallowed and leaves portID as it was, so callers must test the returned ID for 0.
	 */
	public int createPortManager(PortParameters param) throws JposException {

		try {

			PortManager port = PortManager.getInstance();
			String deviceName = "";
			this.portID = port.createPort(deviceName, deviceType, param);
			// The listener is registered only for a non-zero ID, and only after portType is
			// stored, so portEvent can rely on portType being set.
			if(this.portID != 0){
				this.portType = param.getPortType();

				port.addPortEventListener(this, deviceType);
			}

		} catch (PortException e) {
		}

		return this.portID;

	}
	
	/**
	 * Same as the other overload, but takes the device type from the caller and leaves the
	 * deviceType field unchanged.
	 */
	public int createPortManager(PortParameters param, int deviceType) throws JposException {

		try {

			PortManager port = PortManager.getInstance();
			String deviceName = "";
			this.portID = port.createPort(deviceName, deviceType, param);
			if(this.portID != 0){
				this.portType = param.getPortType();

				port.addPortEventListener(this, deviceType);
			}

		} catch (PortException e) {
		}

		return this.portID;

	}
	

	/**
	 * The listener is removed only when PortManager reports that the port was deleted.
	 */
	public void deletePortManager(int portID, int deviceType){
		PortManager port = PortManager.getInstance();
		if(port.deletePort(portID, deviceType)){
			port.removePortEventListener(this, deviceType);	
		}

	}

	/**
	 * Returns PortManager's result. A PortException is printed and rethrown as JPOS_E_ILLEGAL
	 * without its message.
	 */
	public boolean openPort(int portID, int timeout, int deviceType) throws JposException {
		ServiceTracer.getInstance().writeDebug(CommunicationManager.this, "+openPort in CommunicationManager="+portID);

		boolean ret = false;

		PortManager port = PortManager.getInstance();
		try {
			ret = port.openPort(portID, timeout, deviceType);
		} catch (PortException e) {

			e.printStackTrace();
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}

		ServiceTracer.getInstance().writeDetailDebug(CommunicationManager.this, "-openPort in CommunicationManager");
		return ret;

	}

	public void closePort(int portID, int deviceType){

		ServiceTracer.getInstance().writeDetailDebug(CommunicationManager.this, "+closePort in CommunicationManager");
		PortManager port = PortManager.getInstance();

		port.closePort(portID, deviceType);
		ServiceTracer.getInstance().writeDetailDebug(CommunicationManager.this, "-closePort in CommunicationManager");

	}

	public void clear(int portID, int deviceType){
		ServiceTracer.getInstance().writeDetailDebug(CommunicationManager.this, "+clear in CommunicationManager");

		PortManager port = PortManager.getInstance();

		port.clear(portID, deviceType);
		ServiceTracer.getInstance().writeDetailDebug(CommunicationManager.this, "-clear in CommunicationManager");
	}

	/**
	 * Converts the string with the platform default charset before writing.
	 */
	public synchronized int write(int portID, String buffer, int deviceType) throws JposException {
		return write(portID, buffer.getBytes(), deviceType);
	}

	/**
	 * Synchronized so that only one write at a time goes through this instance, whether it comes
	 * from portEvent or from a device service. Returns the byte count PortManager reports and maps
	 * a PortException to JPOS_E_ILLEGAL.
	 */
	public synchronized int write(int portID, byte[] buffer, int deviceType) throws JposException {
		ServiceTracer.getInstance().writeDetailDebug(CommunicationManager.this, "+write in CommunicationManager");


		PortManager port = PortManager.getInstance();
		int written = 0;

		try {
			written = port.write(portID, buffer, deviceType);
		} catch (PortException e) {
			e.printStackTrace();
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}

		ServiceTracer.getInstance().writeDetailDebug(CommunicationManager.this, "-write in CommunicationManager="+written);

		return written;
	}

	/**
	 * Passes straight to PortManager with the given timeout and returns the count it reports. The
	 * MSR readers clamp that count to what they requested.
	 */
	public int read(int portID, byte[] buffer, int numBytes, int timeout, int deviceType){
		ServiceTracer.getInstance().writeDetailDebug(CommunicationManager.this, "+read in CommunicationManager");

		int readed = 0;
		PortManager port = PortManager.getInstance();
		readed = port.read(portID, buffer, numBytes, timeout, deviceType);
		ServiceTracer.getInstance().writeDetailDebug(CommunicationManager.this, "-read in CommunicationManager="+readed);

		return readed;

	}

	/**
	 * The MSR loop uses this count both to detect a swipe and to size each read.
	 */
	public int readAvailable(int portID, int deviceType){
		ServiceTracer.getInstance().writeDetailDebug(CommunicationManager.this, "+readAvailable in CommunicationManager");

		int readed = 0; 
		PortManager port = PortManager.getInstance();
		readed = port.readAvailable(portID, deviceType);
		ServiceTracer.getInstance().writeDetailDebug(CommunicationManager.this, "-readAvailable in CommunicationManager="+readed);

		return readed;

	}

	/**
	 * portEvent uses this to confirm a serial disconnect, and the MSR thread uses it to derive the
	 * power state on every pass.
	 */
	private boolean IsConnected(int portID, int deviceType){
		ServiceTracer.getInstance().writeDetailDebug(CommunicationManager.this, "+IsConnected in CommunicationManager");

		boolean ret = false;
		PortManager port = PortManager.getInstance();
		ret = port.isConnected(portID, deviceType);
		ServiceTracer.getInstance().writeDetailDebug(CommunicationManager.this, "-IsConnected in CommunicationManager="+ret);
		return ret;

	}

	/**
	 * Stores the service in its matching field and sets deviceType to that service's flag, and
	 * rejects any other service with JPOS_E_NOSERVICE. Only one deviceType is kept, so the last
	 * call decides it.
	 */
	public void setDeviceService(BaseOfService service) throws JposException{

		if(service instanceof StandardPrinterService){
			printerService = (StandardPrinterService)service;
			deviceType = DeviceTypeConst.POSPRINTER;
		}else if(service instanceof StandardMSRService){
			msrService = (StandardMSRService)service;
			deviceType =  DeviceTypeConst.MSR;
		}else if (service instanceof StandardCashdrawerService){
			cashdrawerService = (StandardCashdrawerService)service;
			deviceType =  DeviceTypeConst.CASHDRAWER;
		}else{
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "invalid device service in setDeviceService");
		}

	}

	/**
	 * Clears the matching field and resets deviceType to 0 for any of the three types, even when
	 * another service is still attached.
	 */
	public void resetDeviceService(BaseOfService service) throws JposException{

		if(service instanceof StandardPrinterService){
			printerService = null;
			deviceType =  0;
		}else if(service instanceof StandardMSRService){
			msrService = null;
			deviceType =  0;
		}else if (service instanceof StandardCashdrawerService){
			cashdrawerService = null;
			deviceType =  0;
		}else{
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "invalid device service in resetDeviceService");
		}

	}

	/**
	 * These setters change only the service field, not deviceType, unlike setDeviceService.
	 */
	public void setPrinterService(StandardPrinterService printerService) {
		this.printerService = printerService;
	}

	public void setCashdrawerService(StandardCashdrawerService cashdrawerService) {
		this.cashdrawerService = cashdrawerService;
	}

	public void setMSRService(StandardMSRService msrService) {
		this.msrService = msrService;
	}

	@Override
	public void portEvent(PortEvent e) {
		// The listener is registered per device type, so events for other ports are filtered out
		// here.
		if(e.getPortID() == this.portID){

			switch(e.getStatus()){
			case 0:{
				// data available
				ServiceTracer.getInstance().writeDebug(this, "DATA_AVAILABLE. from printer");
				break;
			}
			case 1:{
				// device disconnected
				if(cashdrawerService != null){
					if(printerService != null){
						// with a printer attached, only serial models 1 and 2 with cover open or paper empty report it
						if(portType.equalsIgnoreCase("Serial")
								&& (printerService.getPrinterModel() % 100 == 1 || printerService.getPrinterModel() % 100 == 2)
								&& (printerService.getCoverOpen() || printerService.getRecEmpty())){
							cashdrawerService.validateASBData((byte)0x08);
						}
					}else {
						// There is no printer on this port, so the drawer receives the status byte
						// unconditionally.
						cashdrawerService.validateASBData((byte)0x08);
					}
				}
				if(this.printerService != null){
					if(portType.equalsIgnoreCase("Serial")){
						// Model numbers are compared modulo 100, so 2 and 102, for example, both
						// take this path.
						if(printerService.getPrinterModel() % 100 == 1 || printerService.getPrinterModel() % 100 == 2){
							// cover closed and paper present: report offline only if the port is really gone
							if(!printerService.getCoverOpen() && !printerService.getRecEmpty()){
								// The port is queried even with the cover closed and paper
								// present. The break then skips the offline call below in both
								// outcomes, so offline is reported at most once.
								if(!IsConnected(portID, DeviceTypeConst.POSPRINTER)){
									this.printerService.checkPowerState(JposConst.JPOS_PS_OFFLINE);
								}
								break;
							}
						}
					}
					// Reached for non-serial ports, for other models, or when the cover is open or
					// the paper is empty.
					this.printerService.checkPowerState(JposConst.JPOS_PS_OFFLINE);
				}
				break;
			}
			case 2:{
				// device connected
				try {
					if(this.printerService != null){
						// On serial and Bluetooth ports, a 1.8 s pause comes before the status
						// command when the printer's initial ASB check is on.
						if(this.printerService.isInitCheckedAsbProcess() &&
								(portType.equalsIgnoreCase("Serial") || (portType.equalsIgnoreCase("Bluetooth")))){
							CommonUtility.Sleep(1800);
						}
					}
					if(this.printerService != null){
						if(this.printerService.isInitCheckedAsbProcess()){
							// Sent for every port type; on Ethernet or wireless the next block
							// sends the same command a second time.
							write(portID, BXLCommand.getASBCommand((byte)0x0f), DeviceTypeConst.POSPRINTER);
						}
					}

					if(this.printerService != null){
						if(this.printerService.isInitCheckedAsbProcess() &&
								(portType.equalsIgnoreCase("Ethernet") || printerService.portParam.getWireless())){
							write(portID, BXLCommand.getASBCommand((byte)0x0f), DeviceTypeConst.POSPRINTER);
						}
					}

					// For the listed models, or when IsRXPF is true, the command is sent once more
					// after a 1 s wait.
					if(this.printerService != null){
						if(this.printerService.IsRXPF() || 
								printerService.getPrinterModel() == 17 ||
								printerService.getPrinterModel() == 18 ||
								printerService.getPrinterModel() == 22 ||
								printerService.getPrinterModel() == 23 ||
								printerService.getPrinterModel() == 24 ||
								printerService.getPrinterModel() == 25 ||
								printerService.getPrinterModel() == 26 ||
								printerService.getPrinterModel() == 33 ||
								printerService.getPrinterModel() == 34 ){
							CommonUtility.Sleep(1000);
							write(portID, BXLCommand.getASBCommand((byte)0x0f), DeviceTypeConst.POSPRINTER);
						}
					}
					ServiceTracer.getInstance().writeDebug(this, "DEVICE_CONNECT. send to printer. csb enabled.");
				} catch (JposException e1) {

				}

				// Write failures above are ignored, so online is still reported and the power
				// counter is still reset.
				if(this.printerService != null){
					this.printerService.checkPowerState(JposConst.JPOS_PS_ONLINE);
				}

				Statistic.getInstance().resetPOWER_Count();
				break;
			}
			}

		}

	}

	/**
	 * Adds the flag of each attached service into one StatusInformation for this port and
	 * registers it with the shared runnable, e.g. printer plus drawer gives 1 + 2 = 3.
	 * StopCheckStatusThread finds the entry by recomputing the same sum, so the attached services
	 * must not change between the two calls.
	 */
	public void RunCheckStatusThread(){
		NewCheckStatusRunnable newStatusThreadRunnale =  NewCheckStatusRunnable.getInstance();
		StatusInformation info = new StatusInformation();
		info.portID = portID;

		// status flags: printer 1, cash drawer 2, MSR 4
		if(printerService != null){
			info.deviceType = info.deviceType + DeviceTypeConst.POSPRINTER;
			info.printerService = printerService;
		}
		if(cashdrawerService != null){
			info.deviceType = info.deviceType + DeviceTypeConst.CASHDRAWER;
			info.cashdrawerService = cashdrawerService;
		}
		if(msrService != null){
			info.deviceType = info.deviceType + 4;
		}

		newStatusThreadRunnale.addList(info);

	}

	/**
	 * Rebuilds the flag sum from the services attached now and removes the entry that matches both
	 * port and sum.
	 */
	public void StopCheckStatusThread(){
		NewCheckStatusRunnable newStatusThreadRunnale =  NewCheckStatusRunnable.getInstance();
		int devType = 0;

		if(printerService != null){
			devType = devType + DeviceTypeConst.POSPRINTER;
		}
		if(cashdrawerService != null){
			devType = devType + DeviceTypeConst.CASHDRAWER;
		}
		if(msrService != null){
			devType = devType + 4;
		}

		newStatusThreadRunnale.removeList(portID, devType);

	}

	/**
	 * Each call creates a new runnable and thread and overwrites the field, so StopMsrReadThread
	 * must run before a second start or the earlier thread can no longer be stopped through this
	 * instance.
	 */
	public void RunMsrReadThread(){
		msrReadThreadRunnale = new MsrReadRunnable();
		msrReadThreadRunnale.setThreadTerminated(false);
		msrThread = new Thread(msrReadThreadRunnale);
		msrThread.start();
	}

	/**
	 * Sets the volatile stop flag and joins, so no MSR read runs after this returns. An interrupt
	 * during join is ignored, and the runnable is still dropped.
	 */
	public void StopMsrReadThread(){
		if(msrReadThreadRunnale != null){
			msrReadThreadRunnale.setThreadTerminated(true);
			try {
				msrThread.join();
			} catch (InterruptedException e) {
			}
			msrReadThreadRunnale = null;
		}
	}


	/**
	 * Runs on msrThread. Each pass derives the power state from the connection, queues a
	 * StatusUpdateEvent on a change when reporting and notification allow it, and reads a whole
	 * swipe once more than 10 bytes are waiting.
	 */
	public class MsrReadRunnable implements Runnable {

		/**
		 * Volatile so that the reader thread sees a stop request from StopMsrReadThread, including
		 * inside ReadMSRDataHeader.
		 */
		private volatile boolean threadTerminated = false;

		@Override
		public void run() {
			int currentPower = -1;
			// Drops stale input before the first poll.
			clear(portID, DeviceTypeConst.MSR);

			while(!threadTerminated){
				// set connect status.
				if(IsConnected(portID, DeviceTypeConst.MSR) == true)
					currentPower = JposConst.JPOS_PS_ONLINE;
				else
					currentPower = JposConst.JPOS_PS_OFFLINE;

				// Nothing is read and no power event is raised while the service is missing or
				// disabled.
				if(msrService != null && msrService.getDeviceEnabled() == true){

					/* Adaption of PowerReporting and PowerNotification */
					if(msrService.getCapPowerReporting() !=  JposConst.JPOS_PR_NONE){

						// Events fire only on a change, so a steady connection produces no
						// repeated events.
						if(msrService.getPowerState() != currentPower){

							msrService.setPowerState(currentPower);

							if(msrService.getPowerNotify() == JposConst.JPOS_PN_ENABLED){
								StatusUpdateEvent sue = new StatusUpdateEvent(this, currentPower);
								msrService.addEventQueue(sue);
							}
						}
					}

					int count = 0;
					count = readAvailable(portID, DeviceTypeConst.MSR);

					// When 10 or fewer bytes are waiting, they are left to accumulate for a later
					// pass.
					if(count > 10){
						try{
							// sentinel options 0 and 1 use the fixed track header format
							if(msrService.sentinelOption == 0 || msrService.sentinelOption == 1){
								ReadMSRDataHeader();
							}
							else{
								ReadMSRDynamicHeader();
							}
						}catch(Exception e){
							// A failure ends only this frame, and the polling loop continues.
							ServiceTracer.getInstance().writeError(this, e.getMessage()+" in MsrReadRunnable");
						}
					}

					// 10 ms pause between polls while the service is enabled.
					CommonUtility.Sleep(10);
				}
			}
		}

		public boolean isThreadTerminated(){
			return threadTerminated;
		}

		public void setThreadTerminated(boolean threadTerminated){
			this.threadTerminated = threadTerminated;
		}
	}

	/**
	 * Size of the frame buffers in ReadMSRDataHeader; a frame that fills the buffer is discarded.
	 */
	final int ISO_BUFFER_MAX_LEN = 1024;
	final int ISO_MSR_GET_READ = 150;

	/**
	 * Appends bytes until the buffer ends in ETX CR LF with more than 10 bytes, 15 empty reads
	 * pass, a stop is requested or the buffer fills. It then checks for STX, a track code in byte
	 * 1 and the terminator, and passes the track type, header length and whole buffer to
	 * SPP_DataParser. Any failed check clears the port instead.
	 */
	private void ReadMSRDataHeader(){
		int ISO_TRACK_1 = 82;
		int ISO_TRACK_2 = 43;
		int ISO_TRACK_1_2 = 121;
		int ISO_TRACK_3 = 110;
		int ISO_TRACK_2_3 = 149;
		int ISO_TRACK_1_2_3 = 228;

		ServiceTracer.getInstance().writeLog(this, "+MSR_Process_SPP_NoneSentinel_New Input the Data!!");

		byte pByte[] = new byte[ISO_BUFFER_MAX_LEN];
		int dwRead = 0; 
		byte dbReadData[] = new byte[ISO_BUFFER_MAX_LEN];
		int dwTemp = 0;		
		int uiFail =  15;

		while(true){
			if(msrReadThreadRunnale.isThreadTerminated()){
				ServiceTracer.getInstance().writeLog(this, "msrReadThreadRunnale terminated is true. loop exit.");
				return;
			}

			// Each read is clamped to the free space: with 1000 bytes held and 50 waiting, only 24
			// are requested.
			int space = dbReadData.length - dwRead;
			if(space <= 0){
				ServiceTracer.getInstance().writeError(this, "MSR data exceeds buffer size. Call port Clear.");
				clear(portID, DeviceTypeConst.MSR);
				return;
			}

			int readed = readAvailable(portID, DeviceTypeConst.MSR);
			readed = Math.min(readed, Math.min(pByte.length, space));
			dwTemp = read(portID, pByte, readed, 100, DeviceTypeConst.MSR);
			// Keeps arraycopy in bounds if the port reports more bytes than were requested.
			if(dwTemp > readed){
				dwTemp = readed;
			}


			// Each empty read costs a 100 ms sleep, so roughly 1.5 s of silence ends the loop. A
			// zero count still falls through to a copy that does nothing.
			if( dwTemp == 0 )
			{
				uiFail--;
				CommonUtility.Sleep(100);
				if( uiFail == 0 ) break;

			}

			System.arraycopy(pByte, 0, dbReadData, dwRead, dwTemp);
			dwRead+=dwTemp;


			// data ends with ETX CR LF
			if(dwRead > 10 && dbReadData[dwRead -3] == 3 && dbReadData[dwRead -2] == 13 && dbReadData[dwRead -1] == 10) {
				ServiceTracer.getInstance().writeLog(this, "Track Data Success : "+dwRead);
				break;
			}			
		}

		// invalid header byte (STX expected).
		if(dbReadData[0] != 2){
			ServiceTracer.getInstance().writeError(this, "Invalid header data."+dbReadData[0]+" Call port Clear.");	
			String readData = "";
			// Dumps all 1024 bytes as hex, including the unused tail.
			for(int i=0; i<dbReadData.length; i++){
				readData += String.format("%02x ", dbReadData[i]);
			}
			ServiceTracer.getInstance().writeDetailDebug(this, "read data="+readData);

			clear(portID, DeviceTypeConst.MSR);
			return;
		}

		int headerLength  = 0;
		int trackTypes = 0;

		// second byte: 'A'..'F' selects the track configuration
		switch(dbReadData[1]){
		// Single-track codes A, B and D use a 5-byte header; the combined codes C, E and F use 6.
		case 65:
			trackTypes = ISO_TRACK_1;
			headerLength = 5;//3 + 2;
			break;
		case 66:
			trackTypes = ISO_TRACK_2;
			headerLength = 5;//3 + 2;
			break;
		case 67:
			trackTypes = ISO_TRACK_1_2;
			headerLength = 6;
			break;
		case 68:
			trackTypes = ISO_TRACK_3;
			headerLength = 5;//3 + 2;
			break;
		case 69:
			trackTypes = ISO_TRACK_2_3;
			headerLength = 6;
			break;
		case 70:
			trackTypes = ISO_TRACK_1_2_3;
			headerLength = 6;
			break;
		default:
			ServiceTracer.getInstance().writeError(this, "Not defined MSR Data for track configuration. Call port Clear.");
			clear(portID, DeviceTypeConst.MSR);
			return;
		}

		// Needed because the loop can end on the retry budget without seeing the terminator; the
		// dwRead < 3 test keeps the indexes valid.
		if(dwRead < 3 || dbReadData[dwRead -3] != 3 || dbReadData[dwRead -2] != 13 || dbReadData[dwRead -1] != 10) {
			ServiceTracer.getInstance().writeError(this, "Invalid track data. Call port Clear.");
			clear(portID, DeviceTypeConst.MSR);
			return;			
		}

		msrService.SPP_DataParser(trackTypes, headerLength, dbReadData);
	}

	/**
	 * Collects a frame whose end depends on the service's configured end sentinels. Each time the
	 * data ends in CR LF, the bytes just before it are matched against endSentinel1, 2 and 3. A
	 * track 1 match resets the retry budget to 10, a track 2 match resets it to 5, and a track 3
	 * match ends the loop. The loop also ends when empty polls use up the budget or the buffer
	 * fills, and it does not check the stop flag.
	 */
	private void ReadMSRDynamicHeader(){
		ServiceTracer.getInstance().writeLog(this, "+readMSR_SPP_DynamicSentinel_DataHeader");		

		byte pByte[] = new byte[1024];
		byte dbReadData[] = new byte[1024];
		int dwReaded = 0;
		int dwReadedTotal = 0;
		int uiFail = 15;
		boolean checkTrack1 = false;
		boolean checkTrack2 = false;
		boolean checkTrack3 = false;

		while(true)
		{
			int readav = readAvailable(portID, DeviceTypeConst.MSR);

			if(readav == 0)
			{
				uiFail--;
				CommonUtility.Sleep(100);
				if( uiFail == 0 ) break;
				continue;
			}

			int space = dbReadData.length - dwReadedTotal;
			if(space <= 0){
				ServiceTracer.getInstance().writeError(this, "MSR data exceeds buffer size. Call port clear.");
				clear(portID, DeviceTypeConst.MSR);
				return;
			}
			readav = Math.min(readav, Math.min(pByte.length, space));

			// Uses a 50 ms timeout, half that of the fixed-header reader.
			dwReaded = read(portID, pByte, readav, 50, DeviceTypeConst.MSR);
			if(dwReaded > readav){
				dwReaded = readav;
			}
			if(dwReaded > 0){
				System.arraycopy(pByte, 0, dbReadData, dwReadedTotal, dwReaded);
				dwReadedTotal += dwReaded;
			}

			// check data end. CRLF
			if(dwReadedTotal >= 2 && dbReadData[dwReadedTotal -2] == 13 && dbReadData[dwReadedTotal -1] == 10){

				/* check end sentinel. */
				if(!checkTrack1){
					// Matches from right to left. For a two-byte endSentinel1, byte total-3 is
					// compared with its last byte and byte total-4 with its first, and every byte
					// must match. The index test ends the scan before it goes below 0.
					for(int i = 0, j = msrService.endSentinel1.length-1; ; i++, j--){
						if(dwReadedTotal -3 - i >= 0 && dbReadData[dwReadedTotal -3 - i] == msrService.endSentinel1[j]){
							if(i+1 == msrService.endSentinel1.length){
								checkTrack1 = true;
								break;
							}
							continue;
						}
						break;
					}
					if(checkTrack1){
						uiFail = 10;
					}
				}
				// Each track is checked only until it matches, so later CR LF endings test only
				// the tracks still missing.
				if(!checkTrack2){
					for(int i = 0, j = msrService.endSentinel2.length-1; ; i++, j--){
						if(dwReadedTotal -3 - i >= 0 && dbReadData[dwReadedTotal -3 - i] == msrService.endSentinel2[j]){
							if(i+1 == msrService.endSentinel2.length){
								checkTrack2 = true;
								break;
							}
							continue;
						}
						break;
					}
					if(checkTrack2){
						uiFail = 5;
					}
				}
				if(!checkTrack3){
					for(int i = 0, j = msrService.endSentinel3.length-1; ; i++, j--){
						if(dwReadedTotal -3 - i >= 0 && dbReadData[dwReadedTotal -3 - i] == msrService.endSentinel3[j]){
							if(i+1 == msrService.endSentinel3.length){
								checkTrack3 = true;
								break;
							}
							continue;
						}
						break;
					}
					if(checkTrack3){
						break;
					}
				}

			}

		}

		// At least 10 bytes ending in CR LF are required; anything else is treated as noise and
		// cleared.
		if(dwReadedTotal < 10 ||
				dbReadData[dwReadedTotal - 1] != 10 ||
				dbReadData[dwReadedTotal - 2] != 13
				)
		{
			ServiceTracer.getInstance().writeError(this, "Invalid msr Data. Call port clear.");
			clear(portID, DeviceTypeConst.MSR);
			return;
		}

		// The parser receives the byte count and the full buffer.
		msrService.SPP_DynamicParser(dwReadedTotal, dbReadData);
	}


}
