/*
 * Wraps the PortManager singleton for one port and the device services attached to it. A service
 * registers through setDeviceService, which sets the device type code (printer 1, cash drawer 2,
 * line display 4, MSR 8, label printer 32). createPortManager then uses that code to create the
 * port and subscribe this object to its events. Open, close, clear, read and write calls forward
 * to PortManager, and printer writes can be framed by a six-byte header. Port events for the
 * stored port ID drive power-state updates and status commands on the attached services. The
 * Run/Stop methods register the combined device mask with shared reader runnables.
 */
package com.bixolon.jpos.services.common;

import com.bixolon.comms.PortEvent;
import com.bixolon.comms.PortEventListener;
import com.bixolon.comms.PortManager;
import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.services.cashdrawer.StandardCashdrawerService;
import com.bixolon.jpos.services.labelprinter.StandardLabelPrinterService;
import com.bixolon.jpos.services.linedisplay.StandardLinedisplayService;
import com.bixolon.jpos.services.msr.StandardMSRService;
import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;

public class CommunicationManager implements PortEventListener {

	/**
	 * Set only by createPortManager; portEvent ignores events whose port ID differs, and the
	 * Run/Stop methods register under this ID.
	 */
	private int portID = 0;
	private StandardPrinterService printerService;
	private StandardLabelPrinterService labelPrinterService;
	private StandardCashdrawerService cashdrawerService;
	private StandardMSRService msrService;
	private StandardLinedisplayService linedisplayService;
	/**
	 * Null until createPortManager gets a nonzero ID; portEvent calls equalsIgnoreCase on it for
	 * status 1 and 2.
	 */
	private String portType;
	/**
	 * Code of the last service given to setDeviceService; resetDeviceService puts it back to 0 for
	 * any service type.
	 */
	private int deviceType;

	/**
	 * Passes the USB name, vendor ID and product ID from the parameters and returns whatever
	 * string PortManager reports.
	 */
	public String checkUsbPort(PortParameters param) {
		PortManager port = PortManager.getInstance();
		
		return port.checkUsbPort(param.getUsbDeviceName(), param.getVid(), param.getPid());
	}
	
	/**
	 * Call setDeviceService first, because deviceType selects the port kind and the listener slot.
	 * A PortException is swallowed, so a failure shows only in the returned ID, which is whatever
	 * portID held before the call (0 on a fresh instance).
	 */
	public int createPortManager(PortParameters param) throws JposException {
		try {
			PortManager port = PortManager.getInstance();

			// create port
			portID = port.createPort(deviceType, param);
			
			// add port event listener
			if (portID != 0) {
				// A zero ID means no port was made, so no listener is added and portType keeps its
				// old value.
				portType = param.getPortType();

				port.addPortEventListener(this, deviceType);
				ServiceTracer.getInstance()
						.writeDebug(portID, this, "Add PortMng Event Listener");
			}
		} catch (PortException e) {
		}
		
		return portID;
	}

	/**
	 * Uses the ID and type passed in rather than the fields; the listener is removed only when
	 * PortManager reports that the delete succeeded.
	 */
	public void deletePortManager(int portID, int deviceType) {

		PortManager port = PortManager.getInstance();

		if (port.deletePort(portID, deviceType)) {
			port.removePortEventListener(this, deviceType);
			
			ServiceTracer.getInstance().writeDebug(portID, this,
					"Remove PortMng Event Listener");
		}

	}

	public boolean openPort(int portID, int timeout, int deviceType)
			throws JposException {
		ServiceTracer.getInstance().writeDebug(portID, this, "+openPort in CommunicationManager=" + portID);

		boolean ret = false;

		PortManager port = PortManager.getInstance();

		try {
			// A PortException becomes JPOS_E_ILLEGAL after its trace is printed; a false return
			// from PortManager is passed back unchanged.
			ret = port.openPort(portID, timeout, deviceType);
		} catch (PortException e) {
			e.printStackTrace();
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}

		ServiceTracer.getInstance().writeDetailDebug(portID, this, "-openPort in CommunicationManager");
	
		return ret;
	}

