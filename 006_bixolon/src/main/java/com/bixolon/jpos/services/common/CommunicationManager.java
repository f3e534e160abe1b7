/*
 * Bridges device services to the shared PortManager singleton and turns its port events into
 * printer and cash-drawer state changes. A caller first runs createPortManager, which stores the
 * port id and registers this object as a listener, then uses openPort, write, read, clear and
 * closePort with that id and an open-port count. The services injected through the setters are
 * read by portEvent and packed into the status-polling registration. processMsrNoSentinel and
 * processMsrDynamicSentinel poll the port, assemble a magnetic-stripe frame, split it into up to
 * three tracks held in the shared track fields, and hand them to the MSR service's FireMsrData.
 * RunMsrReadThread and StopMsrReadThread create and stop the runnable whose termination flag the
 * first of these checks on each pass.
 */
package com.bixolon.jpos.services.common;

import com.bixolon.comms.IPortManager;
import com.bixolon.comms.PortEvent;
import com.bixolon.comms.PortEventListener;
import com.bixolon.comms.PortManager;
import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.services.cashdrawer.StandardCashdrawerService;
import com.bixolon.jpos.services.msr.StandardMSRService;
import com.bixolon.jpos.services.msr.TripleDes;
import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.services.printers.command.CommandSet;
import com.bixolon.jpos.services.util.Statistic;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;

/**
 * Listens for port events but acts only on those whose id equals portId, so events for other ports
 * on the shared manager are ignored.
 */
public class CommunicationManager implements PortEventListener
{
    /**
     * Stays 0 until createPortManager gets a nonzero id from the manager; portEvent filtering,
     * status registration and every MSR read and clear use it.
     */
    int portId = 0;
    
    
    /**
     * The service references stay null until their setters run; portEvent and the status
     * registration test each one for null before use.
     */
    private StandardPrinterService printerService = null;
    private StandardCashdrawerService cashdrawerService = null;
    /**
     * The MSR parsing methods read sentinel, encryption and option settings from this reference
     * without a null check, so setMSRService must run before they do.
     */
    StandardMSRService msrService = null;

    /**
     * Created by RunMsrReadThread; StopMsrReadThread joins this thread after raising the
     * runnable's termination flag.
     */
    private Thread msrThread = null;
    /**
     * Non-null from RunMsrReadThread until StopMsrReadThread clears it; processMsrNoSentinel reads
     * its termination flag on every pass.
     */
    private MsrReadRunnable msrReadRunnable;

    /**
     * Set only when createPort returns a nonzero id; portEvent compares it case-insensitively with
     * "Serial", "Bluetooth" and "Ethernet".
     */
    private String portType;
 
    /**
     * Size of every read, frame, staging and track buffer; a frame that accumulates more bytes
     * than this makes System.arraycopy throw IndexOutOfBoundsException.
     */
    final int BUFFER_SIZE = 1024;
    /**
     * Caps the bytes copied into each track by the scanning loops in processMsrNoSentinel.
     */
    final int MAX_TRACK_LENGTH = 150;
    
    /**
     * These values serve only as case labels carrying the header's track layout from the first
     * switch to the parsing switch in processMsrNoSentinel, so only their being distinct matters
     * here.
     */
    final int TRACK_MODE_A = 'R';           // 0x52
    final int TRACK_MODE_B = '+';           // 0x2b
    final int TRACK_MODE_C = 'y';           // 0x79
    final int TRACK_MODE_D = 'n';           // 0x6e
    final int TRACK_MODE_E = 0x95;          // 0x95
    final int TRACK_MODE_F = 0xe4;          // 0xe4

    /**
     * Allocated afresh for each frame in processMsrDynamicSentinel and filled by parseTracks;
     * processMsrNoSentinel declares local Strings with the same names, which shadow these fields
     * there.
     */
    byte[] track1Data = null;
    byte[] track2Data = null;
    byte[] track3Data = null;

    /**
     * Set by parseTracks or the no-sentinel parser when a track is found; the decryption step only
     * processes tracks whose flag is true.
     */
    boolean hasTrack1;
    boolean hasTrack2;
    boolean hasTrack3;

    /**
     * Count of valid track bytes before any padding to an 8-byte multiple for decryption.
     */
    int track1Length;
    int track2Length;
    int track3Length;

   
    /**
     * Passes the USB device name, vendor id and product id from the parameters to the manager and
     * returns the manager's string unchanged.
     */
    public String checkUsbPort(PortParameters portParameters)
    {
        String checkNaming="";
        PortManager manager = PortManager.getInstance();
        
           checkNaming= manager.checkUsbPort(portParameters.getUsbDeviceName(), portParameters.getVid() , portParameters.getPid() );

           return checkNaming;
    }

    /**
     * Returns the id the manager assigns; only a nonzero id records the port type and registers
     * this listener under openPortCount.
     */
    public int createPortManager(PortParameters parameters, int openPortCount)
    {

        try
        {
            PortManager manager = PortManager.getInstance();
            
            // On PortException the catch below is empty, so portId keeps its previous value, which
            // is 0 for an instance that has not created a port yet.
            portId = manager.createPort("", openPortCount, parameters);

            if (portId != 0)
            {
                portType = parameters.getPortType();
                manager.addPortEventListener(this, openPortCount);
            }
        }
        catch (PortException e)
        {
        }

        return portId;
    }

    /**
     * Removes this listener only when the manager reports the port was deleted, so a failed delete
     * leaves event delivery in place.
     */
    public void deletePortManager(int id, int openPortCount)
    {
        PortManager manager = PortManager.getInstance();

        if (manager.deletePort(id, openPortCount) == true)
            manager.removePortEventListener(this, openPortCount);
    }

