/*
 * Runs one background thread that repeatedly walks the registered ports, passing each port's
 * status bytes to its printer and cash drawer services, reporting connection state to its MSR and
 * line display services, and reading card data for enabled MSR services. Callers register and
 * unregister services per port through addList and removeList on the shared instance from
 * getInstance. The first addList starts the thread, and the removeList that empties the list stops
 * it and waits for it to exit. Card data is read in one of two framings, chosen by the MSR
 * service's sentinelOption, and handed back to that service's parser.
 */
package com.bixolon.jpos.services.common;

import com.bixolon.comms.PortManager;
import com.bixolon.jpos.services.cashdrawer.StandardCashdrawerService;
import com.bixolon.jpos.services.linedisplay.StandardLinedisplayService;
import com.bixolon.jpos.services.msr.StandardMSRService;
import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

public class DeviceReadRunnable implements Runnable {
    /**
     * Holds one entry per port; addList merges services for a port already present instead of
     * appending a second entry, and run walks the entries by index.
     */
    private BQueue<StatusInformation> list;
    private Thread newStatusThread;

    /**
     * Lazily created shared instance; deleteInstance only drops this reference and does not stop a
     * polling thread that is already running.
     */
    private static DeviceReadRunnable mInstace;

    public static DeviceReadRunnable getInstance() {
        if (mInstace == null)
            mInstace = new DeviceReadRunnable();
        return mInstace;
    }

    public static void deleteInstance() {
        mInstace = null;
    }

    private DeviceReadRunnable() {
        this.list = new BQueue<StatusInformation>();
        this.runningThread = false;
    }

    /**
     * Starts the polling thread when none is running, then merges info into the entry with the
     * same portID. Each device bit in info (0x01 printer, 0x02 cash drawer, 0x08 MSR, 0x04 line
     * display) is added to that entry's deviceType and the matching service is copied. For
     * example, an entry with 0x01 plus info with 0x08 becomes 0x09 with msrService set; a port not
     * yet listed is appended as given.
     */
    public void addList(StatusInformation info) {
        // 스레드가 동작 중이 아니면 여기서 스레드를 생성한다.
        if (this.runningThread == false) {
            // Cleared before the start so the new thread's loop does not exit at once because a
            // previous removeList set it.
            this.threadTerminated = false;
            this.newStatusThread = new Thread(this);
            this.newStatusThread.start();

            // Gives the new thread time to set runningThread, so a following addList sees it
            // running and does not start another thread.
            CommonUtility.Sleep(100);
        }

        boolean exist = false;
        StatusInformation sInfo;

    	// 이미 등록된 포트가 있는지 체크한다.
        for (int i = 0; i < list.getLength(); i++) {
            StatusInformation obj = (StatusInformation)list.get(i);
            if (obj.portID == info.portID) {
            	exist = true;
            	sInfo = list.get(i);

            	if ((info.deviceType & 0x01) == 0x01) {
            		sInfo.deviceType += 0x01;
            		sInfo.printerService = info.printerService;
            	}

            	if ((info.deviceType & 0x02) == 0x02) {
            		sInfo.deviceType += 0x02;
            		sInfo.cashdrawerService = info.cashdrawerService;
            	}

            	if ((info.deviceType & 0x08) == 0x08) {
            		sInfo.deviceType += 0x08;
            		sInfo.msrService = info.msrService;
            	}

            	if ((info.deviceType & 0x04) == 0x04) {
            		sInfo.deviceType += 0x04;
            		sInfo.linedisplayService = info.linedisplayService;
            	}
            }
        }

        if (!exist)
        	list.addLast(info);

        // Records the list size after the merge; removeList does not update it.
        totalCount = list.getLength();
    }

