/*
 * Appends trace lines for one device to files named with a creation timestamp. A new file name is
 * chosen once the current file was last modified more than the configured hours after its name was
 * set. When the last start is balanced by stop, matching files older than the configured days are
 * deleted. setTraceConfiguration must run before start or enqueue, and only its first call counts;
 * enqueue is synchronized and reopens the file for each line.
 */
package com.bixolon.jpos.trace;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class TraceWriter {

	private String filePath, filename, fileExtension;
	private	int instanceCount;
	private boolean savedConfiguration;
	/**
	 * Epoch millis when the current file name was chosen; the rotation check measures from this
	 * time.
	 */
	private long lastCreateFileTime = 0;
	private long hour, maxDate;
	/**
	 * Full path of the current file: directory, name, "_", a twelve-digit yyMMddHHmmss tag and the
	 * extension.
	 */
	private String currentFileTag, completedFilename = "";

	protected String logicalName;
	protected int portId, deviceType;

	public TraceWriter() {
		savedConfiguration = false;
	}

	/**
	 * Creates the directory if needed and picks a new name when the file's last modification is
	 * more than hour hours past lastCreateFileTime (3,600,000 ms for hour 1). A file that does not
	 * exist yet reports 0 and never triggers a new name.
	 */
	private void checkVaildFile() {
		boolean requiredCreateFile=false;

		File file=null;

		File logdir = null;

		logdir = new File(filePath);
		if(!logdir.exists()) {
			logdir.mkdirs();
		}

		file = new File(completedFilename);
		if(file.lastModified() - lastCreateFileTime - hour* 60* 60* 1000> 0)
		{
			requiredCreateFile = true;
		}

		if(requiredCreateFile) {
			DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
			lastCreateFileTime = System.currentTimeMillis();
			currentFileTag = dateFormat.format(new java.util.Date());
			completedFilename = new StringBuilder(filePath).append(filename).append("_").append(currentFileTag).append(fileExtension).toString();

		}
	}

	protected void setDeviceInfo(int deviceType, String logicalName) {
		this.deviceType = deviceType;
		this.logicalName = logicalName;
	}

	protected void setDevicePortId(int portId) {
		this.portId = portId;
	}

	/**
	 * Only the first call takes effect; it also names the first file from the current time.
	 */
	protected void setTraceConfiguration(String filePath, String filename, String fileExtension, long limitHour, long maxDate) {
		if(!savedConfiguration) {
			this.filePath = filePath;
			this.filename = filename;
			this.fileExtension = fileExtension;
			this.hour = limitHour;
			this.maxDate = maxDate;
			lastCreateFileTime = System.currentTimeMillis();
			DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
			currentFileTag = dateFormat.format(new java.util.Date());
			completedFilename = new StringBuilder(String.valueOf(filePath)).append(filename).append("_").append(currentFileTag).append(fileExtension).toString();
			savedConfiguration = true;
		}
	}

	/**
	 * Only the first start checks the directory and file name, and the count is paired with stop.
	 */
	protected void start() {
		if (instanceCount == 0) {
			checkVaildFile();
		}

		instanceCount++;
	}

	/**
	 * Pruning runs only for the stop that balances the last start. The 12 characters after
	 * "filename_" are parsed as the timestamp, and names that are too short or fail to parse are
	 * skipped. Age in whole days is truncated, so with maxDate 14 a file 14.9 days old stays and
	 * one 15 days old is deleted.
	 */
	protected void stop() {
		if (instanceCount == 1) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

			long currentTime = new java.util.Date().getTime();

			File folder = new File(filePath);
			File[] listOfFiles = folder.listFiles();

			for (int i = 0; i < listOfFiles.length; i++) {
				String selectedFilename = listOfFiles[i].getName();

				if (selectedFilename.startsWith(filename)
						&& (fileExtension == "" || selectedFilename
								.endsWith(fileExtension))) {
					try {
						String fileDateString = selectedFilename.substring(
								filename.length() + 1, filename.length() + 1 + 12);
						Date fileDate = sdf.parse(fileDateString);

						long fileTime = fileDate.getTime();
						long compareDays = (currentTime - fileTime) / 86400000;

						if (compareDays > maxDate) {
							File oldLog = new File(folder, selectedFilename);
							oldLog.delete();
						}
					} catch (ParseException ignored) {

					} catch (IndexOutOfBoundsException indexExcep) {
					}
				}
			}
		}

		instanceCount--;
	}

	/**
	 * Runs the rotation check first so the line lands in the current file, then opens in append
	 * mode, writes the line with CRLF and closes, so nothing stays open between calls.
	 */
	protected synchronized void enqueue(CharSequence text, boolean includeControlAsciiChar, boolean isWriteUTF8) {

		checkVaildFile();

		File file=null;
		FileOutputStream fos = null;

		BufferedWriter bw = null;
		try {

			file = new File(completedFilename);
			fos = new FileOutputStream(file, true);

			if(isWriteUTF8) {
				bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
			} else {
				bw = new BufferedWriter(new OutputStreamWriter(fos));
			}

			StringBuilder temp = new StringBuilder(text);

			// escape control characters (except tab) as %xx
			if(includeControlAsciiChar) {
				// Each control character except tab becomes '%' plus two hex digits in place, so
				// "A\nB" becomes "A%0aB"; the index steps past the inserted text so it is not
				// scanned again.
				for(int i = 0; i < temp.length(); i++) {

					if(temp.charAt(i) <= 128) {
						char c = temp.charAt(i);
						if((c < 32 || c == 127) && c != 9) {
							temp.insert(i++, '%');
							temp.deleteCharAt(i);
							temp.insert(i++, String.format("%02x", (int)c));
						}
					}
				}
			}

			bw.write(new StringBuilder(temp.toString()).append("\r\n").toString());
			bw.flush();

		} catch (IOException io) {
			io.printStackTrace();
		} finally{
			try {
				if(bw!=null)
					bw.close();

			} catch(IOException e) {}
		}
	}
}
