/*
 * Appends raw byte buffers to time-stamped .bin files in the trace directory, taking the level,
 * directory, rollover period and retention from a ServiceTracer when constructed. Files are named
 * fileName_yyMMddHHmmss.bin. startBinaryTracer may switch to a new name once the current file
 * outlives savePerHour, both write methods append to the current name, and stopBinaryTracer
 * deletes files older than maximumDaysCount days. A logLevel of 0 turns each public method into a
 * no-op.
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
	private int maximumDaysCount;
	private int savePerHour;
	private String fileName;
	private String fileExtension;
	private int logLevel;
	/**
	 * Time at which the current file name was chosen; the rollover check measures from here.
	 */
	long lastCreateFileTime = 0;
	String currentFileTag;
	String completedFilename = "";

	public BinaryTracer(String binFilename, ServiceTracer tracer) {
		this.fileName = binFilename;
		readBinaryPropertiesFile(tracer);
	}
	
	private void readBinaryPropertiesFile(ServiceTracer tracer) {
		logLevel = tracer.logLevel;
		this.maximumDaysCount = tracer.maximumDayCount;
		this.savePerHour = tracer.savePerHour;
		this.logFilePath = tracer.logFilePath;
		this.fileExtension = ".bin";
		
		DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
		lastCreateFileTime = System.currentTimeMillis();
		currentFileTag = dateFormat.format(new Date());
		// Only the name is fixed here; the file itself appears on the first write.
		completedFilename = logFilePath + fileName + "_" + currentFileTag + fileExtension;
	}
	
	private void checkVaildFile() {
		boolean requiredCreateFile = false;
		File file = null;
		file = new File(completedFilename);
		
		// Rolls over when the file was last modified more than savePerHour hours after its name
		// was chosen; for example, savePerHour 2 gives 7,200,000 ms. A file not yet written has
		// lastModified 0, so the difference is negative and no rollover happens. The product uses
		// int arithmetic and stays exact only for savePerHour up to 596.
		if(file.lastModified() - lastCreateFileTime - (savePerHour * 1000 * 60 * 60) > 0) {
			requiredCreateFile = true;
		}
		
		if(requiredCreateFile) {
			DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
			lastCreateFileTime = System.currentTimeMillis();
			currentFileTag = dateFormat.format(new Date());
			completedFilename = logFilePath + fileName + "_" + currentFileTag + fileExtension;
		}
		
	}
	
	public void startBinaryTracer() {
		if(logLevel == 0) {
			return;
		}
		
		checkVaildFile();
	}
	
	public void stopBinaryTracer() {
		if(logLevel == 0) {
			return;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		long currentTime = new Date().getTime();
		
		File folder = new File(logFilePath);
		File[] listOfFiles = folder.listFiles(); 
		if(listOfFiles == null) {
			return;
		}
		for(int i = 0 ; i < listOfFiles.length; i++) {
			String selectedFilename = listOfFiles[i].getName();
			if(selectedFilename.startsWith(fileName) 
					&& (fileExtension == "" || selectedFilename.endsWith(fileExtension))) {
				try {
					// Takes the 12 digits after fileName and the underscore, for example
					// characters 4 to 15 of bin_<stamp>.bin when fileName is bin. A name that is
					// too short or not a date throws, and that file is skipped.
					String fileDateString = selectedFilename.substring(fileName.length()+1, (fileName.length()+1+12));
					java.util.Date fileDate = sdf.parse(fileDateString);
					long fileTime = fileDate.getTime();
					
					// Integer division counts whole days, so with maximumDaysCount 7 a file 7.9
					// days old gives 7 and is kept, while one 8 days old is deleted.
					long compareDays = (currentTime - fileTime) / (24 * 60 * 60 * 1000);
					
					if(compareDays > maximumDaysCount) {
						File oldLog = listOfFiles[i];
						oldLog.delete();
					}
				} catch (ParseException | IndexOutOfBoundsException e) {
				}
			}
		}
	}
	
	/**
	 * Synchronized so concurrent writers do not interleave. Each call opens the current file in
	 * append mode and closes it in finally, so no handle stays open between writes, and I/O errors
	 * are ignored.
	 */
	public synchronized void write(byte[] buffer) {
		if(logLevel == 0) {
			return;
		}
		
		File file = null;
        FileOutputStream fos = null;
        
        try {
			file = new File(completedFilename);
			fos = new FileOutputStream(file, true);
			fos.write(buffer);
			fos.flush();
        } catch (IOException e) {
        } finally {
			try {
				if(fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
        }
	}

	/**
	 * Writes only buffer[0..len). A len beyond the buffer throws IndexOutOfBoundsException, which
	 * is not caught here and reaches the caller after the stream is closed.
	 */
	public synchronized void write(byte[] buffer, int len) {
		if(logLevel == 0) {
			return;
		}
		
		File file = null;
        FileOutputStream fos = null;
        
        try {
			file = new File(completedFilename);
			fos = new FileOutputStream(file, true);
			fos.write(buffer, 0, len);
			fos.flush();
        } catch (IOException e) {
        } finally {
			try {
				if(fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
        }
	}
	
}
