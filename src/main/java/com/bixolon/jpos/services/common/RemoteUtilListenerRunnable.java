/*
 * Runs a TCP side channel on port 9100 that lets remote clients query and drive the printer
 * services registered with it. Services register per port through addList, which starts an accept
 * thread (run) and a polling reader thread when none is running; removeList clears device bits and
 * stops both threads once no port remains. The accept thread queues each accepted socket in
 * socketList. The reader thread polls the queued sockets, answers a fixed three-byte probe itself,
 * and passes header-prefixed requests to parseRemoteData, writing back the reply it builds.
 * printerList and threadTerminated are shared between both threads and the callers of addList and
 * removeList.
 */
package com.bixolon.jpos.services.common;

import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import jpos.JposException;

public class RemoteUtilListenerRunnable implements Runnable {
	private static RemoteUtilListenerRunnable mInstace = null;

	/**
	 * Set by stopThread and polled by both loops, which exit at their next check once it is true.
	 */
	private boolean threadTerminated = false;
	/**
	 * Set true inside run() and false when run() ends; addList starts the threads whenever it
	 * reads false.
	 */
	private boolean runningThread = false;

	/**
	 * One StatusInformation per port ID, whose deviceType holds bit 0x0001 for a printer, 0x0002
	 * for a cash drawer and 0x0008 for an MSR, as addList and removeList apply them.
	 */
	private BQueue<StatusInformation> printerList;
	/**
	 * Filled by the accept thread and polled by the reader thread.
	 */
	private BQueue<Socket> socketList;

	private Thread listenerThread;
	private Thread readerThread;
	
	int totalCount ;

	private RemoteReaderRunnable readerRunnable;
	/**
	 * Sent right after "_BS" in each reply that parseRemoteData builds.
	 */
	private final String jposId = "2";
	private ServerSocket listener = null;
	private String RemoteDebugName = "RMU";
	

	/**
	 * Returns the shared instance, creating it with empty lists and starting its tracer on the
	 * first call.
	 */
	public static RemoteUtilListenerRunnable getInstance() {
		if (mInstace == null) {
			mInstace = new RemoteUtilListenerRunnable();
		}
		return mInstace;
	}

	/**
	 * Clears only the cached reference, so a later getInstance() builds a fresh object with empty
	 * lists.
	 */
	public static void deleteInstance() {
		mInstace = null;
	}

	private RemoteUtilListenerRunnable() {
		threadTerminated = false;
		runningThread = false;
		printerList = new BQueue<StatusInformation>();
		socketList = new BQueue<Socket>();
		ServiceTracer.getInstance().startTracer(
				1,
				RemoteDebugName);
	}

	private void startThread() {
		threadTerminated = false;
		readerRunnable = new RemoteReaderRunnable();
		readerThread = new Thread(readerRunnable);
		readerThread.start();
		listenerThread = new Thread(this);
		listenerThread.start();
	}

