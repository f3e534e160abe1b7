/*
 * A single Trace instance, created on first use, gathers log lines in memory. write then stores
 * them all in a log file in the working directory, named for success or failure. debug does
 * nothing.
 */
package com.bixolon.jpos.comminstaller.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Trace {
	static boolean isDebug = true;
	
	private static Trace mInstance = null;
	
	private String completedFilename = "./success_comminst.log";
	
	String logData = "";
	
	public static Trace getInstance() 
    {
        if (mInstance == null) 
        {
            mInstance = new Trace();
        }
        return mInstance;
    }

    private Trace() { }

    public void debug(String className, String message) {
	}
	
	public void addLog(String message) {
		// Each message ends with CRLF, whatever the OS.
		logData += message + "\r\n";
	}
	
	public void write(boolean success) {
		
        FileOutputStream fos = null;
		File file = null;

		try {
			// Once write(false) has run, the filename stays the failure name for every later call,
			// even one with true.
			if(!success) {
				this.completedFilename = "./failed_comminst.log";
			}
			
			file = new File(this.completedFilename);
						
			// Passing false for append means each write replaces the file with all lines logged so
			// far.
			fos = new FileOutputStream(file, false);
			
			fos.write(logData.getBytes());
			fos.flush();
		} catch(IOException io) {
			io.printStackTrace();
		}  finally {
			try {
				if(fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}
}