    /**
     * Converts a PortException into a JposException with JPOSERR_ILLEGAL after printing the stack
     * trace; otherwise returns the manager's boolean.
     */
    public boolean openPort(int id, int timeout, int openPortCount) throws JposException
    {
        ServiceTracer.getInstance().writeDebug(this, "+openPort in CommunicationManager=" + id);

        boolean result = false;
        
        PortManager driver = PortManager.getInstance();

       try
        {
           result = driver.openPort(id,  timeout, openPortCount);
        }
        catch (PortException e)
        {
            e.printStackTrace();
            throw new JposException(JposConst.JPOSERR_ILLEGAL);
        }

        ServiceTracer.getInstance().writeDetailDebug(this, "-openPort in CommunicationManager");
        
        return result;
    }

    public void closePort(int id, int openPortCount)
    {
        ServiceTracer.getInstance().writeDetailDebug(this, "+closePort in CommunicationManager");

        PortManager.getInstance().closePort(id, openPortCount);

        ServiceTracer.getInstance().writeDetailDebug(this, "-closePort in CommunicationManager");
    }

    public void clear(int id, int openPortCount)
    {
        ServiceTracer.getInstance().writeDetailDebug(this, "+clear in CommunicationManager");

        PortManager.getInstance().clear(id, openPortCount);

        ServiceTracer.getInstance().writeDetailDebug(this, "-clear in CommunicationManager");
    }

    /**
     * Converts the text with String.getBytes, which uses the platform default charset, before
     * delegating to the byte overload.
     */
    public synchronized int write(int id, String data, int openPortCount) throws JposException
    {
        return write(id, data.getBytes(), openPortCount);
    }

    /**
     * Synchronized on this instance, so writes from device services and the ASB writes issued
     * inside portEvent go out one at a time; returns the manager's byte count.
     */
    public synchronized int write(int id, byte[] data, int openPortCount) throws JposException
    {
        
        ServiceTracer.getInstance().writeDetailDebug(this, "+write in CommunicationManager");

        
        int writeByte = 0;
        PortManager driver = PortManager.getInstance();

        try
        {
            writeByte = driver.write(id, data, openPortCount);
        }
        catch (PortException e)
        {
            e.printStackTrace();
            // Callers see only JPOSERR_ILLEGAL; the PortException detail is printed to standard
            // error first.
            throw new JposException(JposConst.JPOSERR_ILLEGAL);
        }

        ServiceTracer.getInstance().writeDetailDebug(this, "-write in CommunicationManager="+writeByte);
        
        return writeByte;
    }

    /**
     * Unlike write, this passes the manager's count straight through without converting failures;
     * the MSR methods rely on the returned count to advance their frame buffers.
     */
    public int read(int id, byte[] readData, int dataSize, int timeout, int openPortCount)
    {
        ServiceTracer.getInstance().writeDetailDebug(this, "+read in CommunicationManager");
        
        int readByte = 0;

        readByte = PortManager.getInstance().read(id, readData, dataSize, timeout, openPortCount);

        ServiceTracer.getInstance().writeDetailDebug(this, "-read in CommunicationManager=" + readByte);
        
        return readByte;
    }

    public int readAvailable(int id, int openPortCount)
    {
        ServiceTracer.getInstance().writeDetailDebug(this, "+readAvailable in CommunicationManager");
        
        int readAvailable = 0;
        // Returns the number of bytes the manager reports as waiting; the MSR methods use it as
        // the size for the next read.
        readAvailable = ((IPortManager) PortManager.getInstance()).readAvailable(id, openPortCount);

        ServiceTracer.getInstance().writeDetailDebug(this, "-readAvailable in CommunicationManager=" + readAvailable);
        
        
        return readAvailable;
    }

    /**
     * Used only by the disconnect branch of portEvent, which passes count 1 to confirm the port
     * state before reporting power loss.
     */
    private boolean isPortConnected(int ID, int openPortCount)
    {
        ServiceTracer.getInstance().writeDetailDebug(this, "+IsConnected in CommunicationManager");

        boolean isConnected = false;
        isConnected = PortManager.getInstance().isConnected(ID, openPortCount);
        

        ServiceTracer.getInstance().writeDetailDebug(this, "-IsConnected in CommunicationManager=" + isConnected);
        
        return isConnected;
    }

    public void setPrinterService(StandardPrinterService printerService)
    {
        this.printerService = printerService;
    }

    public void setCashdrawerService(StandardCashdrawerService cashdrawerService)
    {
        this.cashdrawerService = cashdrawerService;
    }

    public void setMSRService(StandardMSRService msrService)
    {
        this.msrService = msrService;
    }

