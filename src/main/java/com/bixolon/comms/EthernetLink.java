/*
 * Serves as the PortLink for Ethernet ports. The socket's read timeout turns an idle read into a
 * return of 0, so the port's reader thread can poll without blocking forever.
 */
package com.bixolon.comms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import com.bixolon.comms.port.PortParameters;

/**
 * @class EthernetLink
 * @brief TCP client to ipAddress:tcpPort, with the connect retries, timeout and interval of the PortParameters
 */
final class EthernetLink implements PortLink {
	private final PortParameters param;
	private volatile Socket socket;
	private InputStream in;
	private OutputStream out;

	EthernetLink(PortParameters param) {
		this.param = param;
	}

	public boolean open() {
		// There is always at least one attempt, even when the retry count is zero or negative. A
		// connect timeout that is not positive falls back to 1000 ms.
		int tries = Math.max(1, param.getHttpRetryCount());
		int timeout = param.getHttpConnTimeout() > 0 ? param.getHttpConnTimeout() : 1000;
		for (int i = 0; i < tries; i++) {
			if (i > 0)
				PortManager.sleep(param.getHttpConnInterval());
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(param.getIpAddress(), param.getTcpPort()), timeout);
				// The read timeout makes read() come back every ReadingThreadInterval ms when
				// nothing arrives; a value of 0 would mean waiting forever.
				s.setSoTimeout(param.getReadingThreadInterval());
				s.setTcpNoDelay(true);
				in = s.getInputStream();
				out = s.getOutputStream();
				// socket is set last, so close() only ever sees a fully connected socket.
				socket = s;
				return true;
			} catch (IOException e) {
				if (param.isPrintStackTrace())
					e.printStackTrace();
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
		}
		return false;
	}

	public void close() {
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	public int write(byte[] data) throws IOException {
		out.write(data);
		out.flush();
		return data.length;
	}

	public int read(byte[] buffer) throws IOException {
		try {
			// At end of stream, in.read gives -1, which PortLink reports as a lost link.
			return in.read(buffer);
		} catch (SocketTimeoutException e) {
			return 0;
		}
	}
}