    // 제거를 위해서는 포트 아이디와 디바이스 타입을 참조한다.
    // list에 값이 없는 경우 스레드 종료를 한다.
    public int removeList(int portID, int devType) {
    	// Only the first entry with portID is changed. A bit is cleared only when both devType and
    	// the entry have it, so removing a device that is not registered leaves deviceType alone.
    	// Example: entry 0x09 with devType 0x08 leaves 0x01 and keeps the entry, while devType
    	// 0x09 drops it to 0 and pops it.
    	int i=0;
        while (i < list.getLength()) {
            if (list.get(i).portID != portID) {
            	i++;
            	continue;
            }

        	StatusInformation sInfo = list.get(i);
        	if (((devType & 0x01) == 0x01) && ((sInfo.deviceType & 0x01) == 0x01)) {
        		sInfo.deviceType -= 0x01;
        		sInfo.printerService = null;
        	}

        	if (((devType & 0x02) == 0x02) && ((sInfo.deviceType & 0x02) == 0x02)) {
        		sInfo.deviceType -= 0x02;
        		sInfo.cashdrawerService = null;
        	}

        	if (((devType & 0x08) == 0x08) && ((sInfo.deviceType & 0x08) == 0x08)) {
        		sInfo.deviceType -= 0x08;
        	}

        	if (((devType & 0x04) == 0x04) && ((sInfo.deviceType & 0x04) == 0x04)) {
        		sInfo.deviceType -= 0x04;
        		sInfo.linedisplayService = null;
        	}

        	if (((devType & 0x20) == 0x20) && ((sInfo.deviceType & 0x20) == 0x20)) {
        		sInfo.deviceType -= 0x20;
        		sInfo.labelPrinterService = null;
        	}

        	if (sInfo.deviceType == 0)
        		list.pop(i);

        	break;
        }

        // With no ports left, the loop flag is raised and the caller blocks until run returns; an
        // interrupt during the wait is ignored. The return value is the number of ports still
        // registered.
        if (list.getLength() == 0) {
            this.threadTerminated = true;

            try {
                this.newStatusThread.join();
            } catch (InterruptedException e) {
            }
        }

        return list.getLength();
    }

    /**
     * Written by addList and removeList on the callers' threads and read by the polling loop and
     * ReadMSRDataHeader; volatile makes the stop request visible to the polling thread.
     */
    private volatile boolean threadTerminated = false;