	public void closePort(int portID, int deviceType) {
		ServiceTracer.getInstance().writeDetailDebug(portID, this,"+closePort in CommunicationManager");
		PortManager port = PortManager.getInstance();

		port.closePort(portID, deviceType);

		ServiceTracer.getInstance().writeDetailDebug(portID, this,"-closePort in CommunicationManager");
	}

	public void clear(int portID, int deviceType) {
		ServiceTracer.getInstance().writeDetailDebug(portID, this,"+clear in CommunicationManager");
		PortManager port = PortManager.getInstance();

		port.clear(portID, deviceType);

		ServiceTracer.getInstance().writeDetailDebug(portID, this,"-clear in CommunicationManager");
	}

	/**
	 * Both write overloads are synchronized on this instance, so a write from portEvent and a
	 * write from a service never interleave through this manager.
	 */
	public synchronized int write(int portID, byte[] buffer, int deviceType, int printerType)
			throws JposException {
		ServiceTracer.getInstance().writeDetailDebug(portID, this,"+write in CommunicationManager");
		
		// wrap the data in a "BXL" header with a 2-byte length for these device/printer types
		if((deviceType == 1 && printerType == 10) ||
				(deviceType == 2 && printerType >= 200)){	
			// Header layout is three marker bytes, one more fixed byte, then the payload length
			// high byte first. For a 300-byte buffer, byte 4 is 1 and byte 5 is 44 (1*256+44),
			// which gives a 306-byte frame.
			byte[] newBuffer = new byte[buffer.length + 6];
			newBuffer[0] = 0x42;
			newBuffer[1] = 0x58;
			newBuffer[2] = 0x4C;
			newBuffer[3] = (byte)0x0A;
			newBuffer[4] = (byte)(buffer.length/256);
			newBuffer[5] = (byte)(buffer.length%256);
			
			System.arraycopy(buffer, 0, newBuffer, 6, buffer.length);
			
			buffer = newBuffer;
		}
		
		PortManager port = PortManager.getInstance();

		// write
		int written = 0;
		try {
			written = port.write(portID, buffer, deviceType);
		} catch (PortException e) {
			e.printStackTrace();
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}

		// Removes the six header bytes from the count so the caller sees payload bytes; 306
		// written returns 300. The cash drawer branch subtracts only when more than 6 bytes went
		// out.
		if((deviceType == 1 && printerType == 10) ||
				(deviceType == 2 && printerType >= 200 && written > 6)){
			written -= 6;
		}
		ServiceTracer.getInstance().writeDetailDebug(portID, this,"-write in CommunicationManager=" + written);
		return written;
	}
	
