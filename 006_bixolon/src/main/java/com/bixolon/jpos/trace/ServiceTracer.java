/*
 * Central text logger. The shared instance reads the "trace" configuration once and hands
 * directory, file name, extension, split hours and retention days to its writer. It formats each
 * message as a timestamp, an optional prefix, a bracketed caller label and the text. Each write
 * method first compares the configured level with its own threshold, so level 0 suppresses
 * everything and levels 1 to 3 allow log and error lines but not debug or fatal ones. BinaryTracer
 * reads the protected settings directly, and the constructor sets them before getInstance returns.
 * When sysout is true, each line is also echoed to the console.
 */
package com.bixolon.jpos.trace;

import com.bixolon.jpos.prop.PropUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class ServiceTracer {
	/**
	 * Thresholds compared with logLevel; the equal values mean LOG and ERROR share one cutoff,
	 * while DEBUG, DETAIL and FATAL share another.
	 */
	public static final int LOG			= 1;
	public static final int ERROR 		= 1;
	public static final int DEBUG 		= 4;
	public static final int DETAIL 		= 4;
	public static final int FATAL 		= 4; //combine level with debug

	private String fileName; 	//출력 파일이름(기본적으로 jpos.log)
	private String fileExtension; 	//파일 확장자명(jpos.log에서 .log부분)
	private String prefix;
	private boolean sysOut; 		//콘솔창에도 로그메시지출력의 여부를 설정
	private a writer;			//파일에 실제적으로 메시지를 쓰는 역할을 함
	private boolean usePrefix; 	//출력 메시지앞에 Prefix를 추가할것인지의 여부
	
	private String propName = "";
	
	protected int logLevel; 			//로그레벨 정보를 담은 변수
	protected String logFilePath; 	//로그파일 저장경로를 담은 변수
	protected int maximumDayCount;	//로그파일의 최대보관일수
	protected int savePerHour;		//저장할 때의 파일 스플릿 정보를 저장한다

	private static ServiceTracer instance;

	/**
	 * Creates the shared instance on first call; configuration is read then and not reloaded
	 * afterwards.
	 */
	public static ServiceTracer getInstance()
	{
		if (instance == null)
		{
			instance = new ServiceTracer();
		}
		return instance;
	}

	//================================================================================
	private ServiceTracer() 
	{
		propName = PropUtil.TracePropName;
        usePrefix = false;
		loadConfig();
		// Must follow loadConfig, because the next call passes the fields it sets.
		writer = a.a();
		writer.a(logFilePath, fileName, fileExtension, savePerHour, maximumDayCount);
	}

	private void loadConfig() {
		// Defaults are level 0, 14 days and 1 hour. Integer.parseInt throws NumberFormatException
		// on non-numeric text, and nothing here catches it, so a bad TraceLevel, MaxDayCount or
		// SavingHour makes getInstance fail.
		String logSize = PropUtil.getValue(PropUtil.CommonPropPackageUri, propName, "TraceLevel", "0");
		logLevel = Integer.parseInt(logSize);

		String maxDayCountString = PropUtil.getValue(PropUtil.CommonPropPackageUri, propName, "MaxDayCount", "14");
		maximumDayCount = Integer.parseInt(maxDayCountString);

		String savingHrString = PropUtil.getValue(PropUtil.CommonPropPackageUri, propName, "SavingHour", "1");
		savePerHour = Integer.parseInt(savingHrString);
		
		// Default is <working dir>/bxllog/; a trailing separator is added when missing so file
		// names can be joined directly.
		String sysdir = System.getProperty("user.dir") + System.getProperty("file.separator")
				+ "bxl" + "log" + System.getProperty("file.separator");
		logFilePath = PropUtil.getValue(PropUtil.CommonPropPackageUri, propName, "LogDirectory", sysdir);
		if (logFilePath.endsWith(System.getProperty("file.separator")) == false)
		{
			logFilePath += System.getProperty("file.separator");
		}

		fileName = PropUtil.getValue(PropUtil.CommonPropPackageUri, propName, "Filename", "jpos.log");
		// Splits at the last dot past index 0: "a.b.log" gives "a.b" and ".log", while a name
		// without such a dot keeps no extension.
		if (fileName.lastIndexOf(".") > 0)
		{
			fileExtension = fileName.substring(fileName.lastIndexOf("."));
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		}
		else
			fileExtension = "";
		
		String use = PropUtil.getValue(PropUtil.CommonPropPackageUri, propName, "sysout", "false");
		sysOut = Boolean.parseBoolean(use);
	}

	//================================================================================
	public void startTracer()
	{
		writer.b();
	}	
	public void stopTracer()
	{
		writer.c();
	}

	//================================================================================
	public void writeLog(Object obj, String message)
	{
		if (logLevel < LOG)
			return;
		StringBuilder buffer = new StringBuilder();
		// Each call builds its own formatter, because SimpleDateFormat instances are not
		// thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS|");

		buffer.append(format.format(Calendar.getInstance().getTime()));

		if (usePrefix) {
			buffer.append(prefix);
		}

		String infoString = "";
		String label = "";
		// The label is cut from obj.toString(), not from the class name. When the class name
		// contains '$' (nested or anonymous classes), the text after the last '$' is kept;
		// otherwise the text after the last '.', so a default "com.x.Foo@1a2b" yields "Foo@1a2b".
		// A null obj throws NullPointerException.
		if (obj.getClass().toString().contains("$") == true)
			label = obj.toString().substring(obj.toString().lastIndexOf("$") + 1);
		else
			label = obj.toString().substring(obj.toString().lastIndexOf(".") + 1);
		infoString = "[" + label + "]" + message;
		buffer.append(infoString);

		// Differs from the next overload only in that the second argument is fixed to false
		// instead of the caller's noappend.
		writer.a(buffer, false, false);
		if (sysOut)
			System.out.println(buffer);
	}
	
	/**
	 * Builds the same line as writeLog(Object, String) and passes noappend straight through to the
	 * writer.
	 */
	public void writeLog(Object obj, String message, boolean noappend)
	{
		if (logLevel < LOG)
			return;
		StringBuilder buffer = new StringBuilder();
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS|");

		buffer.append(format.format(Calendar.getInstance().getTime()));

		if (usePrefix) {
			buffer.append(prefix);
		}

		String infoString = "";
		String label = "";
		if (obj.getClass().toString().contains("$") == true)
			label = obj.toString().substring(obj.toString().lastIndexOf("$") + 1);
		else
			label = obj.toString().substring(obj.toString().lastIndexOf(".") + 1);
		infoString = "[" + label + "]" + message;
		buffer.append(infoString);

		writer.a(buffer, noappend, false);
		if (sysOut)
			System.out.println(buffer);
	}
	
	public void writeError(Object obj, String message) 
	{
		if (logLevel < ERROR)
			return;
		StringBuilder buffer = new StringBuilder();
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS|");

		buffer.append(format.format(Calendar.getInstance().getTime()));

		if (usePrefix) {
			buffer.append(prefix);
		}

		String infoString = "";
		String label = "";
		if (obj.getClass().toString().contains("$") == true)
			label = obj.toString().substring(obj.toString().lastIndexOf("$") + 1);
		else
			label = obj.toString().substring(obj.toString().lastIndexOf(".") + 1);
		// Errors share the LOG threshold and differ from log lines only by the ** ERROR ** marker
		// after the label.
		infoString = "[" + label + "]** ERROR **" + message;
		buffer.append(infoString);
		
		writer.a(buffer, false, false);
		if (sysOut)
			System.out.println(buffer);
	}
	
	public void writeError(Object obj, Throwable message)
	{
		if (logLevel < ERROR)
			return;
		StringBuilder buffer = new StringBuilder();
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS|");

		buffer.append(format.format(Calendar.getInstance().getTime()));

		if (usePrefix) {
			buffer.append(prefix);
		}

		String infoString = "";
		String label = "";
		if (obj.getClass().toString().contains("$") == true)
			label = obj.toString().substring(obj.toString().lastIndexOf("$") + 1);
		else
			label = obj.toString().substring(obj.toString().lastIndexOf(".") + 1);
		// Commons Lang returns the frames of the root cause first, one string per line.
		String[] stackTrace = ExceptionUtils.getRootCauseStackTrace(message);
		
		String stacklabel = "[" + label + "]** ERROR ** ";
		String jump = "";
		// jump holds as many spaces as stacklabel has characters, so continuation lines align
		// under the first frame; for label "Foo", "[Foo]** ERROR ** " is 17 characters.
		for(int i = 0 ; i < stacklabel.length(); i++)
		{
			jump +=" ";
		}
		// Frames are joined by CRLF plus that indent, so one entry spans several lines in the
		// file.
		infoString = stacklabel + StringUtils.join(stackTrace, "\r\n" + jump);
		buffer.append(infoString);
		
		writer.a(buffer, false, false);
		if (sysOut)
			System.out.println(buffer);
	}
	

	public void writeFatal(Object obj, Throwable message)
	{
		// FATAL shares the threshold of 4 with debug, so fatal traces are dropped below level 4
		// even though errors are written from level 1.
		if (logLevel < FATAL)
			return;
		StringBuilder buffer = new StringBuilder();
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS|");

		buffer.append(format.format(Calendar.getInstance().getTime()));

		if (usePrefix) {
			buffer.append(prefix);
		}

		String infoString = "";
		String label = "";
		if (obj.getClass().toString().contains("$") == true)
			label = obj.toString().substring(obj.toString().lastIndexOf("$") + 1);
		else
			label = obj.toString().substring(obj.toString().lastIndexOf(".") + 1);
		String[] stackTrace = ExceptionUtils.getRootCauseStackTrace(message);
		
		String stacklabel = "[" + label + "]** FATAL ** ";
		String jump = "";
		for(int i = 0 ; i < stacklabel.length(); i++)
		{
			jump +=" ";
		}
		infoString = stacklabel + StringUtils.join(stackTrace, "\r\n" + jump);
		buffer.append(infoString);
		
		writer.a(buffer, false, false);
		if (sysOut)
			System.out.println(buffer);
	}

	public void writeDebug(Object obj, String message)
	{
		// Needs level 4 or higher.
		if (logLevel < DEBUG)
			return;
		StringBuilder buffer = new StringBuilder();
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS|");
		
		buffer.append(format.format(Calendar.getInstance().getTime()));
		
		if (usePrefix) {
			buffer.append(prefix);
		}
		
		String infoString = "";
		String label = "";
		if (obj.getClass().toString().contains("$") == true)
			label = obj.toString().substring(obj.toString().lastIndexOf("$") + 1);
		else
			label = obj.toString().substring(obj.toString().lastIndexOf(".") + 1);
		infoString = "[" + label + "]** DEBUG **" + message;
		buffer.append(infoString);
		
		writer.a(buffer, false, false);
		if (sysOut)
			System.out.println(buffer);
	}
	
	public void writeDetailDebug(Object obj, String message) 
	{
		if (logLevel < DETAIL)
			return;
		StringBuilder buffer = new StringBuilder();
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS|");

		buffer.append(format.format(Calendar.getInstance().getTime()));

		if (usePrefix) {
			buffer.append(prefix);
		}

		String infoString = "";
		String label = "";
		if (obj.getClass().toString().contains("$") == true)
			label = obj.toString().substring(obj.toString().lastIndexOf("$") + 1);
		else
			label = obj.toString().substring(obj.toString().lastIndexOf(".") + 1);
		// Uses the same ** DEBUG ** marker and threshold as writeDebug, so both methods produce
		// identical lines.
		infoString = "[" + label + "]** DEBUG **" + message;
		buffer.append(infoString);
		
		writer.a(buffer, false, false);
		if (sysOut)
			System.out.println(buffer);
	}
}