    int totalCount;
    /**
     * Set true by run on entry and false on exit; addList reads it to decide whether a thread must
     * be started.
     */
    boolean runningThread;
    /**
     * Polls the status and reader data of the registered devices
     * until the thread is terminated.
     */
    public void run() {
    	runningThread = true;

    	StandardPrinterService 		printerService = null;
    	StandardCashdrawerService 	cashdrawerService = null;
    	StandardMSRService			msrService = null;
    	StandardLinedisplayService lineDisplayService = null;

    	byte []			pASB = null;
    	int 			checkPortID = 0;
    	int 			currentIdx = 0;

    	int msrPowerState = -1;
    	int lineDisplayPowerState = -1;
        //BEGIN LOOP
        // Exit while loop if Status Thread is Terminated.
        while( !this.threadTerminated ) {
            try {
                // Each pass sleeps 10 ms before and 40 ms after walking the list, so consecutive
                // polls of one port are at least 50 ms apart.
                CommonUtility.Sleep(10);	// 10msec

            	// 등록된 디바이스가 있는지 검사한다.
            	if (list.getLength() != 0) {
            		for (int i = 0; i < list.getLength(); i++) {
                        cashdrawerService = null;
                        printerService = null;
            			msrService = null;
                        lineDisplayService = null;
                        currentIdx = i;
                        // Services are re-read from the entry on every pass, so changes made by
                        // addList or removeList take effect on the next pass.
                        checkPortID = list.get(currentIdx).portID;
                        printerService = list.get(currentIdx).printerService;
                        cashdrawerService = list.get(currentIdx).cashdrawerService;
                        msrService = list.get(currentIdx).msrService;
                        lineDisplayService = list.get(currentIdx).linedisplayService;


                        PortManager port = PortManager.getInstance();
                        // Get the new statusData From port Thread
                        if (printerService != null || cashdrawerService != null) {
                        	// A null result skips both updates; the cash drawer gets only the
                        	// first status byte while the printer gets the whole array.
                        	pASB = port.getStatusData(checkPortID);

                        	if (pASB != null) {
                        		if (cashdrawerService != null) {
                        			// Update the CashdrawerInstance Status Data.
                        			cashdrawerService.validateASBData(pASB[0]);
                        		}

                        		if (printerService != null) {
                        			printerService.validateASBData(pASB);
                        		}
                        	}
                        }

                        if (msrService != null) {
                        	// The second argument 8 is the same value as the MSR bit in
                        	// deviceType, as 4 below is for the line display. checkPowerState
                        	// receives 2001 when the port reports the device connected and 2003
                        	// otherwise.
                        	if (port.isConnected(checkPortID, 8))
                        		msrPowerState = 2001;
                        	else
                        		msrPowerState = 2003;

                        	if (msrService != null) {
                        		msrService.checkPowerState(msrPowerState);

                        		// 동작 정지 상태인 디바이스는 read 하지 않는다.
                        		if (msrService.getDeviceEnabled() == true) {
                                    int count = 0;
									count = port.readAvailable(checkPortID, 8);

                                    // Card data is read only once more than 10 bytes are waiting.
                                    // A sentinelOption of 0 or 1 selects the fixed STX framing and
                                    // any other value the configurable end sentinels. An exception
                                    // from either reader is logged and polling goes on.
                                    if (count > 10) {
                                        try {
                                            if (msrService.sentinelOption == 0 || msrService.sentinelOption == 1) {
                                            	ReadMSRDataHeader(msrService, checkPortID);
                                            }
                                            else {
                                            	ReadMSRDynamicHeader(msrService, checkPortID);
                                            }
                                        } catch (Exception e) {
                                            ServiceTracer.getInstance().writeError(checkPortID, this, e.getMessage() + " in MsrReadRunnable");
                                        }
                                    }
                                    CommonUtility.Sleep(10);
                                }
                        	}
                        }

                        if (lineDisplayService != null) {
                        	if (port.isConnected(checkPortID, 4))
                        		lineDisplayPowerState = 2001;
                        	else
                        		lineDisplayPowerState = 2003;

                        	if (lineDisplayService != null) {
                        		lineDisplayService.checkPowerState(lineDisplayPowerState);
                        	}
                        }

                    }
            		CommonUtility.Sleep(40);
            	}
            } catch (IndexOutOfBoundsException se) {
                // ignore IndexOutOfBoundsException
            } catch (NullPointerException ne) {
            } catch (Exception e) {
            }
        }//END LOOP
        // When the thread is terminated...
        runningThread = false;
    }