    @Override
    public void portEvent(PortEvent event)
    {
        // Events for other port ids fall through untouched, and unknown status codes hit the empty
        // default.
        if (event.getPortID() == portId)
        {
            switch (event.getStatus())
            {
            case 0: // data available
                ServiceTracer.getInstance().writeDebug(this, "DATA_AVAILABLE. from printer");
                break;
            case 1: // device disconnected
                // With a printer attached, the drawer is updated only for serial ports on models
                // whose number mod 100 is 1 or 2 that also show cover open or receipt empty; with
                // no printer, any disconnect updates it.
                if(cashdrawerService != null)
                {
                    if(printerService != null)
                    {
                        if (portType.equalsIgnoreCase("Serial"))
                        {
                            // Model codes are reduced mod 100, e.g. 101 and 202 give 1 and 2 and
                            // qualify, while 103 gives 3 and does not.
                            if ((printerService.getPrinterModel() % 100 == 1)||(printerService.getPrinterModel() % 100 == 2))
                            {
                                if (printerService.getCoverOpen() || printerService.getRecEmpty())
                                {
                                    cashdrawerService.validateASBData((byte) 8);
                                }
                            }
                        }              
                    }
                    else
                    {
                        cashdrawerService.validateASBData((byte) 8);
                    }
                }
                
                
                // For a printer, every path passes 2003 to checkPowerState except a qualifying
                // serial model that shows neither cover open nor receipt empty while the port
                // still reports connected.
                if(printerService != null)
                {
                    if (portType.equalsIgnoreCase("Serial"))
                    {
                        if ((printerService.getPrinterModel() % 100 == 1)||(printerService.getPrinterModel() % 100 == 2))
                        {
                            if (printerService.getCoverOpen() || printerService.getRecEmpty())
                            {
                                printerService.checkPowerState(2003);
                                
                            }
                            else
                            {
                                // The manager is asked again, with count 1, whether the port is
                                // connected before the power state is changed.
                                if (!isPortConnected(portId, 1))
                                    printerService.checkPowerState(2003);
                            }
                        }
                        else
                            printerService.checkPowerState(2003);
                    }
                    else
                    {
                        printerService.checkPowerState(2003);
                    }
                }

                break;
            case 2: // device connected
                try
                {
                    if(printerService != null)
                    {
                        // Serial and Bluetooth links wait 1800 ms before the first ASB enable
                        // command when the printer's init-check flag is set.
                        if(printerService.isInitCheckedAsbProcess() && (portType.equalsIgnoreCase("Serial") || portType.equalsIgnoreCase("Bluetooth")))
                        {
                            CommonUtility.Sleep(1800);
                        }
                        
                        
                        if(printerService != null && printerService.isInitCheckedAsbProcess())
                        {
                            // Any port type whose printer has the init-check flag set receives
                            // this command.
                            write(portId, CommandSet.getASBCommand(CommandSet.ASBEnabled), 1);
                        }
                        // Ethernet or wireless ports with the init-check flag set receive the same
                        // ASB enable command a second time.
                        if(printerService != null && printerService.isInitCheckedAsbProcess() &&(portType.equalsIgnoreCase("Ethernet") || printerService.portParam.getWireless()))
                        {
                            write(portId, CommandSet.getASBCommand(CommandSet.ASBEnabled), 1);
                        }
                        
                        if(printerService != null)
                        {
                            // For these listed model codes the enable command is sent again after
                            // a 1000 ms pause, regardless of the init-check flag.
                            if ((printerService.getPrinterModel() == 17) || 
                                    (printerService.getPrinterModel() == 18) ||
                                    (printerService.getPrinterModel() == 22) ||
                                    (printerService.getPrinterModel() == 23) ||
                                    (printerService.getPrinterModel() == 24) ||
                                    (printerService.getPrinterModel() == 25) ||
                                    (printerService.getPrinterModel() == 26) ||
                                    (printerService.getPrinterModel() == 33) ||
                                    (printerService.getPrinterModel() == 34) ||
                                    (printerService.getPrinterModel() == 35) ||
                                    (printerService.getPrinterModel() == 36) ||
                                    (printerService.getPrinterModel() == 37))
                            {
                                CommonUtility.Sleep(1000);
                                write(portId, CommandSet.getASBCommand(CommandSet.ASBEnabled), 1);
                            }
                        }
                    }
                    
                    ServiceTracer.getInstance().writeDebug(this, "DEVICE_CONNECT. send to printer. csb enabled.");
                    
                }
                catch (JposException e)
                {

                }
                
                // Runs after the try block even if a write threw, because the catch is empty, so
                // 2001 is reported on every connect event with a printer attached.
                if(printerService != null)
                    printerService.checkPowerState(2001);
                
                // Every connect event for this port resets the statistics power counter, with or
                // without a printer.
                Statistic.getInstance().resetPOWER_Count();

                break;
            default:
                break;
            }
        }
    }

    /**
     * Registers this port with the shared status-polling singleton along with the attached
     * services.
     */
    public void RunCheckStatusThread()
    {
        NewCheckStatusRunnable newCheckStatus = NewCheckStatusRunnable.getInstance();

        StatusInformation info = new StatusInformation();

        info.portId = portId;
        if (printerService != null)
        {
            // The mask adds 1 for a printer, 2 for a cash drawer and 4 for an MSR service, e.g.
            // printer plus MSR adds 5.
            info.deviceMask++;
            info.printerService = printerService;
        }
        
        if (cashdrawerService != null)
        {
            info.deviceMask += 2;
            info.cashdrawerService = cashdrawerService;

        }
        
        // The MSR service contributes only its bit; no reference to it is stored in the status
        // information.
        if (msrService != null)
            info.deviceMask += 4;

        newCheckStatus.addList(info);

    }

    /**
     * Rebuilds the mask from the currently attached services, so it matches the registration only
     * if the same services are attached as when RunCheckStatusThread ran.
     */
    public void StopCheckStatusThread()
    {
        NewCheckStatusRunnable newCheckStatus = NewCheckStatusRunnable.getInstance();

        int mask = 0;
        if (printerService != null)
            mask++;
        if (cashdrawerService != null)
            mask += 2;
        if (msrService != null)
            mask += 4;

        newCheckStatus.removeList(portId, mask);
        
    }
    

    /**
     * Each call builds a new runnable bound to this manager and clears its termination flag before
     * the thread starts, so the first loop pass does not exit at once.
     */
    public void RunMsrReadThread()
    {
        msrReadRunnable = new MsrReadRunnable(this);

        msrReadRunnable.setThreadTerminated(false);  
        msrThread = new Thread(msrReadRunnable);
        msrThread.start();

    }

    /**
     * Raises the flag, waits for the thread to finish, then drops the runnable; an interrupted
     * join is swallowed and the runnable is still cleared.
     */
    public void StopMsrReadThread()
    {
        if (msrReadRunnable != null)
        {
            msrReadRunnable.setThreadTerminated(true);

            try
            {
                msrThread.join();
            }
            catch (InterruptedException e)
            {
               
            }
            msrReadRunnable = null;
        }
    }
    