	/**
	 * Sends the buffer as given, with no header, for any device type; StopCheckStatusThread uses
	 * it for its final status command.
	 */
	public synchronized int write(int portID, byte[] buffer, int deviceType)
			throws JposException {
		ServiceTracer.getInstance().writeDetailDebug(portID, this,"+write in CommunicationManager");
		
		PortManager port = PortManager.getInstance();

		// write
		int written = 0;
		try {
			written = port.write(portID, buffer, deviceType);
		} catch (PortException e) {			
			e.printStackTrace();
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		
		ServiceTracer.getInstance().writeDetailDebug(portID, this,"-write in CommunicationManager=" + written);
		return written;
	}
	
	/**
	 * Not synchronized, so it can run while a write holds the lock; PortManager's count is
	 * returned unchanged.
	 */
	public int read(int portID, byte[] buffer, int len, int timeout, int deviceType) {
		ServiceTracer.getInstance().writeDetailDebug(portID, this, "+read in CommunicationManager");
		
		int readed = 0;

		PortManager port = PortManager.getInstance();

		readed = port.read(portID, buffer, len, timeout, deviceType);

		ServiceTracer.getInstance().writeDetailDebug(portID, this,"-read in CommunicationManager=" + readed);

		return readed;
	}

	/**
	 * Returns PortManager's available-byte count unchanged and, like read, takes no lock.
	 */
	public int readAvailable(int portID, int deviceType) {
		ServiceTracer.getInstance().writeDetailDebug(portID, this, "+readAvailable in CommunicationManager");

		int readed = 0;

		PortManager port = PortManager.getInstance();

		readed = port.readAvailable(portID, deviceType);

		ServiceTracer.getInstance().writeDetailDebug(portID, this,"-readAvailable in CommunicationManager=" + readed);

		return readed;
	}

	/**
	 * Called only from portEvent, with device type 1, for serial printers whose model number
	 * modulo 100 is 1 or 2.
	 */
	private boolean IsConnected(int portID, int deviceType) {

		ServiceTracer.getInstance().writeDetailDebug(portID, this, "+IsConnected in CommunicationManager");

		boolean ret = false;

		PortManager port = PortManager.getInstance();

		ret = port.isConnected(portID, deviceType);

		ServiceTracer.getInstance().writeDetailDebug(portID, this,"-IsConnected in CommunicationManager=" + ret);

		return ret;
	}

	/**
	 * Each call sets one reference and overwrites deviceType, so when several services share a
	 * manager the last one set decides the type createPortManager uses. Any other service class is
	 * rejected with JPOS_E_NOSERVICE.
	 */
	public void setDeviceService(BaseOfService service) throws JposException {
		if (service instanceof StandardPrinterService) {
			printerService = (StandardPrinterService)service;
			deviceType = 1;
		} else if (service instanceof StandardLabelPrinterService) {
			labelPrinterService = (StandardLabelPrinterService)service; 
			deviceType = 32;
		} else if (service instanceof StandardMSRService) {
			msrService = (StandardMSRService)service;
			deviceType = 8;
		} else if (service instanceof StandardCashdrawerService) {
			cashdrawerService = (StandardCashdrawerService)service;
			deviceType = 2;
		} else if (service instanceof StandardLinedisplayService) {
			linedisplayService = (StandardLinedisplayService)service;
			deviceType = 4;
		} else {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "invalid device service in setDeviceService");
		}
	}	