    /**
     * Size of both read buffers; ISO_MSR_GET_READ / 10 gives the dynamic reader's starting budget
     * of 15 empty polls.
     */
    final int ISO_BUFFER_MAX_LEN = 1024;
    final int ISO_MSR_GET_READ = 150;
    /**
     * Collects one fixed-format swipe. Bytes are appended until more than 10 have arrived ending
     * in ETX CR LF (0x03 0x0d 0x0a), or until 15 reads return nothing, each followed by a 100 ms
     * sleep. The frame must start with STX 0x02, and its second byte, 'A' to 'F', picks the track
     * code and the header length (5 for one track, 6 for two or three) passed to SPP_DataParser.
     * Any other first byte, letter or trailer clears the MSR port.
     */
    private void ReadMSRDataHeader(StandardMSRService msrService, int checkPortID) {
		// Track codes passed to SPP_DataParser to identify which tracks the frame carries.
		int ISO_TRACK_1 = 0x52; // 82
		int ISO_TRACK_2 = 0x2b; // 43
		int ISO_TRACK_1_2 = 0x79; // 121
		int ISO_TRACK_3 = 0x6e; // 110
		int ISO_TRACK_2_3 = 0x95; // 149
		int ISO_TRACK_1_2_3 = 0xe4; // 228

		 ServiceTracer.getInstance().writeLog(checkPortID, this, "+MSR_Process_SPP_NoneSentinel_New Input the Data!!");

		 byte[] pByte = new byte[ISO_BUFFER_MAX_LEN];
		 int dwRead = 0;
		 byte[] dbReadData = new byte[ISO_BUFFER_MAX_LEN];

		 int dwTemp = 0;

		 int uiFail = 15;

		 PortManager port = PortManager.getInstance();

		 while (true)
		 {
			 // Checked on every pass so that removeList's join is not held up by a swipe that
			 // never completes.
			 if (this.threadTerminated) {
				 ServiceTracer.getInstance().writeLog(checkPortID, this, "threadRunnale terminated is true. loop exit.");
				 return;
			 }

			 int readed = port.readAvailable(checkPortID, 8);

			 // Reads the waiting bytes with a 100 ms timeout; a zero result counts against uiFail
			 // and still falls through to the copy and the trailer check with nothing added.
			 dwTemp = port.read(checkPortID, pByte, readed, 100, 8);

			 if (dwTemp == 0)
			 {
				 uiFail--;
				 CommonUtility.Sleep(100);
				 if (uiFail == 0) {
					 break;
				 }
			 }

			 System.arraycopy(pByte, 0, dbReadData, dwRead, dwTemp);
			 dwRead = dwRead + dwTemp;


			 if (dwRead > 10)
			 {
				 // Data ends with ETX, CR, LF
				 if ((dbReadData[dwRead - 3] == 0x03) && (dbReadData[dwRead - 2] == 0x0d)
						 && (dbReadData[dwRead - 1] == 0x0a))
				 {
					 ServiceTracer.getInstance().writeLog(checkPortID, this, "Track Data Success : " + dwRead);
					 break;
				 }
			 }
		 }

		 // The hex dump covers the whole 1024-byte buffer, not just the dwRead bytes received.
		 if (dbReadData[0] != 0x02) {	// STX byte 0x02
			 ServiceTracer.getInstance().writeError(checkPortID, this, "Invalid header data."+dbReadData[0]+" Call port Clear.");

			String readData = "";
			for (int i = 0; i < dbReadData.length; i++) {
				readData = readData + String.format("%02x ", dbReadData[i]);
			}
			ServiceTracer.getInstance().writeDetailDebug(checkPortID, this, "read data=" + readData);
			port.clear(checkPortID, 8);
			return;
		}

		int headerLength = 0;
		int trackTypes = 0;
		switch (dbReadData[1]) {
		case 'A':
			trackTypes = ISO_TRACK_1;
			headerLength = 5;
			break;
		case 'B':
			trackTypes = ISO_TRACK_2;
			headerLength = 5;
			break;
		case 'C':
			trackTypes = ISO_TRACK_1_2;
			headerLength = 6;
			break;
		case 'D':
			trackTypes = ISO_TRACK_3;
			headerLength = 5;
			break;
		case 'E':
			trackTypes = ISO_TRACK_2_3;
			headerLength = 6;
			break;
		case 'F':
			trackTypes = ISO_TRACK_1_2_3;
			headerLength = 6;
			break;
		default:
			ServiceTracer.getInstance().writeError( checkPortID, this,
					"Not defined MSR Data for track configuration. Call port Clear." );
			port.clear(checkPortID, 8);
			return;
		}

		// The trailer is checked again because the loop also ends on timeout, possibly with a
		// partial frame.
		if (dbReadData[dwRead - 3] == 0x03
				&& dbReadData[dwRead - 2] == 0x0d
				&& dbReadData[dwRead - 1] == 0x0a) {
			msrService.SPP_DataParser(trackTypes, headerLength, dbReadData);
		} else {
			ServiceTracer.getInstance().writeError(checkPortID, this, "Invalid track data. Call port Clear." );
			port.clear(checkPortID, 8);
		}
	}