    /**
     * Reads one frame that ends with ETX CR LF and starts with STX, uses the second byte to pick a
     * track layout, extracts each track up to separator bytes, optionally strips sentinel
     * characters, and fires the tracks as Strings.
     */
    final void processMsrNoSentinel()
    {
        ServiceTracer.getInstance().writeLog(this, "+MSR_Process_SPP_NoneSentinel_New Input the Data!!");

        byte[] readData = new byte[BUFFER_SIZE];
        int readByte = 0;
        // Fifteen empty reads in total end the loop; the counter is never reset when data arrives,
        // so pauses anywhere in one frame share this budget.
        int retryCount = 15;
        byte[] msrBuffer = new byte[BUFFER_SIZE];
        int msrBufferCount = 0;
        while (true)
        {
            // Reads the runnable's flag on every pass, so msrReadRunnable must be non-null for the
            // whole time this method runs.
            if (msrReadRunnable.isThreadTerminated())
            {
                ServiceTracer.getInstance().writeLog(this, "msrReadThreadRunnale terminated is true. loop exit.");
                return;
            }

            // Asks for exactly the waiting byte count, with a 100 ms timeout and count argument 8,
            // as on every port call in the MSR paths.
            int readAvailable = readAvailable(portId, 8);
            
            readByte = read(portId, readData, readAvailable, 100, 8);

            // An empty read sleeps 100 ms, so a silent port ends the loop after about fifteen
            // waits plus read timeouts.
            if (readByte == 0)
            {
                retryCount--;
                CommonUtility.Sleep(100);
                
                if (retryCount == 0)
                    break;
            } 
            
            // Appends the new bytes after what has been collected so far; a zero-byte read copies
            // nothing.
            System.arraycopy(readData, 0, msrBuffer, msrBufferCount, readByte);                                   
            msrBufferCount += readByte;
            // The terminator test waits for more than 10 bytes, so a short frame keeps the loop
            // reading until it gets more data or runs out of retries.
            if(msrBufferCount > 10)
            {
            	// frame ends with ETX, CR, LF
            	if ((msrBuffer[msrBufferCount-3] == 0x03) && (msrBuffer[msrBufferCount-2]  == '\r') && (msrBuffer[msrBufferCount-1]  == '\n'))
            	{
            		ServiceTracer.getInstance().writeLog(this, "Track Data Success : " + msrBufferCount );
            		break; 
            	}
            }
        }

        // frame starts with STX
        if ( msrBuffer[0] != 0x02  )
        {
            // Reached also when the loop gave up with nothing collected, since the untouched
            // buffer then starts with zero.
            ServiceTracer.getInstance().writeError(this, "Invalid header data." + msrBuffer[0] + " Call port Clear." );
            
            
            
            // The dump formats all BUFFER_SIZE bytes, including unused zeros past msrBufferCount.
            String readDataString="";
            for(int i=0; i<msrBuffer.length; i++)
            {
                readDataString+=String.format("%02x ", msrBuffer[i]);
            }
            ServiceTracer.getInstance().writeDetailDebug(this, "read data=" + readDataString);

            // Returns without firing any event after clearing the port.
            clear(portId, 8);
            return;
        }

        int trackMode = 0;
        int dataIndex = 0;
        int trackDataLength = 0;

        // The second byte selects how many tracks follow and which ones; track bytes start at
        // offset 5 for the one-track codes and at offset 6 for the two- and three-track codes.
        switch ( msrBuffer[1] )
        {
            case 0x41 :
                trackMode = TRACK_MODE_A;
                hasTrack1 = true;
                // The track flags set in this switch are reset to false before parsing below, so
                // only trackMode and dataIndex carry forward.
                dataIndex = 5;
                break;
            case 0x42 :
                trackMode = TRACK_MODE_B;
                hasTrack2 = true;
                dataIndex = 5;
                break;
            case 0x43 :
                trackMode = TRACK_MODE_C;
                hasTrack1 = true;
                hasTrack2 = true;
                dataIndex = 6;
                break;
            case 0x44 :
                trackMode = TRACK_MODE_D;
                hasTrack3 = true;
                dataIndex = 5;
                break;
            case 0x45 :
                trackMode = TRACK_MODE_E;
                hasTrack2 = true;
                hasTrack3 = true;
                dataIndex = 6;
                break;
            case 0x46 :
                trackMode = TRACK_MODE_F;
                hasTrack1 = true;
                hasTrack2 = true;
                hasTrack3 = true;
                dataIndex = 6;
                break;
            // Any other code clears the port and returns without an event.
            default :
                ServiceTracer.getInstance().writeError(this, "Not defined MSR Data for track configuration. Call port Clear." );

                clear(portId, 8);
                return;
        }
        
        
        // Checked again because the read loop can also end by running out of retries or on the
        // termination flag, which leave the terminator unconfirmed.
        if(msrBuffer[msrBufferCount-3] == 0x03 && msrBuffer[msrBufferCount-2]  == '\r' && msrBuffer[msrBufferCount-1]  == '\n')
        {
	        // Final per-track buffers; their index variables end up as the lengths handed to the
	        // String constructors.
	        byte[] msrTrack1Buffer = new byte[BUFFER_SIZE];
	        byte[] msrTrack2Buffer = new byte[BUFFER_SIZE];
	        byte[] msrTrack3Buffer = new byte[BUFFER_SIZE];
	
	        hasTrack1 = false;
	        hasTrack2 = false;
	        hasTrack3 = false;

	        track1Length = 0;
	        track2Length = 0;
	        track3Length = 0;
	
	        int msrTrack1BufferIndex = 0;
	        int msrTrack2BufferIndex = 0;
	        int msrTrack3BufferIndex = 0;
	        
	        // Shared staging buffer that each track is gathered into before the optional sentinel
	        // strip copies it to its own buffer; each track reuses it from index 0.
	        byte[] tmpBuffer = new byte[BUFFER_SIZE];
	        int new_Index = 0;
	        
	        // tracks are separated by FS (0x1C) and the last one is closed by ETX (0x03)
	        switch (trackMode)
	        {
	            // One-track layout: bytes are taken until ETX or until 150 bytes have been copied.
	            case TRACK_MODE_A:
	                while ( new_Index < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index]!=0x03)
	                {
	                    tmpBuffer[msrTrack1BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack1BufferIndex > 0 )
	                {
	                    hasTrack1 = true;
	                
	                	int startPos = 0, endPos = 0;
	                	// With sentinelOption 1 and both sentinels present the first and last
	                	// bytes are dropped, e.g. "%B123?" of length 6 yields the 4 bytes "B123";
	                	// otherwise the track is copied whole.
	                	if(msrService.sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]=='%' && tmpBuffer[msrTrack1BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2;
	                		}
	                	}
	                	
	                    // endPos is 2 because the copy starts one byte later and also omits the
	                    // trailing sentinel, giving length minus 2.
	                    System.arraycopy(tmpBuffer, startPos, msrTrack1Buffer, 0, msrTrack1BufferIndex-endPos);
	                    msrTrack1BufferIndex = msrTrack1BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack1 = false;
	                }              
	                break;
	
	            // Same as the first layout, but the leading sentinel checked is ';'.
	            case TRACK_MODE_B:
	            	while ( new_Index < MAX_TRACK_LENGTH && msrBuffer[dataIndex +new_Index] != 0x03)
	                {
	                    tmpBuffer[msrTrack2BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack2BufferIndex > 0 )
	                {
	                    hasTrack2 = true;
	                    
	                	int startPos = 0, endPos = 0;
	                	if(msrService.sentinelOption == 1)
	                	{
	                		if(tmpBuffer[startPos]==';' && tmpBuffer[msrTrack2BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2;
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack2Buffer, 0, msrTrack2BufferIndex-endPos);
	                    msrTrack2BufferIndex = msrTrack2BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack2 = false;
	                }
	                break;
	                
	            // Two-track layout: the first track ends at the FS byte and the second at ETX.
	            case TRACK_MODE_C:
	                while ( new_Index < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x1C)
	                {
	                    tmpBuffer[msrTrack1BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                    
	                if ( msrTrack1BufferIndex > 0 )
	                {
	                    hasTrack1 = true;
	
	                	int startPos = 0, endPos = 0;
	                	if(msrService.sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]=='%' && tmpBuffer[msrTrack1BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack1Buffer, 0, msrTrack1BufferIndex-endPos);
	                    msrTrack1BufferIndex = msrTrack1BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack1 = false;
	                }
	                
	                // Steps past the FS separator so the second track starts at its first data
	                // byte.
	                new_Index++;
	                
	                // This loop stops after 150 bytes counted by the second track's own index,
	                // while the first track's loop counts through new_Index.
	                while ( msrTrack2BufferIndex < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x03)
	                {
	                    tmpBuffer[msrTrack2BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack2BufferIndex > 0 )
	                {
	                    hasTrack2 = true;
	
	                	int startPos = 0, endPos = 0;
	                	if(msrService.sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]==';' && tmpBuffer[msrTrack2BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack2Buffer, 0, msrTrack2BufferIndex-endPos);
	                    msrTrack2BufferIndex = msrTrack2BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack2 = false;
	                }	                
	                break;
	                
	            // Single third-track layout, ending at ETX, with ';' as its leading sentinel.
	            case TRACK_MODE_D:
	            	while ( new_Index < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x03)
	                {
	                    tmpBuffer[msrTrack3BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack3BufferIndex > 0 )
	                {
	                    hasTrack3 = true;
	                    
	                	int startPos = 0, endPos = 0;
	                	if(msrService.sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]==';' && tmpBuffer[msrTrack3BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack3Buffer, 0, msrTrack3BufferIndex-endPos);
	                    msrTrack3BufferIndex = msrTrack3BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack3 = false;
	                }
	                
	                break;
	                
	            // Second and third tracks separated by FS; both strips check ';' and '?'.
	            case TRACK_MODE_E:
	                while ( new_Index < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x1C)
	                {
	                    tmpBuffer[msrTrack2BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack2BufferIndex > 0 )
	                {
	                    hasTrack2 = true;

	                	int startPos = 0, endPos = 0;
	                	if(msrService.sentinelOption == 1)
	                	{
	                		if(tmpBuffer[startPos]==';' && tmpBuffer[msrTrack2BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack2Buffer, 0, msrTrack2BufferIndex-endPos);
	                    msrTrack2BufferIndex = msrTrack2BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack2 = false;
	                }
	                
	                // Skips the FS between the two tracks.
	                new_Index++;
	                
	                while ( msrTrack3BufferIndex < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x03)
	                {
	                    tmpBuffer[msrTrack3BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                if ( msrTrack3BufferIndex > 0 )
	                {
	                    hasTrack3 = true;

	                	int startPos = 0, endPos = 0;
	                	if(msrService.sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]==';' && tmpBuffer[msrTrack3BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack3Buffer, 0, msrTrack3BufferIndex-endPos);
	                    msrTrack3BufferIndex = msrTrack3BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack3 = false;
	                }

	                break;
	
	            // Three-track layout: FS closes the first two tracks and ETX closes the third;
	            // each separator is skipped before the next track is read.
	            case TRACK_MODE_F:
	                while ( new_Index < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x1C)
	                {
	                    tmpBuffer[msrTrack1BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack1BufferIndex > 0 )
	                {
	                    hasTrack1 = true;

	                	int startPos = 0, endPos = 0;
	                	if(msrService.sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]=='%' && tmpBuffer[msrTrack1BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack1Buffer, 0, msrTrack1BufferIndex-endPos);
	                    msrTrack1BufferIndex = msrTrack1BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack1 = false;
	                }
	                
	                new_Index++;
	                
	                while ( msrTrack2BufferIndex < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x1C)
	                {
	                    tmpBuffer[msrTrack2BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack2BufferIndex > 0 )
	                {
	                    hasTrack2 = true;
	                    
	                	int startPos = 0, endPos = 0;
	                	if(msrService.sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]==';' && tmpBuffer[msrTrack2BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack2Buffer, 0, msrTrack2BufferIndex-endPos);
	                    msrTrack2BufferIndex = msrTrack2BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack2 = false;
	                }
	                
	                new_Index++;
	                
	                while ( msrTrack3BufferIndex < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x03)
	                {
	                    tmpBuffer[msrTrack3BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack3BufferIndex > 0 )
	                {
	                    hasTrack3 = true;

	                	int startPos = 0, endPos = 0;
	                	if(msrService.sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]==';' && tmpBuffer[msrTrack3BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack3Buffer, 0, msrTrack3BufferIndex-endPos);
	                    msrTrack3BufferIndex = msrTrack3BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack3 = false;
	                }
	
	                break;
	
	            // Not reached, since the header switch returns for any code outside the six
	            // layouts.
	            default:
	                break;
	        }

	        // Lengths are stored after the strip, so they exclude removed sentinel bytes.
	        track1Length = msrTrack1BufferIndex;
	        track2Length = msrTrack2BufferIndex;
	        track3Length = msrTrack3BufferIndex;
	        
	        // Strings are built from exactly the valid bytes using the platform default charset;
	        // an absent track becomes an empty string.
	        String track1Data = new String(msrTrack1Buffer, 0,  msrTrack1BufferIndex);
	        String track2Data = new String(msrTrack2Buffer, 0,  msrTrack2BufferIndex);
	        String track3Data = new String(msrTrack3Buffer, 0,  msrTrack3BufferIndex);
	        
	        msrService.FireMsrData(track1Data, track2Data, track3Data);        
        }
        else
        {
            // The frame had a valid header and layout but did not end with ETX CR LF, so the port
            // is cleared and nothing fires.
            ServiceTracer.getInstance().writeError(this, "Invalid track data. Call port Clear." );
            clear(portId, 8);
        }
    }
    
    /**
     * Reads a frame until the configured end sentinels are seen before a trailing CR LF or until
     * retries run out, checks the tail, lets parseTracks split it by the service's start and end
     * sentinels, optionally decrypts each track, and fires trimmed Strings.
     */
    final void processMsrDynamicSentinel()
    {
        ServiceTracer.getInstance().writeLog(this, "+MSR_Process_SPP_DynamicSentinel Input the Data!!");

        byte[] readData = new byte[BUFFER_SIZE];
        int readByte = 0;
        // Fifteen empty polls end the loop; matching end sentinel 1 or 2 lowers the remaining
        // budget to 10 or 5 empty polls.
        int retryCount = 15;        
        byte[] msrBuffer = new byte[BUFFER_SIZE];
        int msrBufferCount = 0;
        // Each sentinel is looked for once per frame; after a match its flag keeps it from being
        // retested on later chunks.
        boolean endSentinel1Detected = false;
        boolean endSentinel2Detected = false;
        boolean endSentinel3Detected = false;

        while (true)
        {
            // Unlike processMsrNoSentinel, this loop does not read the runnable's termination
            // flag; it ends only on end sentinel 3 or an exhausted retry count.
            int readAvailable = readAvailable(portId, 8);
                       
            if(readAvailable != 0)
            {
                // Reads only when bytes are waiting, with a 50 ms timeout, and appends them to the
                // frame buffer.
                readByte = read(portId, readData, readAvailable, 50, 8);
                System.arraycopy(readData, 0, msrBuffer, msrBufferCount, readByte);
                msrBufferCount += readByte;
                
                // The sentinel checks run only when the collected bytes end in CR LF, so sentinels
                // are matched right before that pair.
                if ( msrBufferCount > 2 && msrBuffer[msrBufferCount-2] == '\r' && msrBuffer[msrBufferCount-1]  == '\n')
                {                       
                    if ( endSentinel1Detected == false)
                    {
                        int found = 0;
                        // Compares backwards from the byte before CR, e.g. a two-byte sentinel
                        // against "...X?\r\n" checks '?' at count-3 and then 'X' at count-4; the
                        // first mismatch leaves the loop.
                        for(int i =(msrService.endSentinel1.length)-1, count=0; ; i--,count++)
                        {
                            if(msrBuffer[msrBufferCount-3-count]==msrService.endSentinel1[i])
                                found++;
                            else
                            	break;
                            
                            if(found == msrService.endSentinel1.length)
                            {
                                endSentinel1Detected = true;
                                break;
                            }
                        }
                        
                        // Seeing end sentinel 1 leaves at most 10 more empty polls.
                        if(endSentinel1Detected)
                            retryCount = 10;
                    }              
                    
                    if ( endSentinel2Detected == false )
                    {
                        int found = 0;
                        for(int i =(msrService.endSentinel2.length)-1, count=0; ; i--,count++)
                        {
                            if(msrBuffer[msrBufferCount-3-count]==msrService.endSentinel2[i])
                                found++;
                            else 
                            	break;
                            
                            if(found == msrService.endSentinel2.length)
                            {
                            	endSentinel2Detected = true;
                                break;
                            }
                        }
                        
                        // Seeing end sentinel 2 shortens the remaining wait to 5 empty polls.
                        if(endSentinel2Detected)
                            retryCount = 5;
   
                    }
                    
                    if ( endSentinel3Detected == false )
                    {
                        int found = 0;
                        for(int i =(msrService.endSentinel3.length)-1, count=0; ; i--,count++)
                        {
                            if(msrBuffer[msrBufferCount-3-count]==msrService.endSentinel3[i])
                                found++;
                            else 
                            	break;
                            
                            if(found == msrService.endSentinel3.length)
                            {
                            	endSentinel3Detected = true;
                                break;
                            }
                        }
                        // End sentinel 3 ends reading at once.
                        if(endSentinel3Detected)
                        	break;
                    }
                }
            }
            else
            {
                // Each empty poll costs one retry and a 100 ms sleep.
                retryCount--;
                CommonUtility.Sleep(100);
                if (retryCount == 0)     
                    break;
            }
        };

        
        // Fewer than 10 bytes or a frame not ending in CR LF clears the port and returns without
        // an event.
        if((msrBufferCount < 10) || (msrBuffer[msrBufferCount-1] != '\n') || (msrBuffer[msrBufferCount-2] != '\r'))
        {
            ServiceTracer.getInstance().writeError(this, "Invalid msr Data. Call port clear." );
            clear(portId, 8);
            return;
        }
        
        boolean result = false;
        
        // A frame of exactly 10 bytes passes the earlier check but not this one, and returns with
        // only a log entry and no port clear.
        if(!(msrBufferCount > 10) || !(msrBuffer[msrBufferCount-1] == '\n') || !(msrBuffer[msrBufferCount-2]  == '\r'))
        {
            ServiceTracer.getInstance().writeLog(this, "Failed to process of msr data.");
            return;
        }

        ServiceTracer.getInstance().writeLog(this, "Track Data read success.");

        result = false;
        
        // Fresh zeroed arrays for each frame; the zero bytes after the parsed data are later
        // removed by trim.
        track1Data = new byte[BUFFER_SIZE];
        track2Data = new byte[BUFFER_SIZE];
        track3Data = new byte[BUFFER_SIZE];
        
        hasTrack1 = false;
        hasTrack2 = false;
        hasTrack3 = false;
        
        track1Length = 0;
        track2Length = 0;
        track3Length = 0;        
        
        // Fills the three track fields, their flags and their lengths from the frame.
        parseTracks(msrBuffer, msrBufferCount);

        // When encryption is on, each present track is padded with zeros to a multiple of 8 bytes
        // and passed through TripleDes.decrypt.
        if (msrService.encryption == true)
        {
            if (hasTrack1)
            {
                int newTrack1Length = track1Length;
                                
                if ((track1Length % 8) != 0)
                {
                    // Rounds up to the next multiple of 8, e.g. 13 becomes (13/8 + 1) * 8 = 16,
                    // while 16 stays 16.
                    newTrack1Length = ((track1Length / 8) + 1) * 8;
                }
                
                byte[] tmpTrack1Data = new byte[newTrack1Length];
                byte[] tmpDecryptData = new byte[newTrack1Length];
                
                System.arraycopy(track1Data, 0, tmpTrack1Data, 0, track1Length);
                tmpDecryptData = TripleDes.decrypt(tmpTrack1Data);
                
                // Track 1 is reallocated at the padded length, while tracks 2 and 3 are decrypted
                // back into their existing BUFFER_SIZE arrays.
                track1Data = new byte[newTrack1Length];
                
                System.arraycopy(tmpDecryptData, 0, track1Data, 0, newTrack1Length);
                
                ServiceTracer.getInstance().writeLog(this, "Track1 Data descrypt success.");

                tmpTrack1Data = null;
                tmpDecryptData = null;
            }
    
            if (hasTrack2)
            {
                int newTrack2Length = track2Length;
                
                if ((track2Length % 8) != 0)
                {
                    newTrack2Length = ((track2Length / 8) + 1) * 8;
                }
    
                byte[] tmpTrack2Data = new byte[newTrack2Length];
                byte[] tmpDecryptData = new byte[newTrack2Length];
                
                System.arraycopy(track2Data, 0, tmpTrack2Data, 0, track2Length);
                tmpDecryptData = TripleDes.decrypt(tmpTrack2Data);
                System.arraycopy(tmpDecryptData, 0, track2Data, 0, newTrack2Length);
                
                ServiceTracer.getInstance().writeLog(this, "Track2 Data descrypt success.");

                tmpTrack2Data = null;
                tmpDecryptData = null;
            }
    
            if (hasTrack3)
            {
                int newTrack3Length = track3Length;
                
                if ((track3Length % 8) != 0)
                {
                    newTrack3Length = ((track3Length / 8) + 1) * 8;
                }
    
                byte[] tmpTrack3Data = new byte[newTrack3Length];
                byte[] tmpDecryptData = new byte[newTrack3Length];
                
                System.arraycopy(track3Data, 0, tmpTrack3Data, 0, track3Length);
                tmpDecryptData = TripleDes.decrypt(tmpTrack3Data);
                
                System.arraycopy(tmpDecryptData, 0, track3Data, 0, newTrack3Length);
                
                ServiceTracer.getInstance().writeLog(this, "Track3 Data descrypt success.");

                tmpTrack3Data = null;
                tmpDecryptData = null;
            }
        }
        // Pauses 20 ms before firing the data event.
        CommonUtility.Sleep(20);
        
        result = true;
        
        // String.trim removes leading and trailing characters at or below space, which drops the
        // zero padding and unused array bytes.
        String track1 = new String(track1Data).trim();
        String track2 = new String(track2Data).trim();
        String track3 = new String(track3Data).trim();
       
        msrService.FireMsrData(track1, track2, track3);
       

            
        ServiceTracer.getInstance().writeLog(this, "Track Data process completed!!!");
        
        
        if(result == false)
        {
            ServiceTracer.getInstance().writeLog(this, "Failed to process of msr data.");
            return;
        }
    }

    
    /**
     * Scans the frame in order for each track's start sentinel and then its end sentinel followed
     * by CR LF, copying the bytes between them; the search for track 2 starts where track 1 ended,
     * or at 0 when track 1 has no start sentinel.
     */
    private void parseTracks(byte[] msrBuffer, int msrBufferCount) 
    {
    	int bufIndex = 0, arrayIndex= 0, trackBufferIndex = 0, startSentinelLen = 0, endSentinelLen = 0;     
    	boolean startSentinelFound = false;
    	boolean endSentinelFound = false;


        //Start Sentinel1    	
        startSentinelLen = msrService.startSentinel1.length;
        bufIndex = 0;
        
        // Matches the start sentinel byte by byte; after a full match arrayIndex is moved past it,
        // to the first track byte.
        for(arrayIndex=0; arrayIndex < msrBufferCount; arrayIndex++)
    	{    	
         	if(msrService.startSentinel1[bufIndex] == msrBuffer[arrayIndex])
    		{
         		startSentinelFound = true;
         		bufIndex ++;
         		if(bufIndex == startSentinelLen)
         		{
         			arrayIndex++;
         			break;
         		}	
     		}
         	else
         	{
         		// A mismatch restarts the match at the sentinel's first byte, and the mismatching
         		// byte is not compared against that first byte.
         		startSentinelFound = false;
         		bufIndex= 0;
         	}
        }
           
        if ( startSentinelFound == true )
        {        	
        	//End Sentinel1     		
        	String endSentinelStr = new String(msrService.endSentinel1) + "\r\n";
        	// The end marker is the end sentinel followed by CR LF, so its length counts those two
        	// bytes.
        	endSentinelLen = endSentinelStr.length();
        	// bufIndex keeps the first track byte, and trackBufferIndex - bufIndex counts how much
        	// of the end marker has matched.
        	bufIndex = trackBufferIndex = arrayIndex;
        	// stays set when no byte is left to compare
        	endSentinelFound = true;
        	while(arrayIndex < msrBufferCount)
        	{    	
        		if(endSentinelStr.charAt(trackBufferIndex - bufIndex )== msrBuffer[arrayIndex])
        		{
        			endSentinelFound = true;
        			trackBufferIndex ++;
        			if(trackBufferIndex - bufIndex == endSentinelLen)
        			{
        				arrayIndex++;
        				break;
        			}	
        		}
        		else
        		{
        			endSentinelFound = false;
        			trackBufferIndex = bufIndex ;
        		}
        		arrayIndex++;        		
        	} 	
        	
        	if ( endSentinelFound == true)
        	{
        		// Example: "%AB?\r\n" with start "%" and end "?" stops at arrayIndex 6, readLen =
        		// 6 - 3 = 3, copying indices 1 and 2 ("AB") with length 3 - 1 = 2.
        		int readLen = arrayIndex - endSentinelLen;
        		for(arrayIndex=bufIndex; arrayIndex<readLen ; arrayIndex++  )
    			{
    				track1Data[arrayIndex-bufIndex]=msrBuffer[arrayIndex];
    			} 
           		hasTrack1=true;
           		track1Length = readLen - bufIndex;
        	}
        }
        else
        {
        	// Without a start sentinel for track 1, the track 2 search rescans from the first
        	// byte.
        	arrayIndex = 0;
        }
        
        
        //Start Sentinel2 
        startSentinelLen = msrService.startSentinel2.length;
        bufIndex = 0;
        trackBufferIndex=0;
        startSentinelFound = false;
        
        // Continues from arrayIndex, i.e. just past track 1's end marker when track 1 was found.
        while(arrayIndex < msrBufferCount)
    	{    	
         	if(msrService.startSentinel2[bufIndex] == msrBuffer[arrayIndex])
    		{
         		startSentinelFound = true;
         		bufIndex ++;
         		if(bufIndex == startSentinelLen)
         		{
         			arrayIndex++;
         			break;
         		}	
     		}
         	else
         	{
         		startSentinelFound = false;
         		bufIndex = 0;
         	}
         	arrayIndex++;
        }
           
        if ( startSentinelFound == true )
        {        	
        	//End Sentinel2     		
        	String endSentinelStr = new String(msrService.endSentinel2) + "\r\n";
        	endSentinelLen = endSentinelStr.length();
        	// In this section and the next, bufIndex counts matched end-marker bytes and
        	// trackBufferIndex marks the first track byte, the reverse of the track 1 section.
        	bufIndex = 0;
        	trackBufferIndex = arrayIndex;
        	// stays set when no byte is left to compare
        	endSentinelFound = true;
        	while(arrayIndex < msrBufferCount)
        	{    	
        		if(endSentinelStr.charAt(bufIndex)== msrBuffer[arrayIndex])
        		{
        			endSentinelFound = true;
        			bufIndex ++;
        			if(bufIndex == endSentinelLen)
        			{
        				arrayIndex++;
        				break;
        			}	
        		}
        		else
        		{
        			endSentinelFound = false;
        			bufIndex = 0;
        		}
        		arrayIndex++;        		
        	} 	
        	
        	if ( endSentinelFound == true)
        	{
        		// readLen is where the end marker begins, so the track covers trackBufferIndex up
        		// to but not including it.
        		int readLen = arrayIndex - endSentinelLen;
        		for(bufIndex=trackBufferIndex; bufIndex<readLen ; bufIndex++  )
    			{
    				track2Data[bufIndex-trackBufferIndex]=msrBuffer[bufIndex];
    			} 
           		hasTrack2=true;
           		track2Length = readLen - trackBufferIndex;
        	}
        }
        
        //Start Sentinel3 
        startSentinelLen = msrService.startSentinel3.length;
        bufIndex = 0;
        trackBufferIndex=0;
        startSentinelFound = false;

        // track 3 is searched after track 2, or from the beginning of the buffer when track 2 is absent
        if (!hasTrack2)
        	arrayIndex = 0;
        
        // Matches the start sentinel for track 3 the same way as for track 2.
        while(arrayIndex < msrBufferCount)
    	{    	
         	if(msrService.startSentinel3[bufIndex] == msrBuffer[arrayIndex])
    		{
         		startSentinelFound = true;
         		bufIndex ++;
         		if(bufIndex == startSentinelLen)
         		{
         			arrayIndex++;
         			break;
         		}	
     		}
         	else
         	{
         		startSentinelFound = false;
         		bufIndex = 0;
         	}
         	arrayIndex++;
        }
           
        if ( startSentinelFound == true )
        {        	
        	//End Sentinel3     		
        	String endSentinelStr = new String(msrService.endSentinel3) + "\r\n";
        	endSentinelLen = endSentinelStr.length();
        	bufIndex = 0;
        	trackBufferIndex = arrayIndex;
        	// stays set when no byte is left to compare
        	endSentinelFound = true;
        	while(arrayIndex < msrBufferCount)
        	{    	
        		if(endSentinelStr.charAt(bufIndex)== msrBuffer[arrayIndex])
        		{
        			endSentinelFound = true;
        			bufIndex ++;
        			if(bufIndex == endSentinelLen)
        			{
        				arrayIndex++;
        				break;
        			}	
        		}
        		else
        		{
        			endSentinelFound = false;
        			bufIndex = 0;
        		}
        		arrayIndex++;        		
        	} 	
        	
        	if ( endSentinelFound == true)
        	{
        		// The copy and length follow the same arithmetic as track 2, relative to the first
        		// byte after the third start sentinel.
        		int readLen = arrayIndex - endSentinelLen;
        		for(bufIndex=trackBufferIndex; bufIndex<readLen ; bufIndex++  )
    			{
    				track3Data[bufIndex-trackBufferIndex]=msrBuffer[bufIndex];
    			} 
           		hasTrack3=true;
           		track3Length = readLen - trackBufferIndex;
        	}
        }
	}
}