	/**
	 * Clears only the matching reference but always sets deviceType to 0, even if other services
	 * remain attached.
	 */
	public void resetDeviceService(BaseOfService service) throws JposException {
		if (service instanceof StandardPrinterService) {
			printerService = null;
			deviceType = 0;
		} else if (service instanceof StandardLabelPrinterService) {
			labelPrinterService = null;
			deviceType = 0;
		} else if (service instanceof StandardMSRService) {
			msrService = null;	
			deviceType = 0;
		} else if (service instanceof StandardCashdrawerService) {
			cashdrawerService = null;
			deviceType = 0;
		} else if (service instanceof StandardLinedisplayService) {
			linedisplayService = null;
			deviceType = 0;
		} else {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "invalid device service in resetDeviceService");
		}
	}	
	
	/**
	 * These setters change only the reference; deviceType keeps its value.
	 */
	public void setPrinterService(StandardPrinterService printerService) {
		this.printerService = printerService;
	}
	
	public void setLabelPrinterService(StandardLabelPrinterService labelPrinterService) {
		this.labelPrinterService = labelPrinterService;
	}

	public void setCashdrawerService(StandardCashdrawerService cashdrawerService) {
		this.cashdrawerService = cashdrawerService;
	}
	
	public void setLineDisplayService(StandardLinedisplayService linedisplayService) {
		this.linedisplayService = linedisplayService;
	}
	
	public void setMSRService(StandardMSRService msrService) {
		this.msrService = msrService;
	}
	
	public void portEvent(PortEvent e) {
		// Events that carry another port's ID are ignored.
		if (e.getPortID() == portID) {
			switch (e.getStatus()) {
			// Status 0 is only traced.
			case 0: 
				ServiceTracer.getInstance().writeDebug(portID, this, "DATA_AVAILABLE. from printer");
				break;
			case 1: 
				// Status 1: when a printer is also attached, the drawer gets the status byte only
				// on a serial port, for models whose number modulo 100 is 1 or 2, and only while
				// the cover is open or getRecEmpty is true. Without a printer the drawer always
				// gets it.
				if (cashdrawerService != null) {
					if (printerService != null) {
						//serial포트이면서 printer model명이 serial, general 
						//(prn or stm)인경우만 cashDrawer의 status를 처리한다.
						if(portType.equalsIgnoreCase("Serial") && 
								 (((printerService.getPrinterModel() % 100 == 1) || (printerService.getPrinterModel() % 100 == 2)) &&(printerService.getCoverOpen() || printerService.getRecEmpty()))){
							cashdrawerService.validateASBData((byte) 0x08);
						}
					} else {
						cashdrawerService.validateASBData((byte) 0x08);
					}
				}
				
				if (printerService != null) {
					// For those serial models, cover open or paper empty means offline; otherwise
					// offline is set only if the port no longer reports connected, and the state
					// is left alone if it does. Other serial models choose offline or off from the
					// same flags, and non-serial ports go straight to off.
					if(portType.equalsIgnoreCase("Serial")&&((printerService.getPrinterModel() % 100 == 1) || (printerService.getPrinterModel() % 100 == 2))){
						if(printerService.getCoverOpen()||printerService.getRecEmpty())	{
							printerService.checkPowerState(JposConst.JPOS_SUE_POWER_OFFLINE);							
						}	else{
							if(!IsConnected(portID, 1)){
								printerService.checkPowerState(JposConst.JPOS_SUE_POWER_OFFLINE);
							}
						}
					}else if (portType.equalsIgnoreCase("Serial")){
						if(printerService.getCoverOpen()||printerService.getRecEmpty()){
							printerService.checkPowerState(JposConst.JPOS_SUE_POWER_OFFLINE);
						}	else	{
							printerService.checkPowerState(JposConst.JPOS_SUE_POWER_OFF);
						}
					}
					
					else
						printerService.checkPowerState(JposConst.JPOS_SUE_POWER_OFF);
				}
				// For status 1 the label printer always gets power off.
				if (labelPrinterService != null) labelPrinterService.checkPowerState(JposConst.JPOS_SUE_POWER_OFF);
				break;
			case 2:
				
				try {
					// Status 2: if the printer's init check is set, serial and Bluetooth ports
					// wait 1.8 seconds first. The status command is then written once for any
					// port, a second time on Ethernet or wireless, and once more after 1 second
					// for the listed models whether or not the init check is set.
					if((printerService!=null) && printerService.isInitCheckedAsbProcess() &&
					   (portType.equalsIgnoreCase("Serial") || portType.equalsIgnoreCase("Bluetooth"))) {
						CommonUtility.Sleep(1800);
					}
					
					if((printerService!=null) && printerService.isInitCheckedAsbProcess())
						write(portID, BXLCommand.getASBCommand((byte)0x0F), 1, printerService.getPrinterType());
					
					//TCP/IP, Wireless
					if((printerService!=null) && printerService.isInitCheckedAsbProcess() && 
							(portType.equalsIgnoreCase("Ethernet")||printerService.portParam.getWireless()))
						write(portID, BXLCommand.getASBCommand((byte)0x0F), 1, printerService.getPrinterType());
					
					
					// send the ASB command once more for these printer models
					if (printerService!= null && (printerService.IsRXPF() || printerService.getPrinterModel() == 17 || 
														    printerService.getPrinterModel() == 18 ||
														    printerService.getPrinterModel() == 22 ||
														    printerService.getPrinterModel() == 23 ||
														    printerService.getPrinterModel() == 24 ||
														    printerService.getPrinterModel() == 25 ||
														    printerService.getPrinterModel() == 26 ||
														    printerService.getPrinterModel() == 33 ||
														    printerService.getPrinterModel() == 34)){
						CommonUtility.Sleep(1000);
						write(portID, BXLCommand.getASBCommand((byte)0x0F), 1, printerService.getPrinterType());
					}
						

					ServiceTracer.getInstance().writeDebug(portID, this, "DEVICE_CONNECT. send to printer. csb enabled.");
				} catch (JposException e1) {
				}
				// Write failures above are swallowed, so the printer is still marked online and
				// its power counter is reset.
				if (printerService != null) {
					printerService.checkPowerState(JposConst.JPOS_SUE_POWER_ONLINE);
					printerService.statistics.resetPOWER_Count();
				}
				if (labelPrinterService != null) labelPrinterService.checkPowerState(JposConst.JPOS_SUE_POWER_ONLINE);
				break;
			}
		}
	}

	/**
	 * Each attached service adds its own bit to the mask, so a printer plus a cash drawer
	 * registers as 3 and all five services as 47.
	 */
	public void RunCheckStatusThread() {
		StatusInformation info = new StatusInformation();
		info.portID = portID;
		
		if (printerService != null) {
			info.deviceType += 1;
			info.printerService = printerService;	
		}
		if (labelPrinterService != null) {
			info.deviceType += 32;
			info.labelPrinterService = labelPrinterService;	
		}		
		if (cashdrawerService != null) {
			info.deviceType += 2;
			info.cashdrawerService = cashdrawerService;
		}
		if (msrService != null) {
			info.deviceType += 8;
			info.msrService = msrService;
		}
		if (linedisplayService != null) {
			info.deviceType += 4;
			info.linedisplayService = linedisplayService;
		}
		
		// add list for read thread 
		DeviceReadRunnable.getInstance().addList(info);
	}

	/**
	 * The mask is rebuilt here, so it matches the one RunCheckStatusThread registered only if the
	 * same references are still set.
	 */
	public void StopCheckStatusThread() {
		int remainList = 0;
		int devType = 0;

		if (printerService != null) {
			devType += 1;
		}
		if (labelPrinterService != null) {
			devType += 32;
		}
		if (cashdrawerService != null) {
			devType += 2;
		}
		if (msrService != null) {
			devType += 8;
		}
		if (linedisplayService != null) {
			devType += 4;
		}
		
		// remove list for read thread
		remainList = DeviceReadRunnable.getInstance().removeList(portID, devType);

		// if All devices were released, Stop thread.
		if (remainList  == 0) {
			// When removeList reports nothing left, a status command with a zero argument is
			// written unframed as device type 1 and the port is cleared, with failures ignored,
			// before the shared runnable is deleted.
			try {
				write(portID, BXLCommand.getASBCommand((byte)0x00), 1);
				clear(portID, 1);
			} catch (JposException e) {
			}
			DeviceReadRunnable.deleteInstance();
		}
	}
	
	/**
	 * Same as RunCheckStatusThread except the label printer bit (32) is never included, so the
	 * mask is at most 15.
	 */
	public void RunRemoteManageThread() {
		StatusInformation info = new StatusInformation();
		info.portID = portID;
		
		if (printerService != null) {
			info.deviceType += 1;
			info.printerService = printerService;	
		}
		if (cashdrawerService != null) {
			info.deviceType += 2;
			info.cashdrawerService = cashdrawerService;
		}
		if (msrService != null) {
			info.deviceType += 8;
			info.msrService = msrService;
		}
		if (linedisplayService != null) {
			info.deviceType += 4;
			info.linedisplayService = linedisplayService;
		}
		
		// add list for read thread 
		RemoteUtilListenerRunnable.getInstance().addList(info);
	}

	/**
	 * Uses the same four bits as RunRemoteManageThread and deletes the remote runnable once
	 * removeList returns 0.
	 */
	public void StopRemoteManageThread() {
		int remainList = 0;
		int devType = 0;

		if (printerService != null) {
			devType += 1;
		}
		if (cashdrawerService != null) {
			devType += 2;
		}
		if (msrService != null) {
			devType += 8;
		}
		if (linedisplayService != null) {
			devType += 4;
		}
		
		// remove list for read thread
		remainList = RemoteUtilListenerRunnable.getInstance().removeList(portID, devType);

		// if All devices were released, Stop thread.
		if (remainList  == 0) {
			RemoteUtilListenerRunnable.deleteInstance(); 
		}
	}
}
