/*
 * Formats trace lines and routes each one to a per-device TraceWriter, so that every logical
 * device gets its own rotating log file. The single instance reads its settings once from the
 * trace properties when it is created. startTracer registers a writer under a logical name.
 * addTracerInfo can then bind a port id, so the port-id overloads can reach the same writer. Each
 * write method first compares its level against TraceLevel, then builds a line of timestamp,
 * optional header, simple class name, tag and text. The line goes to the first writer that
 * matches, or to standard output when none matches and sysout is on.
 */
package com.bixolon.jpos.trace;

import com.bixolon.jpos.prop.PropUtil;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.SystemProperties;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class ServiceTracer {

	/**
	 * Message levels are compared against the configured TraceLevel, and a message is written only
	 * when logLevel is at least its level; TraceLevel 0 silences every overload, and 4 admits LOG,
	 * ERROR, FATAL and DEBUG but not DETAIL.
	 */
	public static final int LOG = 1;
	public static final int ERROR = 2;
	public static final int FATAL=3;
	public static final int NOTICE = 3;
	public static final int DEBUG = 4;
	public static final int DETAIL = 6;

	/**
	 * fileName and fileExtention hold the configured log name split at its last dot; lineHeader
	 * and writeHeader are set together by setLineHeader and add the header fields to every line.
	 */
	private String fileName, fileExtention, lineHeader;
	private boolean sysout, writeHeader;

	private String tracePropName = "";
	protected int logLevel;
	protected String logFilePath;
	protected int maximumDayCount, savePerHour;
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static ServiceTracer mInstance = null;

	/**
	 * One writer per started logical name, searched linearly by name or by port id on every write.
	 */
	private BQueue<TraceWriter> tracerList;

	/**
	 * The first call also reads the trace properties, so the settings stay fixed for the rest of
	 * the run.
	 */
	public static ServiceTracer getInstance() {
		if (mInstance == null)
			mInstance = new ServiceTracer();

		return mInstance;
	}

	private ServiceTracer()
	{
		tracePropName = "trace";

		readTracePropertiesFile();
		tracerList = new BQueue<TraceWriter>();
	}

	/**
	 * Builds "host|component|instance|", whose trailing bar lets the write methods append the code
	 * field directly after it; a failed host lookup leaves the host field empty.
	 */
	public void setLineHeader(String componentName, String instanceName) {
		String computerName = "";
		try {
			computerName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {}

		lineHeader = new StringBuilder(computerName).append("|")
				.append(componentName).append("|").append(instanceName)
				.append("|").toString();

		writeHeader = true;
	}

	/**
	 * Each setting is looked up under the trace prefix with the fallback shown; the numeric ones
	 * go through parseInt, so a non-numeric value throws and construction fails.
	 */
	private void readTracePropertiesFile() {
		logLevel  =  Integer.parseInt(PropUtil.getPropertyValue("com.bixolon.jpos.prop.",tracePropName, "TraceLevel",
								  "0"));

		maximumDayCount = Integer.parseInt(PropUtil.getPropertyValue("com.bixolon.jpos.prop.",tracePropName, "MaxDayCount",
								  "14"));

		savePerHour = Integer.parseInt(PropUtil.getPropertyValue("com.bixolon.jpos.prop.",tracePropName, "SavingHour",
								  "1"));

		// The fallback log directory is a fixed system log directory on Linux and a folder under
		// the working directory elsewhere; both end in a separator.
		String defaultLoc = "";
		if (SystemUtils.IS_OS_LINUX) {
			defaultLoc = new StringBuilder("/var/log/bixolon")
							.append(SystemProperties.getFileSeparator())
							.toString();
		} else {
			defaultLoc = new StringBuilder(String.valueOf(System.getProperty("user.dir")))
							.append(SystemProperties.getFileSeparator())
							.append("bxl")
							.append("log")
							.append(SystemProperties.getFileSeparator())
							.toString();
		}

		logFilePath = PropUtil.getPropertyValue("com.bixolon.jpos.prop.",tracePropName, "LogDirectory",
								 defaultLoc);
		// Guarantees a trailing separator so writers can build paths by plain concatenation of
		// directory and file name.
		if (!logFilePath.endsWith(System.getProperty("file.separator"))) {
			logFilePath += System.getProperty("file.separator");
		}

		fileName = PropUtil.getPropertyValue("com.bixolon.jpos.prop.",tracePropName, "Filename",
										  "jpos.log");

		// Splits only when the last dot is past index 0: "jpos.log" gives "jpos" and ".log", while
		// ".log" stays whole with an empty extension.
		if (fileName.lastIndexOf(".") > 0) {
			fileExtention = fileName.substring(fileName.lastIndexOf("."));
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		} else {
			fileExtention = "";
		}

		// When true, lines with no matching writer are printed to standard output instead of being
		// dropped.
		sysout  = Boolean.parseBoolean(PropUtil.getPropertyValue("com.bixolon.jpos.prop.",tracePropName, "sysout", "false"));
	}

	/**
	 * Binds a port id to an already started writer so the port-id overloads can find it; this does
	 * nothing if no writer has the name, and writers that are never bound keep port id 0.
	 */
	public void addTracerInfo(String logicalName, int portId) {
		for (int i = 0; i < tracerList.getLength(); i++) {
			if (tracerList.get(i).logicalName.equals(logicalName)) {
				tracerList.get(i).setDevicePortId(portId);
				break;
			}
		}
	}

	/**
	 * A name that already has a writer reuses it and is not started again. A new writer gets the
	 * base "logicalName_fileName", e.g. "POS1_jpos", and adds its own timestamp and extension.
	 */
	public void startTracer(int deviceType, String logicalName) {
		boolean exist = false;
		TraceWriter writer = null;

		for (int i = 0; i < tracerList.getLength(); i++) {
			if (tracerList.get(i).logicalName.equals(logicalName)) {
				writer = tracerList.get(i);
				exist = true;
				break;
			}
		}

		if (!exist) {
			writer = new TraceWriter();
			writer.setTraceConfiguration(logFilePath, new StringBuilder(String.valueOf(logicalName)).append("_").append(fileName).toString(), fileExtention,
					savePerHour, maximumDayCount);
			writer.setDeviceInfo(deviceType, logicalName);
			tracerList.addLast(writer);
			writer.start();
		}
	}

	/**
	 * Stops the writer, which may prune old files, then removes it so that later writes for this
	 * name fall back to standard output or are dropped.
	 */
	public void stopTracer(int deviceType, String logicalName) {
		for (int i = 0; i < tracerList.getLength(); i++) {
			if (tracerList.get(i).logicalName.equals(logicalName)) {
				tracerList.get(i).stop();
				tracerList.pop(i);
				break;
			}
		}
	}

	// 장치 구분 로그.
	public void writeLog(String logicalName, Object obj, String message) {
		if (logLevel < LOG)
			return;

		writeTrace(logicalName, obj, message, LOG, false);
	}

	public void writeLog(String logicalName, Object obj, String message, boolean includeControlAsciiChar) {
		if (logLevel < LOG)
			return;

		writeTrace(logicalName, obj, message, LOG, includeControlAsciiChar);
	}

	public void writeError(String logicalName, Object obj, String message) {
		if (logLevel < ERROR)
			return;

		writeTrace(logicalName, obj, message, ERROR, false);
	}

	/**
	 * Builds the line here rather than in writeTrace because the header carries the given error
	 * code and the body is the root-cause stack trace instead of a message.
	 */
	public void writeError(String logicalName, Object obj, int errorCode, Throwable e) {
		if (logLevel < ERROR)
			return;

		StringBuilder temp = new StringBuilder();

		// The trailing bar in the pattern separates the timestamp from the next field.
		String curTime = new SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS|").format(Calendar.getInstance().getTime());

		temp.append(curTime);

		if (writeHeader) {
			temp.append(ERROR);
			temp.append("|");
			temp.append(lineHeader);
			temp.append(errorCode);
			temp.append("|");
			temp.append("0");
			temp.append("|");
		}
		temp.append("[");
		// getClass().toString() gives "class pkg.Outer$Inner" or "class pkg.Name"; the part after
		// the last '$' or '.' is kept, so "Inner" or "Name".
		String className = obj.getClass().toString();
		if (className.contains("$"))
			temp.append(className.substring(className.lastIndexOf("$") + 1));
		else
			temp.append(className.substring(className.lastIndexOf(".") + 1));
		temp.append("]");

		temp.append("** ERROR ** ");

		String[] stackTrace = ExceptionUtils.getRootCauseStackTrace(e);

		// The indent width is the full "class ..." string length plus 14; for example, "class a.B"
		// (9 chars) gives 23 spaces before each continuation frame.
		int tabCount = ((String) className).length() + 14;

		StringBuilder whiteSpace = new StringBuilder();
		for (int i = 0; i < tabCount; i++)
			whiteSpace.append(" ");

		// Frames are joined with CRLF plus the indent, so the whole trace is enqueued as a single
		// entry.
		temp.append(StringUtils.join(stackTrace, new StringBuilder("\r\n")
				.append(whiteSpace.toString()).toString()));

		boolean exist = false;

		for (int i = 0; i < tracerList.getLength(); i++) {
			if (tracerList.get(i).logicalName.equals(logicalName)) {
				// Stack traces are written without control-character escaping and in the platform
				// default encoding.
				tracerList.get(i).enqueue(temp, false, false);
				exist = true;
				break;
			}
		}

		// Only the first writer with this name receives the line; if there is none, the line is
		// printed when sysout is on.
		if (sysout && !exist)
			System.out.println(temp);
	}
	/**
	 * Same layout as writeError, with the code field fixed to 106 and the FATAL tag.
	 */
	public void writeFatal(String logicalName, Object obj, Throwable e) {
		if (logLevel < FATAL)
			return;

		StringBuilder temp = new StringBuilder();

		String curTime = new SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS|").format(Calendar.getInstance().getTime());

		temp.append(curTime);

		if (writeHeader) {
			temp.append(FATAL);
			temp.append("|");
			temp.append(lineHeader);
			temp.append("106");
			temp.append("|");
			temp.append("0");
			temp.append("|");
		}
		temp.append("[");
		String className = obj.getClass().toString();
		if (className.contains("$"))
			temp.append(className.substring(className.lastIndexOf("$") + 1));
		else
			temp.append(className.substring(className.lastIndexOf(".") + 1));
		temp.append("]");

		temp.append("** FATAL ** ");

		String[] stackTrace = ExceptionUtils.getRootCauseStackTrace(e);

		int tabCount = ((String) className).length() + 14;

		StringBuilder whiteSpace = new StringBuilder();
		for (int i = 0; i < tabCount; i++)
			whiteSpace.append(" ");

		temp.append(StringUtils.join(stackTrace, new StringBuilder("\r\n")
				.append(whiteSpace.toString()).toString()));

		boolean exist = false;

		for (int i = 0; i < tracerList.getLength(); i++) {
			if (tracerList.get(i).logicalName.equals(logicalName)) {
				tracerList.get(i).enqueue(temp, false, false);
				exist = true;
				break;
			}
		}

		if (sysout && !exist)
			System.out.println(temp);
	}
	
	public void writeDebug(String logicalName, Object obj, String message) {
		if (logLevel < DEBUG)
			return;
		writeTrace(logicalName, obj, message, DEBUG, false);
	}

	public void writeDetailDebug(String logicalName, Object obj, String message) {
		if (logLevel < DETAIL)
			return;
		writeTrace(logicalName, obj, message, DETAIL, false);
	}

	/**
	 * Shared formatter for the message overloads: timestamp, then the optional header with the
	 * level and codes 0 and 0, then the simple class name. It adds a tag for ERROR or DEBUG/DETAIL
	 * (LOG gets none) and finally the message.
	 */
	private void writeTrace(String  logicalName, Object obj, String message, int logType, boolean includeControlAsciiChar) {

		StringBuilder temp = new StringBuilder();

		String curTime = new SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS|").format(Calendar.getInstance().getTime());

		temp.append(curTime);

		if (writeHeader) {
			temp.append(logType);
			temp.append("|");
			temp.append(lineHeader);
			temp.append("0");
			temp.append("|");
			temp.append("0");
			temp.append("|");
		}

		temp.append("[");
		String className = obj.getClass().toString();
		if (className.contains("$"))
			temp.append(className.substring(className.lastIndexOf("$") + 1));
		else
			temp.append(className.substring(className.lastIndexOf(".") + 1));
		temp.append("]");

		switch (logType) {

		case ERROR:
			temp.append("** ERROR ** ");
			break;
		case DEBUG:
		case DETAIL:
			temp.append("** DEBUG ** ");
			break;
		}

		temp.append(message);

		boolean exist = false;

		for (int i = 0; i < tracerList.getLength(); i++) {
			if (tracerList.get(i).logicalName.equals(logicalName)) {
				// Message lines are written as UTF-8 and have control characters escaped when the
				// caller asks for it.
				tracerList.get(i).enqueue(temp, includeControlAsciiChar, true);
				exist = true;
				break;
			}
		}

		if (sysout && !exist)
			System.out.println(temp);
	}
	
	
	
	
	// portId 별 로그
	public void writeLog(int portId, Object obj, String message) {
		// The port-id overloads mirror the name-based ones but select the writer whose portId
		// equals the argument; that field is set only through addTracerInfo.
		if (logLevel < LOG)
			return;

		writeTrace(portId, obj, message, LOG, false);
	}

	public void writeLog(int portId, Object obj, String message, boolean includeControlAsciiChar) {
		if (logLevel < LOG)
			return;

		writeTrace(portId, obj, message, LOG, includeControlAsciiChar);
	}

	public void writeError(int portId, Object obj, String message) {
		if (logLevel < ERROR)
			return;

		writeTrace(portId, obj, message, ERROR, false);
	}

	public void writeError(int portId, Object obj, int errorCode, Throwable e) {
		if (logLevel < ERROR)
			return;

		StringBuilder temp = new StringBuilder();

		String curTime = new SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS|").format(Calendar.getInstance().getTime());

		temp.append(curTime);

		if (writeHeader) {
			temp.append(ERROR);
			temp.append("|");
			temp.append(lineHeader);
			temp.append(errorCode);
			temp.append("|");
			temp.append("0");
			temp.append("|");
		}
		temp.append("[");
		String className = obj.getClass().toString();
		if (className.contains("$"))
			temp.append(className.substring(className.lastIndexOf("$") + 1));
		else
			temp.append(className.substring(className.lastIndexOf(".") + 1));
		temp.append("]");

		temp.append("** ERROR ** ");

		String[] stackTrace = ExceptionUtils.getRootCauseStackTrace(e);

		int tabCount = ((String) className).length() + 14;

		StringBuilder whiteSpace = new StringBuilder();
		for (int i = 0; i < tabCount; i++)
			whiteSpace.append(" ");

		temp.append(StringUtils.join(stackTrace, new StringBuilder("\r\n")
				.append(whiteSpace.toString()).toString()));

		boolean exist = false;

		for (int i = 0; i < tracerList.getLength(); i++) {
			// Matches on the port bound by addTracerInfo instead of on the logical name.
			if (tracerList.get(i).portId == portId) {
				tracerList.get(i).enqueue(temp, false, false);
				exist = true;
				break;
			}
		}

		if (sysout && !exist)
			System.out.println(temp);
	}
	public void writeFatal(int portId, Object obj, Throwable e) {
		if (logLevel < FATAL)
			return;

		StringBuilder temp = new StringBuilder();

		String curTime = new SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS|").format(Calendar.getInstance().getTime());

		temp.append(curTime);

		if (writeHeader) {
			temp.append(FATAL);
			temp.append("|");
			temp.append(lineHeader);
			temp.append("106");
			temp.append("|");
			temp.append("0");
			temp.append("|");
		}
		temp.append("[");
		String className = obj.getClass().toString();
		if (className.contains("$"))
			temp.append(className.substring(className.lastIndexOf("$") + 1));
		else
			temp.append(className.substring(className.lastIndexOf(".") + 1));
		temp.append("]");

		temp.append("** FATAL ** ");

		String[] stackTrace = ExceptionUtils.getRootCauseStackTrace(e);

		int tabCount = ((String) className).length() + 14;

		StringBuilder whiteSpace = new StringBuilder();
		for (int i = 0; i < tabCount; i++)
			whiteSpace.append(" ");

		temp.append(StringUtils.join(stackTrace, new StringBuilder("\r\n")
				.append(whiteSpace.toString()).toString()));

		boolean exist = false;

		for (int i = 0; i < tracerList.getLength(); i++) {
			if (tracerList.get(i).portId == portId) {
				tracerList.get(i).enqueue(temp, false, false);
				exist = true;
				break;
			}
		}

		if (sysout && !exist)
			System.out.println(temp);
	}
	
	
	public void writeDebug(int portId, Object obj, String message) {
		if (logLevel < DEBUG)
			return;
		writeTrace(portId, obj, message, DEBUG, false);
	}

	public void writeDetailDebug(int portId, Object obj, String message) {
		if (logLevel < DETAIL)
			return;
		writeTrace(portId, obj, message, DETAIL, false);
	}
	/**
	 * Same layout as the name-based writeTrace; only the writer lookup differs.
	 */
	private void writeTrace(int portId, Object obj, String message, int logType, boolean includeControlAsciiChar) {

		StringBuilder temp = new StringBuilder();

		String curTime = new SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS|").format(Calendar.getInstance().getTime());

		temp.append(curTime);

		if (writeHeader) {
			temp.append(logType);
			temp.append("|");
			temp.append(lineHeader);
			temp.append("0");
			temp.append("|");
			temp.append("0");
			temp.append("|");
		}

		temp.append("[");
		String className = obj.getClass().toString();
		if (className.contains("$"))
			temp.append(className.substring(className.lastIndexOf("$") + 1));
		else
			temp.append(className.substring(className.lastIndexOf(".") + 1));
		temp.append("]");

		switch (logType) {

		case ERROR:
			temp.append("** ERROR ** ");
			break;
		case DEBUG:
		case DETAIL:
			temp.append("** DEBUG ** ");
			break;
		}

		temp.append(message);

		boolean exist = false;

		for (int i = 0; i < tracerList.getLength(); i++) {
			// The first writer with this port id wins, and every unbound writer holds 0.
			if (tracerList.get(i).portId == portId) {
				tracerList.get(i).enqueue(temp, includeControlAsciiChar, true);
				exist = true;
				break;
			}
		}

		if (sysout && !exist)
			System.out.println(temp);
	}
}