	/**
	 * Collects a swipe whose track ends are marked by the service's configurable end sentinels.
	 * Whenever the data so far ends in CR LF, the bytes just before that pair are compared
	 * backwards with endSentinel1, 2 and 3. Finding the track 1 sentinel resets the empty-poll
	 * budget to 10, track 2 resets it to 5, and track 3 ends the read at once. Otherwise the read
	 * stops after uiFail empty polls, 100 ms apart, starting from 15.
	 */
	private void ReadMSRDynamicHeader(StandardMSRService msrService, int checkPortID) {
		ServiceTracer.getInstance().writeLog(checkPortID, this, "+readMSR_SPP_DynamicSentinel_DataHeader");

		byte[] pByte = new byte[ISO_BUFFER_MAX_LEN];
		byte[] dbReadData = new byte[ISO_BUFFER_MAX_LEN];

		 int readav = 0;
		 int dwReaded = 0;
		 int dwReadedTotal = 0;
		 int uiFail = ISO_MSR_GET_READ/10;
	 	 boolean checkTrack1 = false;
	 	 boolean checkTrack2 = false;
	 	 boolean checkTrack3 = false;

		 PortManager port = PortManager.getInstance();

		 while (true)
		 {
			 readav = port.readAvailable(checkPortID, 8);
			 if (readav != 0) {
				 dwReaded = port.read(checkPortID, pByte, readav, 50, 8);

				 System.arraycopy(pByte, 0, dbReadData, dwReadedTotal, dwReaded);
				 dwReadedTotal += dwReaded;

				 if ((dbReadData[dwReadedTotal-2] == 0x0D) && (dbReadData[dwReadedTotal-1] == 0x0A)) {
					// Check which track end sentinel precedes the trailing CR LF.
           			if (checkTrack1 == false ) {
            			int endcount = msrService.endSentinel1.length - 1;
            			int i = 0;

            			// Example: endSentinel1 of {0x3F} matches data ending 0x3F 0x0D 0x0A after
            			// one step, because index dwReadedTotal-3 holds 0x3F and i then equals the
            			// sentinel length.
            			while (dbReadData[dwReadedTotal - (3 + i)] == msrService.endSentinel1[endcount]) {
            				i++;
            				endcount--;
                			if (i == msrService.endSentinel1.length) {
                				checkTrack1 = true;
                				break;
                			}
                		}

                		if (checkTrack1 == true) {
                			uiFail = 10;
                		}
           			}

            		if (checkTrack2 == false) {
            			int endcount = msrService.endSentinel2.length - 1;
            			int i = 0;

            			while (dbReadData[dwReadedTotal - (3 + i)] == msrService.endSentinel2[endcount]) {
            				i++;
            				endcount--;
                			if (i == msrService.endSentinel2.length) {
                				checkTrack2 = true;
                				break;
                			}
                		}
            			if (checkTrack2 == true) {
            				uiFail = 5;
                		}
            		}

            		if (checkTrack3 == false) {
            			int endcount = msrService.endSentinel3.length - 1;
            			int i = 0;

            			while (dbReadData[dwReadedTotal - (3 + i)] == msrService.endSentinel3[endcount]) {
            				i++;
            				endcount--;
                			if (i == msrService.endSentinel3.length) {
                				checkTrack3 = true;
                				break;
                			}
                		}
            			if (checkTrack3)
                			break;
            		}
				 }
			 }
			 else {
        		uiFail--;
				CommonUtility.Sleep(100);

				if (uiFail == 0) {
					break;
				}
			}
		 }


		 // At least 10 bytes ending in CR LF go to SPP_DynamicParser together with their count;
		 // fewer bytes, or a missing trailer after a timeout, clear the port instead.
		 if (dwReadedTotal >= 10 && dbReadData[dwReadedTotal-1] == 0x0A && dbReadData[dwReadedTotal-2] == 0x0D) {
			 msrService.SPP_DynamicParser(dwReadedTotal, dbReadData);
		 }
		 else {
			 // Invalid data. Clear the port.
			 ServiceTracer.getInstance().writeError(checkPortID, this, "Invalid msr Data. Call port clear.");
			 port.clear(checkPortID, 8);
		}
	}

 }