	/**
	 * Joins the reader first, then closes the listener so a blocking accept() throws and run() can
	 * see threadTerminated; without the close, the listener join would wait for the next
	 * connection.
	 */
	private void stopThread() {
		threadTerminated = true;
		try {
			readerThread.join();
		} catch (InterruptedException e) {
		}
		try {
			if (listener != null) {
				try {
					listener.close();
				} catch (IOException e) {
				}
				listener = null;
			}
			listenerThread.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Merges info into the entry with the same port ID, or appends info if there is none. Example:
	 * an entry with deviceType 0x0001 given info with 0x0002 becomes 0x0003 and gains the cash
	 * drawer service.
	 */
	public void addList(StatusInformation info) {
		if (!runningThread) {
			startThread();
		}
		boolean exist = false;
		for (int i = 0; i < printerList.getLength(); i++) {
			if (printerList.get(i).portID == info.portID) {
				exist = true;
				StatusInformation sInfo = printerList.get(i);
				if ((info.deviceType & 0x0001) == 0x0001) {
					sInfo.deviceType += 0x0001;
					sInfo.printerService = info.printerService;
				}
				if ((info.deviceType & 0x0002) == 0x0002) {
					sInfo.deviceType += 0x0002;
					sInfo.cashdrawerService = info.cashdrawerService;
				}
				if ((info.deviceType & 0x0008) == 0x0008) {
					sInfo.deviceType += 0x0008;
					sInfo.msrService = info.msrService;
				}
			}
		}
		if (exist == false) {
			printerList.addLast(info);
		}
		totalCount = printerList.getLength();
	}

	/**
	 * Clears each bit in devType that the port's entry actually has and drops the entry once no
	 * bit remains. Both threads are stopped when the list is empty, and the remaining entry count
	 * is returned. Example: 0x0003 minus 0x0001 leaves 0x0002, so the entry stays.
	 */
	public int removeList(int portID, int devType) {
		for (int i = 0; i < printerList.getLength(); i++) {
			if (printerList.get(i).portID == portID) {
				StatusInformation sInfo = printerList.get(i);
				if ((devType & 0x0001) == 0x0001) {
					// Checking the stored bit first keeps a repeated removal from subtracting
					// twice.
					if ((sInfo.deviceType & 0x0001) == 0x0001) {
						sInfo.deviceType -= 0x0001;
						sInfo.printerService = null;
					}
				}
				if ((devType & 0x0002) == 0x0002) {
					if ((sInfo.deviceType & 0x0002) == 0x0002) {
						sInfo.deviceType -= 0x0002;
						sInfo.cashdrawerService = null;
					}
				}
				if ((devType & 0x0008) == 0x0008) {
					if ((sInfo.deviceType & 0x0008) == 0x0008) {
						sInfo.deviceType -= 0x0008;					}
				}
				if (sInfo.deviceType == 0) {
					printerList.pop(i);
				}
				// Port IDs are treated as unique, so the scan ends at the first match.
				break;
			}
		}
		if (printerList.getLength() == 0) {
			stopThread();
		}
		return printerList.getLength();
	}
	
	public void run() {
		runningThread = true;
		ServiceTracer.getInstance().writeDebug(RemoteDebugName, this,
				"run listener thread!!!");
		while (threadTerminated == false) {
			try {
				final int SOCKET_PORT = 9100;

				// A null listener, whether at start or after a failure below, is recreated on the
				// next pass.
				if (listener == null) {
					listener = new ServerSocket(SOCKET_PORT);
				}

				// Blocks until a client connects or stopThread closes the socket.
				Socket socket = listener.accept();
				ServiceTracer.getInstance().writeLog(RemoteDebugName, this,
						"accept to remote connection="
								+ socket.getRemoteSocketAddress().toString());

				this.socketList.addLast((Socket) socket);
				CommonUtility.Sleep(100);
			} catch (IOException e) {
				// On any socket error the listener is closed and nulled so the next pass rebinds
				// it; after stopThread has set the flag, the loop exits instead.
				ServiceTracer.getInstance().writeError(RemoteDebugName, this,
						"Socket listener initialize fail." + e.getMessage());
				if (listener != null) {
					try {
						listener.close();
					} catch (IOException e1) {
					}
					listener = null;
				}
			}
		}
		runningThread = false;
		ServiceTracer.getInstance().writeDebug(RemoteDebugName, this,
				"end listener thread!!!");
	}

	/**
	 * Polls every queued socket on each pass, using available() so no read blocks while other
	 * sockets wait.
	 */
	public class RemoteReaderRunnable implements Runnable {

		public void run() {
			ServiceTracer.getInstance().writeLog(RemoteDebugName, this,
					"start RemoteReaderRunnable.");
			while (threadTerminated == false) {
				CommonUtility.Sleep(100);
				if (socketList.getLength() == 0) {
					continue;
				}

				for (int i = 0; i < socketList.getLength(); i++) {
					if (threadTerminated == true) {
						break;
					}
					Socket soc = socketList.get(i);
					try {
						InputStream is = soc.getInputStream();
						OutputStream os = soc.getOutputStream();
						if (threadTerminated == true) {
							break;
						}
						// Only bytes already buffered are read, so one pass handles one chunk per
						// socket; write payloads are completed in the loop below.
						int read = is.available();
						if (read > 0) {
							byte[] buffer = new byte[read];
							is.read(buffer);
							// A fixed three-byte probe is answered with four bytes, 0x14, 0, 0,
							// 0x0f, without going through parseRemoteData.
							if (buffer[0] == (byte) 0x1D
									&& buffer[1] == (byte) 0x61
									&& buffer[2] == (byte) 0x01) {
								byte[] bs = new byte[4];
								bs[0] = 0x14;
								bs[3] = 0x0f;
								os.write(bs);
								os.flush();
							} else if (buffer[0] == (byte) 0x5F
									&& buffer[1] == (byte) 0x42
									&& buffer[2] == (byte) 0x53
									&& buffer[3] == (byte) 0x31) {
								// For the two write commands the payload may arrive in pieces, so
								// the length field is located and the rest is read before parsing.
								if (buffer[4] == (byte) 0x50
										&& buffer[5] == (byte) 0x52
										|| buffer[4] == (byte) 0x50
										&& buffer[5] == (byte) 0x57) {
									// Byte 6 is the name length n, the name fills bytes 7 to 6+n,
									// then comes a four-byte little-endian payload length. Example
									// with n=5: the name is at 7-11, the length at 12-15, and
									// bytes 0x10 0x02 0 0 give 16 + 2*256 = 528.
									short len = (short) buffer[6];
									int writelen = 0;
									int bufIdx = 7;
									bufIdx += len;
									writelen += (short) (buffer[bufIdx++] & 0xFF);
									writelen += (short) (buffer[bufIdx++] & 0xFF) * 256;
									writelen += (short) (buffer[bufIdx++] & 0xFF) * 256 * 256;
									writelen += (short) (buffer[bufIdx++] & 0xFF) * 256 * 256 * 256;
									ByteArrayOutputStream bos = new ByteArrayOutputStream();
									bos.write(buffer);
									// Counts the payload bytes already in hand; the loop reads
									// until this reaches the declared length and throws
									// IOException if the stream ends.
									int readed = buffer.length - bufIdx;
									while (writelen > readed) {
										CommonUtility.Sleep(10);
										read = is.available();
										// Asks for at least one byte so read() blocks when nothing
										// is buffered, rather than spinning.
										byte[] temp = new byte[read > 0 ? read : 1];
										int got = is.read(temp);
										if (got < 0) {
											throw new IOException("connection closed");
										}
										readed += got;
										bos.write(temp, 0, got);
									}
									buffer = bos.toByteArray();
								}
								if (threadTerminated == true) {
									break;
								}

								// Any non-null result, even a bare prefix, is written back to the
								// same socket.
								byte[] ret = parseRemoteData(buffer);

								if (ret != null) {
									if (threadTerminated == true) {
										break;
									}
									ServiceTracer.getInstance()
											.writeLog(
													RemoteDebugName,
													this,
													"write " + ret.length
															+ "bytes id  in RemoteReaderRunnable.");
									os.write(ret);
									os.flush();
								} else {
									ServiceTracer.getInstance().writeError(
											RemoteDebugName, this,
											"response data is null");
								}
							}
						}
					} catch (IOException e) {
						// Errors are only printed; the socket stays queued and the loop moves on
						// to the next one.
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					if (threadTerminated == true) {
						break;
					}
				}
			}
		}

	}

	/**
	 * Builds the reply for one header-prefixed request: "_BS", jposId and the two echoed command
	 * bytes, then command-specific data. Returns null for a null buffer, a mismatched header, or
	 * any caught null, index or I/O failure, including a printer name that matches no entry.
	 */
	public byte[] parseRemoteData(byte[] buffer) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (buffer == null) {
			return null;
		}
		
		StandardPrinterService printerService = null;
		try {
			if (!(buffer[0] == 0x5F && buffer[1] == 0x42 && buffer[2] == 0x53 && buffer[3] == 0x31)) {
				return null;
			}
			
			bos.write("_BS".getBytes());
			bos.write(jposId.getBytes());
			bos.write(buffer[4]);
			bos.write(buffer[5]);
				int len;
				// Command bytes 0x49 0x44 add nothing, so the reply is just the six-byte prefix.
				if (buffer[4] == 0x49 && buffer[5] == 0x44) {
					ServiceTracer.getInstance()
							.writeLog(RemoteDebugName, this,
									"check id  in RemoteReaderRunnable.");
				} else if (buffer[4] == 0x50 && buffer[5] == 0x49) {
					// Lists the entries that have a printer: a decimal count, then
					// logicalName:portInfo items joined by '^'. For example, two printers give "2"
					// then "A:x^B:y"; printCount is only logged.
					int printCount = printerList.getLength();
					String printerInfo = "";
					ServiceTracer.getInstance().writeDebug(RemoteDebugName, this, "current connection=" +
							printCount + " id  in RemoteReaderRunnable.");
					int listedCount = 0;
					for (int i = 0; i < printerList.getLength(); i++) {
						if (printerList.get(i).printerService == null) {
							continue;
						}
						if (listedCount++ > 0) {
							printerInfo += "^";
						}
						printerInfo += printerList.get(i).printerService.logicalName
								+ ":"
								+ printerList.get(i).printerService.portParam
										.getPortInfoString();
					}
					bos.write((listedCount + "").getBytes());
					ServiceTracer.getInstance().writeDebug(RemoteDebugName, this, "printerInfo=" + printerInfo + "  in RemoteReaderRunnable.");
					bos.write((printerInfo).getBytes());
				} else if (buffer[4] == 0x50 && buffer[5] == 0x53) {
					// Status query: the reply echoes the name length and name, then one status
					// byte. The first true check wins: cover open 0x31, receipt empty 0x32, near
					// end 0x33, power state 2003 gives 0x45, otherwise 0x30.
					len = (int) buffer[6];
					String printerName = new String(buffer, 7, len);
					int i = 0;
					for (i = 0; i < printerList.getLength(); i++) {
						if (printerList.get(i).printerService.logicalName
								.equals(printerName)) {
							printerService = printerList.get(i).printerService;
							break;
						}
					}
					bos.write((byte) len);
					bos.write(printerName.getBytes());
					int status = 0x30;
					if (printerService.getCoverOpen()) {
						status = 0x31;
					} else if (printerService.getRecEmpty()) {
						status = 0x32;
					} else if (printerService.getRecNearEnd()) {
						status = 0x33;
					} else if (printerService.getPowerState() == 2003) {
						status = 0x45;
					}
					bos.write((byte) status);
				} else if (buffer[4] == 0x50 && buffer[5] == 0x52
						|| buffer[4] == 0x50 && buffer[5] == 0x57) {
					// Same layout the reader thread parses, so the payload starts at byte 11+n.
					len = (int) buffer[6];
					String printerName = new String(buffer, 7, len);
					int writelen = 0;
					int bufIdx = 7;
					bufIdx += len;
					writelen += (short) (buffer[bufIdx++] & 0xFF);
					writelen += (short) (buffer[bufIdx++] & 0xFF) * 256;
					writelen += (short) (buffer[bufIdx++] & 0xFF) * 256 * 256;
					writelen += (short) (buffer[bufIdx++] & 0xFF) * 256 * 256 * 256;
					byte writeData[] = new byte[writelen];
					try {
						System.arraycopy(buffer, bufIdx, writeData, 0, writelen);
					} catch (ArrayIndexOutOfBoundsException iobe) {
						// A payload shorter than declared is logged rather than aborting, and
						// writeData keeps its full declared size.
						ServiceTracer.getInstance().writeError(printerName, this, 
								"writtenTotalBytes="+bufIdx + 
								", "+" writelen="+writelen);
					}
					int i = 0;
					for (i = 0; i < printerList.getLength(); i++) {
						if (printerList.get(i).printerService.logicalName
								.equals(printerName)) {
							printerService = printerList.get(i).printerService;
							break;
						}
					}
					// A JposException leaves written at 0.
					int written = 0;
					try {
						written = printerService.writeBXLData(writeData,
								writeData.length);
					} catch (JposException e) {
					}
					// Command 0x57 replies with the name and 0x30 when every byte was accepted,
					// else 0x31; the other write command reads a response back from the printer
					// port.
					if (buffer[5] == 0x57) {
						bos.write((byte) len);
						bos.write(printerName.getBytes());
						if (written == writeData.length) {
							bos.write(0x30);
						} else {
							bos.write(0x31);
						}
					} else {
						int read = 0;
						int readed = 0;
						// After an initial pause, polls readAvailable up to five times and stops
						// at the first nonzero count.
						CommonUtility.Sleep(200);
						int readCount = 0;
						while (read == 0 && readCount < 5) {
							read = printerService.commsManager.readAvailable(
									printerService.portID,
									1);
							readCount++;
							CommonUtility
									.Sleep(50);
						}
						byte[] readData = new byte[read];
						readed = printerService.commsManager
								.read(printerService.portID, readData, read,
										200,
										1);
						bos.write((byte) len);
						bos.write(printerName.getBytes());
						
						// The byte count goes out little-endian in four bytes, then the bytes
						// read; for example, 300 gives 44, 1, 0, 0.
						bos.write((byte)(readed % 256));
						bos.write((byte)(readed / 256));
						bos.write((byte)(readed / 256 / 256));
						bos.write((byte)(readed / 256 / 256 / 256));
						bos.write(readData);
					}
				}
				

				
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			ServiceTracer.getInstance().writeError(RemoteDebugName, this,
					npe.getMessage() + " in parseRemoteData.");

			return null;
		} catch (IndexOutOfBoundsException ioe) {
			ioe.printStackTrace();
			ServiceTracer.getInstance().writeError(RemoteDebugName, this,
					ioe.getMessage() + " in parseRemoteData.");

			return null;
		} catch (IOException e) {
			e.printStackTrace();
			ServiceTracer.getInstance().writeError(RemoteDebugName, this,
					e.getMessage() + " in parseRemoteData.");

			return null;
		}

		byte buf[] = bos.toByteArray();
		ServiceTracer.getInstance().writeDebug(RemoteDebugName, this,
				"response data=" + buf.length + " in parseRemoteData.");
		return buf;
	}
}
