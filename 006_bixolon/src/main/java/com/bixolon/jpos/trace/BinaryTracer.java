/*
 * Writes raw byte traces to time-stamped .bin files in the directory taken from a ServiceTracer,
 * copying that tracer's level, retention days and split hours at construction. Files are named
 * name_yyMMddHHmmss.bin. startBinaryTracer may switch to a newly stamped file, each write appends
 * to the current one, and stopBinaryTracer deletes files with this name prefix whose stamp is
 * older than the retention limit. A log level of 0 makes every public method return at once.
 */
package com.bixolon.jpos.trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BinaryTracer {
	private String logFilePath;
	private int maximumDayCount;
	private int savePerHour;

	private String name;
	private String extension;
	private int logLevel;
	
	/**
	 * startTime and timeStamp record when the current file name was chosen; rotate measures the
	 * file's last-modified time against startTime.
	 */
	long startTime = 0;
	String timeStamp;

	String filePath = "";

	public BinaryTracer(String fileName, ServiceTracer tracer)
	{
		name = fileName;
		init(tracer);
	}
	
	private void init(ServiceTracer tracer)
	{
		// Values are copied once, so later changes to the tracer's fields don't reach this object.
		logLevel = tracer.logLevel;
		maximumDayCount = tracer.maximumDayCount;
		savePerHour = tracer.savePerHour;
		logFilePath = tracer.logFilePath;
		extension = ".bin";
		DateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		startTime = System.currentTimeMillis();
		timeStamp = format.format(new Date());
		filePath = logFilePath + name + "_" + timeStamp + extension;
	}
	
	// Starts a new file once the current one spans more than savePerHour hours
	private void rotate() {
        boolean rotate = false;
    	
        // lastModified is 0 for a file not yet written, which makes difftime negative so no
        // rotation happens. With savePerHour 1, a file last touched 3,600,001 ms after startTime
        // gets a new name.
        long difftime = (new File(filePath).lastModified()) - startTime - ((1000 * 60 * 60) * savePerHour);
        if (difftime > 0) {
            rotate = true;
        }
        if (rotate) {
            DateFormat format = new SimpleDateFormat("yyMMddHHmmss");
            startTime = System.currentTimeMillis();
            timeStamp = format.format(new Date());
            filePath = logFilePath + name + "_" + timeStamp + extension;
        }
    }
    
	//================================================================================
    public void startBinaryTracer()
    {
    	// Level 0 means tracing is off; returning here keeps rotate from touching the file system.
    	if (logLevel == 0)
    		return;
    	
    	rotate();
    }
    
    /**
     * Retention cleanup: examines every file in the log directory whose name starts with this
     * name, not only files this instance wrote.
     */
    public void stopBinaryTracer()
    {
    	if (logLevel == 0)
    		return;

        String dateLabel = "yyMMddHHmmss";
        SimpleDateFormat format = new SimpleDateFormat(dateLabel);
        long timeLimit = new Date().getTime();

        File traceDirectory = new File(logFilePath);
        File[] traceFiles = traceDirectory.listFiles();
        
        for (int i = 0; i < traceFiles.length; i++) {
            String fileName = traceFiles[i].getName();
            if (fileName.startsWith(name)) {
                if ((extension == "") || (fileName.endsWith(extension))) {
                    try {
                        long fileTime = new Date().getTime();
                        // Takes the 12 stamp characters after the name and its underscore; for
                        // name "dev" they are indices 4 to 15. A name too short to hold a stamp,
                        // or a stamp that won't parse, is skipped by the catches below.
                        String date = fileName.substring(name.length() + 1, name.length() + 1 + dateLabel.length());
                        fileTime = format.parse(date).getTime();

                        // Integer division counts whole elapsed days, so with maximumDayCount 14 a
                        // file must be at least 15 full days old before it is deleted.
                        if (((timeLimit - fileTime) / (1000 * 60 * 60 * 24) > maximumDayCount)) {
                            File logFile = new File(logFilePath, fileName);
                            logFile.delete();
                        }
                    } catch (ParseException ignore1) {

                    } catch (IndexOutOfBoundsException ignore2) {

                    }
                }
            }
        }
    }

	//================================================================================
    public synchronized void write(byte data[])
	{
    	if (logLevel == 0)
    		return;
    	
    	// The stream is opened in append mode on every call and closed in finally, so each write
    	// lands in whichever file rotate last chose and no handle stays open between calls.
    	FileOutputStream fos = null;

    	try
    	{
			File file = new File(filePath);
			fos = new FileOutputStream(file, true);
			
			fos.write(data);
			fos.flush();
    	}
    	catch(IOException ignore) {}
		finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ignore) {
			}
		}
	}
    
    /**
     * Same as write(byte[]) but stores only data[0..len-1]; len must not exceed data.length.
     */
    public synchronized void write(byte data[], int len)
	{
    	if (logLevel == 0)
    		return;
    	
    	FileOutputStream fos = null;
    	
    	try
    	{
	    	File file = new File(filePath);
			fos = new FileOutputStream(file, true);
			
			fos.write(data, 0, len);
			fos.flush();
    	}
    	catch(IOException ignore) {}
		finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ignore) {
			}
		}
	}
}
