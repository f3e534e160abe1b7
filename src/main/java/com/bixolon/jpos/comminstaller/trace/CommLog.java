/*
 * Collects installer messages in memory through one lazily created shared instance and writes them
 * to a log file whose name tells success from failure.
 */
package com.bixolon.jpos.comminstaller.trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommLog { 
	
	static boolean isDebug = true;
	
	private static CommLog mInstance = null;

	private String completedFilename = "./success_comminst.log"; 
	
	public static CommLog getInstance() {
		if (mInstance == null) {
			mInstance = new CommLog();
		}

		return mInstance;
	}

	private CommLog() {
	}

	public void debug(String className, String message) {
	}
	
	String logData = "";
	
	public void addLog(String message) {
		// Lines end with CRLF and are only held in memory until write is called, which does not
		// empty the buffer.
		logData += message  + "\r\n";
	}
	
	public void write(boolean isComplete) {
		FileOutputStream fos = null;
		
		try {
			if (!isComplete) {
				completedFilename = "./failed_comminst.log";
			}

			File file = new File(completedFilename);
			// Append is false, so each write replaces the file with the whole buffer, encoded in
			// the platform default charset.
			fos = new FileOutputStream(file, false);
			fos.write(logData.getBytes());
			fos.flush();
			
		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			try {
				if (fos != null) 
					fos.close();
			} catch (IOException e) {
				
			}
		}
	}
	
}
